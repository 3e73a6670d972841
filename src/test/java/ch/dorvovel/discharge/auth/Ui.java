package ch.dorvovel.discharge.auth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ch.dorvovel.discharge.App;
import ch.dorvovel.discharge.Backend;
import ch.dorvovel.discharge.R;
import ch.dorvovel.discharge.model.User;
import ch.dorvovel.discharge.network.ApiClient;
import ch.dorvovel.discharge.network.response.TokenResponse;
import ch.dorvovel.discharge.ui.MainActivity;
import ch.dorvovel.discharge.ui.auth.SignInActivity;

import java.io.IOException;
import java.util.function.Predicate;

import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;

import static java.util.concurrent.TimeUnit.MILLISECONDS;
import static org.robolectric.Shadows.shadowOf;

/** What the account tests do on a screen: start the app from its launcher, type and tap. */
final class Ui {
    private Ui() {
    }

    /** Starts the launcher activity and lets its first step show. */
    static SignInActivity launch() {
        return launcher().get();
    }

    /** The same, with its controller, which can turn the screen (recreate). */
    static ActivityController<SignInActivity> launcher() {
        Context context = App.getAppContext();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        return controller(SignInActivity.class, launch);
    }

    /** Runs the main looper until the app's server calls have ended and their answers have run. */
    static void settle() throws InterruptedException {
        Dispatcher calls = ((OkHttpClient) ApiClient.getInstance().getRetrofit().callFactory()).dispatcher();
        Backend.waitFor(() -> calls.runningCallsCount() == 0);
    }

    static <T extends Activity> T start(Class<T> type, Intent intent) {
        return controller(type, intent).get();
    }

    static <T extends Activity> ActivityController<T> controller(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        shadowOf(Looper.getMainLooper()).idleFor(600, MILLISECONDS);
        return controller;
    }

    static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    static void signIn(Activity activity, String username, String password) {
        type(activity, R.id.text_username_or_email, username);
        type(activity, R.id.text_password, password);
        tap(activity, R.id.button_sign_in);
    }

    /** A new account that accepted the terms and has no organization, not signed in. */
    static String accountWithTerms() throws IOException {
        String username = Backend.register("secret1");
        TokenResponse token = Backend.api().token("YOUR_CLIENT_ID", "password", username, "secret1").execute().body();
        User user = Backend.api().getUser("Bearer " + token.accessToken).execute().body();
        user.setToken(token.accessToken);
        user.setAcceptedTac(true);
        user.setLegalAge(true);
        App.setCurrentUser(user);
        Backend.api().updateUser(user.getId(), user).execute();
        App.setCurrentUser(null);
        App.setCurrentOrganization(null);
        return username;
    }

    /** The device is on Wi-Fi, where the app syncs. */
    static void wifi() {
        ConnectivityManager connectivity = (ConnectivityManager) App.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** The sites screen of the signed-in user, as the sign-in steps open it. */
    static MainActivity sites() {
        return start(MainActivity.class, new Intent("ch.dorvovel.discharge.SITES"));
    }

    /** Opens the drawer, as a swipe from the edge does, and taps its header to list the organizations. */
    static void openDrawerHeader(Activity activity) {
        find(activity.getWindow().getDecorView(), DrawerLayout.class).openDrawer(GravityCompat.START);
        shadowOf(Looper.getMainLooper()).idleFor(600, MILLISECONDS);
        click(activity.findViewById(com.mikepenz.materialdrawer.R.id.material_drawer_account_header_text_section));
        shadowOf(Looper.getMainLooper()).idleFor(600, MILLISECONDS);
    }

    /** Taps the shown row or button that holds this text. */
    static void tap(Activity activity, String text) {
        click(find(activity.getWindow().getDecorView(), v -> v.isShown() && v instanceof TextView
                && text.contentEquals(((TextView) v).getText())));
    }

    /** Clicks the view, or the row or header it is part of. */
    private static void click(View view) {
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static <T extends View> T find(View root, Class<T> type) {
        return type.cast(find(root, type::isInstance));
    }

    static View find(View root, Predicate<View> test) {
        if (test.test(root)) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), test);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static void tap(Activity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
