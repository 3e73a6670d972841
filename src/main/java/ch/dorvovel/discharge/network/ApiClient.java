/*
 * Builds the app's only Retrofit client and its ApiService once per process, on the first
 * getInstance call. Gson reads and writes only @Expose fields, maps Java names to snake_case JSON
 * keys and converts the project's int, long, float and 2D float array types. OkHttp adds default
 * headers in an interceptor, and its authenticator calls back into the same ApiService to refresh
 * tokens. The base URL comes from the app context, so App must be ready before the first
 * getInstance call.
 */
package ch.dorvovel.discharge.network;

import ch.dorvovel.discharge.App;
import ch.dorvovel.discharge.R;
import ch.dorvovel.discharge.model.Organization;
import ch.dorvovel.discharge.model.User;
import ch.dorvovel.discharge.network.response.TokenResponse;
import ch.dorvovel.discharge.util.Float2DArray;
import ch.dorvovel.discharge.util.FloatArray;
import ch.dorvovel.discharge.util.IntArray;
import ch.dorvovel.discharge.util.LongArray;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;

import net.hockeyapp.android.ExceptionHandler;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The one Retrofit client of the app. Requests that set no Authorization or Organization header
 * get the current user's token and the current organization's id. A call with the current user's
 * token that is answered 401 is repeated once with new tokens from the stored refresh token.
 */
public final class ApiClient {
    /**
     * Stays null until the first getInstance call.
     */
    private static ApiClient instance;
    private final Retrofit retrofit;
    private final ApiService apiService;

    private ApiClient() {
        // With this policy a field like accessToken reads the JSON key access_token, and dates
        // must carry a numeric zone offset such as +0100.
        Gson gson = new GsonBuilder()
                .excludeFieldsWithoutExposeAnnotation()
                .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
                .setDateFormat("yyyy-MM-dd'T'HH:mm:ssZ")
                .registerTypeAdapter(IntArray.class, new IntArray.IntArrayTypeAdapter())
                .registerTypeAdapter(LongArray.class, new LongArray.LongArrayTypeAdapter())
                .registerTypeAdapter(FloatArray.class, new FloatArray.FloatArrayTypeAdapter())
                .registerTypeAdapter(Float2DArray.class, new Float2DArray.Float2DArrayTypeAdapter())
                .create();
        // OkHttp calls the authenticator with the failed response on each 401; a null return ends
        // the call with that 401.
        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(chain -> {
                    // A call that fails leaves a crash report with its trace, then fails as before.
                    try {
                        return chain.proceed(withDefaultHeaders(chain.request()));
                    } catch (IOException e) {
                        ExceptionHandler.saveException(e, Thread.currentThread(), new HttpCallLogger(chain));
                        throw e;
                    }
                })
                .authenticator((route, response) -> refreshTokens(response))
                .build();
        retrofit = new Retrofit.Builder()
                .baseUrl(App.getAppContext().getString(R.string.api_base_url))
                .client(client)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .build();
        apiService = retrofit.create(ApiService.class);
    }

    /**
     * Synchronized, so two threads making the first call at the same time still build only one
     * client.
     */
    public static synchronized ApiClient getInstance() {
        if (instance == null) {
            instance = new ApiClient();
        }
        return instance;
    }

    /**
     * Headers already set on the request win: a call that passes its own "Bearer x" keeps it.
     * Without a user or token, no Authorization header is added.
     */
    private static Request withDefaultHeaders(Request request) {
        Request.Builder builder = request.newBuilder();
        User user = App.getCurrentUser();
        if (request.header("Authorization") == null && user != null && user.getToken() != null) {
            builder.header("Authorization", "Bearer " + user.getToken());
        }
        Organization organization = App.getCurrentOrganization();
        if (request.header("Organization") == null && organization != null) {
            builder.header("Organization", String.valueOf(organization.getId()));
        }
        return builder.build();
    }

    /**
     * Token calls, calls with another Authorization header, a repeated call and a refused refresh
     * get null, so the call fails with its 401.
     */
    private Request refreshTokens(Response response) throws IOException {
        User user = App.getCurrentUser();
        Request request = response.request();
        // A non-null priorResponse means this 401 answers a retry already made, so each call
        // refreshes at most once. A Grant-Type header or another token in Authorization also ends
        // here.
        if (user == null || response.priorResponse() != null || request.header("Grant-Type") != null
                || !("Bearer " + user.getToken()).equals(request.header("Authorization"))) {
            return null;
        }
        // Runs synchronously on OkHttp's thread; body() is null when the refresh is answered with
        // a non-2xx status.
        TokenResponse tokens = apiService.refreshToken("YOUR_CLIENT_ID", "refresh_token", user.getRefreshToken()).execute().body();
        if (tokens == null) {
            return null;
        }
        // The new tokens are stored before the retry, so later calls pick them up through
        // withDefaultHeaders.
        user.setToken(tokens.accessToken);
        user.setRefreshToken(tokens.refreshToken);
        App.setCurrentUser(user);
        // The retry keeps the method and body and replaces only Authorization.
        return request.newBuilder().header("Authorization", "Bearer " + tokens.accessToken).build();
    }

    public ApiService getApiService() {
        return apiService;
    }

    public Retrofit getRetrofit() {
        return retrofit;
    }
}
