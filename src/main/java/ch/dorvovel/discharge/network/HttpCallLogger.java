/*
 * Builds a text report of one HTTP exchange for a crash report. readLog prints the request line,
 * headers and body, sends the request through the interceptor chain, then prints the response
 * status, timing, headers and body. Bodies that are content-encoded, multipart or not printable
 * text are reported by size only. Authorization headers, password and token form fields, and
 * access or refresh tokens in JSON responses are replaced with <redacted>. The response is only
 * logged: readLog returns the text, not the response.
 */
package ch.dorvovel.discharge.network;

import ch.dorvovel.discharge.util.CrashReportBase;

import java.io.EOFException;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.UnsupportedCharsetException;
import java.util.concurrent.TimeUnit;

import okhttp3.Connection;
import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.internal.http.HttpHeaders;
import okio.Buffer;
import okio.BufferedSource;

public final class HttpCallLogger extends CrashReportBase {
    private static final Charset utf8Charset = Charset.forName("UTF-8");
    /**
     * The chain whose request is logged; when it is null, readLog returns a fixed message and
     * sends nothing.
     */
    private Interceptor.Chain chain;

    public HttpCallLogger(Interceptor.Chain chain) {
        this.chain = chain;
    }

    /**
     * Treats a body as text when its first 16 code points, read from a copy of at most the first
     * 64 bytes, contain no control character other than whitespace; copying leaves the given
     * buffer unread. Example: {"a":1} passes, while a body starting with a NUL byte fails, and so
     * does a body that ends in the middle of a multibyte character.
     */
    private static boolean isPrintableBody(Buffer buffer) {
        try {
            Buffer prefix = new Buffer();
            buffer.copyTo(prefix, 0, buffer.size() < 64 ? buffer.size() : 64);
            for (int i = 0; i < 16; ++i) {
                if (prefix.exhausted()) {
                    return true;
                }
                int codePoint = prefix.readUtf8CodePoint();
                if (Character.isISOControl(codePoint) && !Character.isWhitespace(codePoint)) {
                    return false;
                }
            }
            return true;
        } catch (EOFException eof) {
            return false; // Truncated UTF-8 sequence.
        }
    }

    /**
     * True for any Content-Encoding other than identity, such as gzip; a missing header counts as
     * not encoded.
     */
    private static boolean hasEncodedBody(Headers headers) {
        String contentEncoding = headers.get("Content-Encoding");
        return contentEncoding != null && !contentEncoding.equalsIgnoreCase("identity");
    }

    @Override
    protected final String readLog() throws IOException {
        if (this.chain == null) {
            return "No API call details";
        }

        StringBuilder builder = new StringBuilder();
        Request request = this.chain.request();
        RequestBody requestBody = request.body();
        boolean hasRequestBody = requestBody != null;
        long requestBodyLength = requestBody != null ? requestBody.contentLength() : -1;
        String requestBodySize = requestBodyLength != -1 ? requestBodyLength + "-byte" : "unknown-length";

        Connection connection = this.chain.connection();
        // Without a connection, the protocol is printed as HTTP/1.1.
        Protocol protocol = connection != null ? connection.protocol() : Protocol.HTTP_1_1;
        builder.append("--> " + request.method() + " " + request.url() + " " + protocol);
        builder.append("\n");
        if (hasRequestBody) {
            if (requestBody.contentType() != null) {
                builder.append("Content-Type: " + requestBody.contentType());
                builder.append("\n");
            }
            if (requestBody.contentLength() != -1) {
                builder.append("Content-Length: " + requestBody.contentLength());
                builder.append("\n");
            }
        }

        Headers requestHeaders = request.headers();
        for (int i = 0, count = requestHeaders.size(); i < count; i++) {
            String name = requestHeaders.name(i);
            // Skip headers Content-Type and Content-Length since they're logged above.
            if (!"Content-Type".equalsIgnoreCase(name) && !"Content-Length".equalsIgnoreCase(name)) {
                // Keep access tokens out of the report.
                builder.append(name + ": " + ("Authorization".equalsIgnoreCase(name) ? "<redacted>" : requestHeaders.value(i)));
                builder.append("\n");
            }
        }

        String requestEnd;
        if (!hasRequestBody) {
            requestEnd = "--> END " + request.method();
        } else if (hasEncodedBody(request.headers())) {
            requestEnd = "<-- END HTTP (encoded " + requestBodySize + " body omitted)";
        } else if ("multipart".equalsIgnoreCase(requestBody.contentType().type())) {
            requestEnd = "<-- END HTTP (multipart " + requestBodySize + " body omitted)";
        } else {
            // writeTo copies the body into a local buffer so that its text can be printed.
            Buffer buffer = new Buffer();
            requestBody.writeTo(buffer);
            Charset charset = utf8Charset;
            MediaType contentType = requestBody.contentType();
            if (contentType != null) {
                charset = contentType.charset(utf8Charset);
            }
            // Example for the redaction below: username=a&password1=x&password2=y becomes
            // username=a&password1=<redacted>&password2=<redacted>. A field must start the string
            // or follow &, so a field such as access_token=... keeps its value.
            if (isPrintableBody(buffer)) {
                // Keep passwords and tokens of the sign-in, registration and token forms out of the report.
                builder.append(buffer.readString(charset).replaceAll("(^|&)(password\\d?|token|refresh_token)=[^&]*", "$1$2=<redacted>"));
                builder.append("\n");
                requestEnd = "--> END " + request.method() + " (" + requestBody.contentLength() + "-byte body)";
            } else {
                requestEnd = "--> END " + request.method() + " (binary " + requestBody.contentLength() + "-byte body omitted)";
            }
        }
        builder.append(requestEnd);
        builder.append("\n");

        // Timing covers only chain.proceed, which runs until the response headers arrive.
        long startNs = System.nanoTime();
        Response response;
        try {
            response = this.chain.proceed(request);
        } catch (IOException e) {
            // A failed send ends the report here with the exception text.
            return builder.append("<-- HTTP FAILED: " + e).toString();
        }
        long tookMs = TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - startNs);

        ResponseBody responseBody = response.body();
        long contentLength = responseBody != null ? responseBody.contentLength() : -1;
        String bodySize = contentLength != -1 ? contentLength + "-byte" : "unknown-length";
        builder.append("<-- " + response.code() + " " + response.message() + " " + response.request().url() + " (" + tookMs + "ms)");
        builder.append("\n");
        Headers responseHeaders = response.headers();
        for (int i = 0, count = responseHeaders.size(); i < count; i++) {
            builder.append(responseHeaders.name(i) + ": " + responseHeaders.value(i));
            builder.append("\n");
        }

        // HttpHeaders.hasBody is false for HEAD requests and for 204 or 304 responses, so those
        // end without a body section.
        if (responseBody == null || !HttpHeaders.hasBody(response)) {
            return builder.append("<-- END HTTP\n").toString();
        }

        if (hasEncodedBody(response.headers())) {
            return builder.append("<-- END HTTP (encoded " + bodySize + " body omitted)").append("\n").toString();
        } else if (responseBody.contentType() != null && "multipart".equalsIgnoreCase(responseBody.contentType().type())) {
            return builder.append("<-- END HTTP (multipart " + bodySize + " body omitted)").append("\n").toString();
        } else {
            BufferedSource source = responseBody.source();
            // Requesting Long.MAX_VALUE bytes buffers the whole body; the text is read from a
            // clone, so the buffered bytes stay in place.
            source.request(Long.MAX_VALUE);
            Buffer buffer = source.buffer();
            Charset charset = utf8Charset;
            MediaType contentType = responseBody.contentType();
            if (contentType != null) {
                try {
                    charset = contentType.charset(utf8Charset);
                } catch (UnsupportedCharsetException e) {
                    builder.append("Couldn't decode the response body; charset is likely malformed.\n");
                    return builder.append("<-- END HTTP\n").toString();
                }
            }
            // Example for the redaction below: {"access_token": "abc"} becomes {"access_token":
            // "<redacted>"}, and refresh_token is handled the same way.
            if (!isPrintableBody(buffer)) {
                return builder.append("<-- END HTTP (binary " + buffer.size() + "-byte body omitted)").append("\n").toString();
            } else {
                // A zero Content-Length skips the text, but the closing line still gives the
                // buffered size.
                if (contentLength != 0) {
                    builder.append("\n");
                    // Keep the tokens of a token response out of the report.
                    builder.append(buffer.clone().readString(charset).replaceAll("(\"(access|refresh)_token\"\\s*:\\s*)\"[^\"]*\"", "$1\"<redacted>\""));
                    builder.append("\n");
                }
                return builder.append("<-- END HTTP (" + buffer.size() + "-byte body)").toString();
            }
        }
    }
}
