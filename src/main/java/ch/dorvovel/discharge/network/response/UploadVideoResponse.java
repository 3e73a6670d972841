/*
 * Upload result; fields read video_url and debug_data_url under ApiClient's naming policy.
 */
package ch.dorvovel.discharge.network.response;

import com.google.gson.annotations.Expose;

public class UploadVideoResponse {
    @Expose
    public String videoUrl;
    @Expose
    public String debugDataUrl;
}
