/*
 * Token body; fields read access_token and refresh_token under ApiClient's naming policy.
 */
package ch.dorvovel.discharge.network.response;

import com.google.gson.annotations.Expose;

public class TokenResponse {
    @Expose
    public String accessToken;
    @Expose
    public String refreshToken;
}
