package ch.dorvovel.discharge.sites;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ch.dorvovel.discharge.App;
import ch.dorvovel.discharge.Backend;
import ch.dorvovel.discharge.model.Profile;
import ch.dorvovel.discharge.model.Site;

import com.google.gson.JsonObject;

import org.robolectric.shadows.ShadowNetworkInfo;

import static org.robolectric.Shadows.shadowOf;

/** Helpers of the site tests: sites on the server replacement or stored locally, and views found by text. */
final class Sites {
    private Sites() {
    }

    /** The device is on Wi-Fi, where the app syncs without the mobile data setting. */
    static void onWifi() {
        ConnectivityManager connectivity = (ConnectivityManager) App.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** FileProvider keeps the folders of its first use; each test has other ones. */
    static void forgetFileProviderFolders() throws Exception {
        java.lang.reflect.Field cache = android.support.v4.content.FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((java.util.Map<?, ?>) cache.get(null)).clear();
    }

    static Site site(Long remoteId, String name, double latitude, double longitude) {
        Site site = new Site(remoteId, new Long[]{App.getCurrentOrganization().getId()}, name, latitude, longitude, 1);
        site.setProfile(new Profile(Profile.Type.RECTANGULAR));
        return site;
    }

    /** A site created on the server; returns its id there. */
    static long onServer(String name, double latitude, double longitude) throws Exception {
        JsonObject stored = Backend.api().uploadSite(site(null, name, latitude, longitude)).execute().body();
        return stored.get("site_id").getAsLong();
    }

    /** A site as the sync stores it: on the server and in the local database, synced, and current. */
    static Site synced(String name, double latitude, double longitude) throws Exception {
        Site site = site(onServer(name, latitude, longitude), name, latitude, longitude);
        site.setSynced(true);
        site.save();
        App.setCurrentSite(site);
        return site;
    }

    static View withText(Activity activity, String text) {
        return find(activity.getWindow().getDecorView(), text);
    }

    static <T extends View> T first(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = first(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static View find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
