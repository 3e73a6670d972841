/*
 * OAuth error body; errorDescription reads the JSON key error_description.
 */
package ch.dorvovel.discharge.network.response;

import com.google.gson.annotations.Expose;

public class OauthErrorResponse {
    @Expose
    public String error;
    @Expose
    public String errorDescription;
}
