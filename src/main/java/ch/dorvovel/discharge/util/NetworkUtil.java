/*
 * Classifies the device's connectivity into four levels and turns failed Retrofit responses into
 * messages for the user. getConnectionType reports no connection while the device is in Doze idle
 * and the app is not exempt, falls back to the telephony network type when there is no active
 * network, and otherwise separates Wi-Fi and Ethernet from every other network type. isSyncAllowed
 * builds on that result and a user preference. getResponseErrorMessage relies on
 * parseErrorResponse, which converts the error body with the shared Retrofit instance's converter.
 */
package ch.dorvovel.discharge.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.PowerManager;
import android.support.v7.preference.PreferenceManager;
import android.telephony.TelephonyManager;

import ch.dorvovel.discharge.R;
import ch.dorvovel.discharge.network.ApiClient;
import ch.dorvovel.discharge.network.response.ErrorResponse;

import com.google.common.base.Strings;

import java.io.IOException;
import java.lang.annotation.Annotation;

import okhttp3.ResponseBody;
import okio.Buffer;

import retrofit2.Response;

public final class NetworkUtil {


    /**
     * isSyncAllowed switches on these four values, so adding a level means handling it there too.
     */
    public static final int NO_CONNECTION = 0;
    public static final int MOBILE_CONNECTION = 1;
    public static final int MOBILE_DATA_CONNECTION = 2;
    public static final int WIFI_CONNECTION = 3;

    public static int getConnectionType(Context context) {
        ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        boolean deviceIdleMode = false;
        // Doze idle mode exists only from API 23, so older devices skip straight to the network
        // checks.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            deviceIdleMode = pm.isDeviceIdleMode() && !pm.isIgnoringBatteryOptimizations(context.getPackageName());
        }
        if (deviceIdleMode) {
            return NO_CONNECTION;
        }

        NetworkInfo networkInfo = connManager.getActiveNetworkInfo();
        // With no active network, a registered cellular radio (type above UNKNOWN) gives
        // MOBILE_CONNECTION, which isSyncAllowed still rejects.
        if(networkInfo == null){
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService( Context.TELEPHONY_SERVICE );
            return telephonyManager.getNetworkType() > TelephonyManager.NETWORK_TYPE_UNKNOWN ? MOBILE_CONNECTION : NO_CONNECTION;
        }

        // Every active type other than Wi-Fi or Ethernet, such as mobile, counts as
        // MOBILE_DATA_CONNECTION.
        switch (networkInfo.getType()) {
            case ConnectivityManager.TYPE_ETHERNET:
            case ConnectivityManager.TYPE_WIFI:
                return WIFI_CONNECTION;
            default:
                return MOBILE_DATA_CONNECTION;
        }
    }

    public static ErrorResponse parseErrorResponse(Response response) {
        if (response == null || response.errorBody() == null) {
            return null;
        }

        ResponseBody responseBody = response.errorBody();
        // Rebuild the error body from its source before converting it
        Buffer source = responseBody.source().buffer().clone();
        // The clone copies the bytes held in the body's buffer, so the conversion consumes the
        // copy and leaves the original error body readable by later callers.
        responseBody = ResponseBody.create(responseBody.contentType(), responseBody.contentLength(), source);
        try {
            // A conversion failure, such as a malformed body, is logged and gives null, which
            // sends getResponseErrorMessage to its fallback messages.
            return (ErrorResponse) ApiClient.getInstance().getRetrofit().responseBodyConverter(ErrorResponse.class, new Annotation[0]).convert(responseBody);
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    public static String getErrorMessage(Context context, Throwable error) {
        // Transport failures that surface as IOException get the server error text, and any other
        // throwable gets the unknown error text.
        return context.getString(error instanceof IOException ? R.string.msg_network_server_error : R.string.msg_network_unknown_error);
    }

    public static String getResponseErrorMessage(Context context, Response response, String defaultResourceString) {
        ErrorResponse errorResponse;
        // response must be non-null, since code() is called first; any 5xx status uses the generic
        // server message without reading the body.
        if (response.code() >= 500) {
            return context.getString(R.string.msg_network_server_error);
        } else if ((errorResponse = parseErrorResponse(response)) != null) {
            // Cherche l'identifiant ressource en supposant que le code d'erreur soit au format "{defaultResourceString}_{errorResponse.code}"
            int resId = context.getResources().getIdentifier(defaultResourceString + "_" + errorResponse.code, "string", context.getPackageName());
            // getIdentifier returns 0 when no resource matches; for defaultResourceString
            // "msg_login" and error code 42 it looks up the string "msg_login_42".
            if (resId > 0) {
                return context.getString(resId);
            }
            // Next comes the server's own message, with the details on a new line when present.
            if (!Strings.isNullOrEmpty(errorResponse.message)) {
                return errorResponse.message + (!Strings.isNullOrEmpty(errorResponse.details) ? " \n" + errorResponse.details : "");
            }
        }
        // Last comes the resource named by defaultResourceString alone, then the generic unknown
        // error if that name does not exist either.
        int resId = context.getResources().getIdentifier(defaultResourceString, "string", context.getPackageName());
        if (resId > 0) {
            return context.getString(resId);
        }
        return context.getString(R.string.msg_network_unknown_error);
    }

    public static boolean isSyncAllowed(Context context) {
        switch (getConnectionType(context)) {
            case MOBILE_CONNECTION:
            case NO_CONNECTION:
                return false;
            case MOBILE_DATA_CONNECTION:
                // Metered or other non-Wi-Fi networks allow sync only when the
                // "preferences_sync_mobile" preference is set, and it defaults to false.
                return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("preferences_sync_mobile", false);
            case WIFI_CONNECTION:
                return true;
        }
        return false;
    }

}
