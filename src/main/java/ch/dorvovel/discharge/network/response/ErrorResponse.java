package ch.dorvovel.discharge.network.response;

import com.google.gson.annotations.Expose;

import java.util.Map;

/**
 * Error body of the API: a code, a message with details, and the messages of each form field.
 * A bulk request ("BULK_ERR") carries one BulkError per item.
 */
public class ErrorResponse {
    @Expose
    public String code;
    @Expose
    public String message;
    @Expose
    public String details;
    @Expose
    public Map<String, String[]> form_errors;
    @Expose
    public BulkError[] bulkErrors;

    public static class BulkError {
        @Expose
        public Map<String, String[]> form_errors;
    }
}
