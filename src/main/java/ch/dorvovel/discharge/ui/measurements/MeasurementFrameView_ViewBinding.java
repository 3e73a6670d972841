/*
 * Sets MeasurementFrameView's colorPrimary from the colour resource using the source view's
 * context; it binds no views, so unbind has nothing to clear.
 */
package ch.dorvovel.discharge.ui.measurements;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.View;

import butterknife.Unbinder;

import ch.dorvovel.discharge.R;

public class MeasurementFrameView_ViewBinding implements Unbinder {

    @Deprecated
    public MeasurementFrameView_ViewBinding(MeasurementFrameView target, View source) {
        this(target, source.getContext());
    }

    private MeasurementFrameView_ViewBinding(MeasurementFrameView target, Context context) {
        target.colorPrimary = ContextCompat.getColor(context, R.color.colorPrimary);
    }

    @Override
    public void unbind() {
    }
}
