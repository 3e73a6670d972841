package ch.dorvovel.discharge.errors;

import ch.dorvovel.discharge.util.NetworkUtil;

import retrofit2.Response;

/**
 * A wrapper class around a {@link retrofit2.Response} that adds the ability to extract an error
 * message from the response.
 */
public final class HttpException extends RuntimeException {
    private Response response;

    public HttpException(Response response) {
        this.response = response;
    }

    public final Response getResponse() {
        return this.response;
    }

    @Override
    public final String getMessage() {
        // Returns an empty string instead of null when parseErrorResponse finds no error, so
        // callers can use it directly.
        return NetworkUtil.parseErrorResponse(this.response) != null ? NetworkUtil.parseErrorResponse(this.response).message : "";
    }
}
