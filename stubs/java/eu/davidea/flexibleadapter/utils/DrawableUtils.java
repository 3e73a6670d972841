// Small working replacement of FlexibleAdapter 5.0, which Maven Central does not serve in a pre-AndroidX version.
package eu.davidea.flexibleadapter.utils;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.RippleDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.util.TypedValue;
import android.view.View;

public final class DrawableUtils {
    private DrawableUtils() { }

    /** normalColor, pressedColor while activated (and pressed before Lollipop), rippleColor on touch from Lollipop on. */
    public static Drawable getSelectableBackgroundCompat(int normalColor, int pressedColor, int rippleColor) {
        StateListDrawable states = new StateListDrawable();
        states.addState(new int[]{android.R.attr.state_activated}, new ColorDrawable(pressedColor));
        if (Build.VERSION.SDK_INT < 21) {
            states.addState(new int[]{android.R.attr.state_pressed}, new ColorDrawable(pressedColor));
            states.addState(new int[]{}, new ColorDrawable(normalColor));
            return states;
        }
        states.addState(new int[]{}, new ColorDrawable(normalColor));
        return new RippleDrawable(ColorStateList.valueOf(rippleColor), states, new ColorDrawable(Color.WHITE));
    }

    /** The theme's colorControlHighlight (AppCompat's attribute). */
    public static int getColorControlHighlight(Context context) {
        TypedValue value = new TypedValue();
        context.getTheme().resolveAttribute(android.support.v7.appcompat.R.attr.colorControlHighlight, value, true);
        return value.resourceId != 0 ? ContextCompat.getColor(context, value.resourceId) : value.data;
    }

    public static void setBackgroundCompat(View view, Drawable drawable) {
        ViewCompat.setBackground(view, drawable);
    }
}
