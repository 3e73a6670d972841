/*
 * Shows info and error messages as snackbars anchored on a given view, or as long toasts on the
 * application context when no view is available. The two nested builders share one recipe: a
 * duration that grows with the text length, room for up to ten lines, and a background that is the
 * primary dark color for info and a fixed red for errors. The int overloads resolve the string
 * resource and then delegate to the text versions.
 */
package ch.dorvovel.discharge.ui.helpers;

import android.graphics.Color;
import android.os.Build;
import android.support.design.widget.Snackbar;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import ch.dorvovel.discharge.App;
import ch.dorvovel.discharge.R;

public final class Notifier {

    public static final class InfoSnackbar {

        public static Snackbar makeInfo(View view, int stringId) {
            return makeInfo(view, view.getResources().getText(stringId));
        }

        public static Snackbar makeInfo(View view, CharSequence text) {
            // Allows about 15 characters per second, with a 5 second floor. For example, 30
            // characters give 2000 ms, so 5000 is used, while 150 characters give 10000 ms.
            // Snackbar takes this value as a custom duration in milliseconds.
            int duration = Math.max(text.length() * 1000 / 15, 5000);
            Snackbar snackbar = Snackbar.make(view, text, duration);
            View snackbarView = snackbar.getView();

            TextView tv = snackbarView.findViewById(R.id.snackbar_text);
            // Raises the snackbar's default line limit so longer server messages are not cut
            // short.
            tv.setMaxLines(10);

            int color;
            // The theme-aware getColor overload exists only from API 23, so older devices use the
            // theme-less one.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                color = view.getResources().getColor(R.color.colorPrimaryDark, App.getAppContext().getTheme());
            } else {
                color = view.getResources().getColor(R.color.colorPrimaryDark);
            }

            snackbarView.setBackgroundColor(color);
            return snackbar;
        }
    }

    public static final class ErrorSnackbar {

        public static Snackbar makeError(View view, int stringId) {
            return makeError(view, view.getResources().getText(stringId));
        }

        public static Snackbar makeError(View view, CharSequence text) {
            // Same length-based duration as the info snackbar.
            int duration = Math.max(text.length() * 1000 / 15, 5000);
            Snackbar snackbar = Snackbar.make(view, text, duration);
            View snackbarView = snackbar.getView();

            TextView tv = snackbarView.findViewById(R.id.snackbar_text);
            tv.setMaxLines(10);

            int color = Color.parseColor("#A31818");
            snackbarView.setBackgroundColor(color);
            return snackbar;
        }
    }

    /**
     * A null view, as when MeasurementDetailFragment finds neither a parent view nor an activity,
     * falls back to a toast, which needs no window.
     */
    public static void showInfo(View view, int stringId) {
        if (view != null) {
            InfoSnackbar.makeInfo(view, stringId).show();
        } else {
            Toast.makeText(App.getAppContext(), stringId, Toast.LENGTH_LONG).show();
        }
    }

    public static void showInfo(View view, String text) {
        if (view != null) {
            InfoSnackbar.makeInfo(view, text).show();
        } else {
            Toast.makeText(App.getAppContext(), text, Toast.LENGTH_LONG).show();
        }
    }

    public static void showError(View view, int stringId) {
        if (view != null) {
            ErrorSnackbar.makeError(view, stringId).show();
        } else {
            Toast.makeText(App.getAppContext(), stringId, Toast.LENGTH_LONG).show();
        }
    }

    public static void showError(View view, String text) {
        if (view != null) {
            ErrorSnackbar.makeError(view, text).show();
        } else {
            Toast.makeText(App.getAppContext(), text, Toast.LENGTH_LONG).show();
        }
    }
}
