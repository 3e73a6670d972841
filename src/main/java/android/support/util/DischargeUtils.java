/*
 * Stateless static helpers that turn raw numbers into display strings with units, parse and
 * compare values, read a raw resource as text, and send an analytics event tagged with the current
 * user, organization and site ids held by App. The formatters use Locale.US, so decimals always
 * print with a dot. No helper depends on another or on call order.
 */
package android.support.util;

import android.content.Context;
import android.os.Bundle;

import ch.dorvovel.discharge.App;
import ch.dorvovel.discharge.R;
import ch.dorvovel.discharge.model.Organization;
import ch.dorvovel.discharge.model.Site;
import ch.dorvovel.discharge.model.User;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

public class DischargeUtils {

    /**
     * Rounds to a whole pixel but keeps a float: 10 dp at density 2.625 gives 26.25, then 26.0.
     */
    public static float dpToPx(Context context, float dp) {
        return (float)Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /**
     * Any text Integer.parseInt rejects, including null, decimals and out-of-range values, yields
     * defaultValue; "12a" with default 0 gives 0.
     */
    public static int parseIntSafe(String text, int defaultValue) {
        try {
            return Integer.parseInt(text);
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    /**
     * Input is in meters and %.0f rounds half up, so 1500 gives "2 km".
     */
    public static String formatDistance(double dist) {
        if (dist < 1000.0) {
            return String.format(Locale.US, "%.0f m", dist);
        }
        return String.format(Locale.US, "%.0f km", dist / 1000.0);
    }

    /**
     * Copies the raw roughness_table resource byte by byte and decodes it with the platform
     * default charset; if a read fails, the stack trace is printed and the bytes read so far are
     * returned.
     */
    public static String readRoughnessTable(Context context, int depth) {
        InputStream ins = context.getResources().openRawResource(R.raw.roughness_table);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
            while (true) {
                int c = ins.read();
                if (c == -1) {
                    break;
                }
                baos.write(c);
            }
            ins.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return baos.toString();
    }

    /**
     * Lengths in meters are shown in mm below 0.01 and in cm below 1: 0.005 gives "5.00 mm", 0.25
     * gives "25.00 cm" and 2 gives "2.00 m".
     */
    public static String formatLength(Float length) {
        if (length == null) {
            return "N/A";
        }
        if (length < 0.01) {
            return String.format(Locale.US, "%.2f mm", length * 1000.0f);
        } else if (length < 1.0f) {
            return String.format(Locale.US, "%.2f cm", length * 100.0f);
        } else {
            return String.format(Locale.US, "%.2f m", length);
        }
    }

    /**
     * Each of ? \ / : | < > * becomes a space, and every whitespace run becomes one underscore, so
     * " a:b  c " becomes "a_b_c"; a null name throws NullPointerException.
     */
    public static String sanitizeFileName(String name) {
        return name.trim().replaceAll("[?\\\\/:|<>*]", " ").replaceAll("\\s+", "_");
    }

    public static void logEvent(Context context, String event) {
        Bundle bundle = new Bundle();
        User currentUser = App.getCurrentUser();
        Organization currentOrganization = App.getCurrentOrganization();
        Site currentSite = App.getCurrentSite();
        // Each id is added only when its source exists: with no current user no user_id is sent,
        // and a site lacking a remote id adds no site_id.
        if (currentUser != null) {
            bundle.putLong("user_id", currentUser.getId());
        }
        if (currentOrganization != null) {
            bundle.putLong("organization_id", currentOrganization.getId());
        }
        if (currentSite != null && currentSite.getRemoteId() != null) {
            bundle.putLong("site_id", currentSite.getRemoteId().longValue());
        }
        FirebaseAnalytics.getInstance(context).logEvent(event, bundle);
    }

    /**
     * The same reference, including both null, gives true; otherwise object1.equals decides, so
     * null first and non-null second gives false.
     */
    public static boolean objectsEqual(Object object1, Object object2) {
        return object1 == object2 || (object1 != null && object1.equals(object2));
    }

    public static boolean stringsEqual(String string1, String string2) {
        return string1 == string2 || (string1 != null && string1.equals(string2));
    }

    public static String formatBearing(double bearing) {
        // Values from -180 up to 0 are shifted by 360, so -90 becomes 270 and is printed that way.
        if (bearing < 0.0d && bearing >= -180.0d) {
            bearing += 360.0d;
        }
        if (bearing > 360.0d || bearing < -180.0d) {
            return "Unknown";
        }
        // Adding 11.25 centres each 22.5-degree sector on its point: 270 gives 281.25 / 22.5 =
        // 12.5, floor 12, "W"; 355 wraps to 6.25, index 0, "N".
        return new String[]{"N", "NNE", "NE", "ENE", "E", "ESE", "SE", "SSE", "S", "SSW", "SW", "WSW", "W", "WNW", "NW", "NNW", "N"}[(int)Math.floor(((11.25d + bearing) % 360.0d) / 22.5d)] + String.format(Locale.US, " (%.2f\u00b0)", new Object[]{Double.valueOf(bearing)});
    }

    public static String formatFlowRate(Float flowRate) {
        if (flowRate == null) {
            return "N/A";
        }
        // Under 1 m³/s the rate is shown in L/s: 0.25 gives "250.00 L/s".
        if (flowRate < 1.0f) {
            return String.format(Locale.US, "%.2f L/s", 1000.0f * flowRate);
        }
        return String.format(Locale.US, "%.2f m\u00b3/s", flowRate);
    }

    public static String formatVelocity(Float velocity) {
        if (velocity == null) {
            return "N/A";
        }
        // Under 0.1 m/s the speed is shown in cm/s: 0.05 gives "5.00 cm/s".
        if (velocity.floatValue() < 0.1f) {
            return String.format(Locale.US, "%.2f cm/s", 100.0f * velocity.floatValue());
        }
        return String.format(Locale.US, "%.2f m/s", velocity);
    }

    public static String formatPxPerFrame(Float speed) {
        if (speed == null) {
            return "N/A";
        }
        return String.format(Locale.US, "%.2f px/frame", speed);
    }

    // Attribute arrays and the indices of their entries.
    public static final class Styleable {
        public static final int[] attrsMain;
        public static final int[] attrsExtra;
        public static final int[] attrsLayout;
        public static final int[] attrsDimens;
        public static final int[] attrsJ;
        public static final int indexK = 0;
        public static final int indexL = 1;
        public static final int indexA = 3;
        public static final int indexB = 4;
        public static final int indexC = 5;
        public static final int indexD = 6;
        public static final int indexE = 7;
        public static final int indexF = 8;
        public static final int indexG = 9;
        public static final int indexH = 10;
        public static final int indexI = 11;
        public static final int slotX = 0;
        public static final int slotY = 1;
        public static final int slotZ = 2;
        public static final int slotB = 0;
        public static final int slotC = 1;
        public static final int slotD = 2;
        public static final int slotF = 0;
        public static final int slotG = 1;
        public static final int slotH = 2;
        public static final int slotI = 3;
        public static final int slotJ = 4;
        public static final int slotK = 5;
        public static final int slotM = 0;
        public static final int slotN = 1;
        public static final int slotO = 2;
        public static final int slotP = 3;
        public static final int slotQ = 4;
        public static final int slotR = 5;
        public static final int slotS = 6;
        public static final int slotT = 7;
        public static final int slotU = 8;
        public static final int slotV = 9;

        static {
            // Filled once at class initialisation; the arrays hold 3, 6, 10, 12 and 2 entries, so
            // an index constant fits only arrays longer than its value.
            attrsMain = new int[]{16843173, 16843551, 2130968619};
            attrsExtra = new int[]{2130968858, 2130968859, 2130968860, 2130968861, 2130968862, 2130968863};
            attrsLayout = new int[]{16844082, 16844083, 16844095, 16844143, 16844144, 2130968856, 2130968864, 2130968865, 2130968866, 2130969293};
            attrsDimens = new int[]{16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265, 16843275, 16844048, 16844049, 16844050, 16844051};
            attrsJ = new int[]{16843173, 16844052};
        }
    }
}
