package ch.dorvovel.discharge;

import android.Manifest;
import android.app.Application;
import android.content.pm.PackageManager;
import android.location.Location;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import static org.robolectric.Shadows.shadowOf;

/**
 * Plays the fused location provider, since Robolectric has no Play services and the app's client never connects.
 * As shadow of play-services-location 16.0.0's FusedLocationApi (zzq), it takes the request for updates as a connected
 * client would (the real one throws "GoogleApiClient is not connected yet."); the rest of that class stays real.
 * src/test/resources/robolectric.properties installs it for all tests, which share one sandbox.
 */
@Implements(className = "com.google.android.gms.internal.location.zzq", isInAndroidSdk = false)
public class FusedLocation {
    private static LocationListener listener;

    @Implementation
    protected PendingResult<Status> requestLocationUpdates(GoogleApiClient client, LocationRequest request, LocationListener listener) {
        FusedLocation.listener = listener;
        return null;
    }

    /** The device has location and the user granted fine location, so the app asks the client to connect. */
    public static void allow() {
        shadowOf(App.getAppContext().getPackageManager()).setSystemFeature(PackageManager.FEATURE_LOCATION, true);
        shadowOf((Application) App.getAppContext()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    /** What Play services does after connect(): onConnected (no last location known yet), then a fix to the listener the app gave. */
    public static void connectAt(GoogleApiClient.ConnectionCallbacks app, double latitude, double longitude) {
        listener = null;
        app.onConnected(null);
        Location fix = new Location("fused");
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        listener.onLocationChanged(fix);
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }
}
