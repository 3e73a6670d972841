/*
 * Declares the app's HTTP endpoints for Retrofit, which builds an implementation whose methods
 * each return a Call to be run later with execute or enqueue. Paths are relative to the client's
 * base URL. Bodies and responses pass through the client's converter, and JsonObject and JsonArray
 * leave the JSON untyped. Parameters such as Challenge and Retry are set as headers per call,
 * while @Headers adds fixed ones.
 */
package ch.dorvovel.discharge.network;

import ch.dorvovel.discharge.model.DischargeMeasurement;
import ch.dorvovel.discharge.model.Organization;
import ch.dorvovel.discharge.model.Site;
import ch.dorvovel.discharge.model.User;
import ch.dorvovel.discharge.network.response.CheckTokenResponse;
import ch.dorvovel.discharge.network.response.GetMeasurementsResponse;
import ch.dorvovel.discharge.network.response.TokenResponse;
import ch.dorvovel.discharge.network.response.UploadVideoResponse;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.List;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.Url;

public interface ApiService {

    /**
     * Password grant: sends the credentials as a form with a fixed Grant-Type header. refreshToken
     * posts to the same path but sends a refresh token instead.
     */
    @FormUrlEncoded
    @Headers("Grant-Type: Password")
    @POST("auth/token/")
    Call<TokenResponse> token(@Field("client_id") String clientId, @Field("grant_type") String grantType, @Field("username") String username, @Field("password") String password);

    @FormUrlEncoded
    @Headers("Grant-Type: Refresh-Token")
    @POST("auth/token/")
    Call<TokenResponse> refreshToken(@Field("client_id") String clientId, @Field("grant_type") String grantType, @Field("refresh_token") String refreshToken);

    @FormUrlEncoded
    @POST("auth/revoke-token/")
    Call<Void> revokeToken(@Field("client_id") String clientId, @Field("token") String token);

    @FormUrlEncoded
    @POST("auth/token/check/")
    Call<CheckTokenResponse> checkToken(@Field("token") String token);

    @POST("auth/registration/")
    @FormUrlEncoded
    Call<JsonObject> register(@Field("username") String username, @Field("email") String email, @Field("first_name") String firstName, @Field("last_name") String lastName, @Field("password1") String password, @Field("password2") String password2);

    @POST("auth/password/reset/")
    @FormUrlEncoded
    Call<JsonObject> passwordReset(@Field("email") String email);

    /**
     * Passes the Authorization value verbatim, so the caller supplies any scheme prefix. The
     * overload below sends no Authorization header of its own.
     */
    @GET("auth/user/")
    Call<User> getUser(@Header("Authorization") String userToken);

    @GET("auth/user/")
    Call<User> getUser();

    @DELETE("users/{user_id}/")
    Call<JsonObject> deleteUser(@Path("user_id") long userId);

    /**
     * The body is a JSON array of organization ids, sent as is.
     */
    @POST("users/{user_id}/memberships/")
    Call<Void> joinOrganizations(@Path("user_id") long userId, @Body JsonArray organizationIds);

    @PUT("users/{user_id}/")
    Call<JsonObject> updateUser(@Path("user_id") long userId, @Body User user);

    /**
     * The part name closes the quoted name in the Content-Disposition header and appends a
     * filename, so the part goes out as name="image"; filename="image.jpeg" and reads as a file
     * upload. The other image and video parts use the same form.
     */
    @PUT("users/{user_id}/image/")
    @Multipart
    Call<JsonObject> uploadUserImage(@Path("user_id") long userId, @Part("image\"; filename=\"image.jpeg") RequestBody file);

    @POST("sites/")
    Call<JsonObject> uploadSite(@Body Site site);

    /**
     * Only this overload sends the fixed Organization header with the value N/A. The overload
     * below adds a sub query of true or false instead.
     */
    @Headers("Organization: N/A")
    @GET("sites/")
    Call<List<Site>> getSites();

    @GET("sites/")
    Call<List<Site>> getSites(@Query(value = "sub") boolean sub);

    @GET("sites/{site_id}/")
    Call<Site> getSite(@Path("site_id") long siteId);

    @PUT("sites/{site_id}/")
    Call<JsonObject> updateSite(@Path("site_id") long siteId, @Body Site site);

    @DELETE("sites/{site_id}/")
    Call<Void> deleteSite(@Path("site_id") long siteId);

    @PUT("sites/{site_id}/image/")
    @Multipart
    Call<JsonObject> uploadSiteImage(@Path("site_id") long siteId, @Part("image\"; filename=\"image.jpeg") RequestBody file);

    @DELETE("sites/{site_id}/image/")
    Call<Void> deleteSiteImage(@Path("site_id") long siteId);

    /**
     * The query is fixed in the path: only public organizations, ordered by name, returned as an
     * array.
     */
    @GET("organizations/?is_public=true&ordering=name")
    Call<Organization[]> getPublicOrganizations();

    @POST("organizations/")
    Call<Organization> createOrganization(@Body Organization organization);

    @PUT("sites/evaluation/")
    @Multipart
    Call<JsonObject> uploadSiteEvaluationVideo(@Part("name") RequestBody name, @Part("video\"; filename=\"video.mp4") RequestBody video);

    /**
     * Fixed query: newest first, ten per page, in mobile mode. Retrofit appends page after these,
     * so page 2 gives ...&mode=mobile&page=2.
     */
    @GET("sites/{site_id}/measurements/?ordering=-date_time&page_size=10&mode=mobile")
    Call<GetMeasurementsResponse> getMeasurements(@Path("site_id") long siteId, @Query(value = "page") int page);

    @GET
    Call<GetMeasurementsResponse> getNextMeasurements(@Url String url);

    @GET("sites/{site_id}/measurements/{measurement_id}/")
    Call<DischargeMeasurement> getMeasurement(@Path("site_id") long siteId, @Path("measurement_id") long measurementId);

    /**
     * Challenge and Retry travel as headers next to the measurement body; uploadMeasurement sends
     * the same headers when creating a measurement.
     */
    @PUT("sites/{site_id}/measurements/{measurement_id}/")
    Call<JsonObject> updateMeasurement(@Header("Challenge") String challenge, @Header("Retry") int retry, @Path("site_id") long siteId, @Path("measurement_id") long measurementId, @Body DischargeMeasurement measurement);

    @DELETE("sites/{site_id}/measurements/{measurement_id}/")
    Call<Void> deleteMeasurement(@Path("site_id") long siteId, @Path("measurement_id") long measurementId);

    @PUT("sites/{site_id}/measurements/{measurement_id}/image/")
    @Multipart
    Call<JsonObject> uploadMeasurementImage(@Path("site_id") long siteId, @Path("measurement_id") long measurementId, @Part("image\"; filename=\"image.jpeg") RequestBody image);

    @PUT("sites/{site_id}/measurements/videos/")
    @Multipart
    Call<UploadVideoResponse> uploadMeasurementVideo(@Path("site_id") long siteId, @Part("debug_data") RequestBody debugData, @Part("video\"; filename=\"video.mp4") RequestBody video, @Part("measurement_id") Long measurementId);

    @POST("sites/{site_id}/measurements/")
    Call<JsonObject> uploadMeasurement(@Header("Challenge") String challenge, @Header("Retry") int retry, @Path("site_id") long siteId, @Body DischargeMeasurement measurement);
}
