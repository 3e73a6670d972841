/*
 * Connects MeasureActivity's view fields to the inflated layout: ButterKnife.bind in onCreate
 * constructs it, each field is looked up by id and checked for type, and fab clicks go through
 * StartClickListener to MeasureActivity.start. unbind reverses this once, nulling the fields and
 * removing the click listener.
 */
package ch.dorvovel.discharge.ui.measure;

import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import ch.dorvovel.discharge.R;

public class MeasureActivity_ViewBinding implements Unbinder {
    private MeasureActivity target;

    public MeasureActivity_ViewBinding(MeasureActivity target, View source) {
        this.target = target;

        // findRequiredViewAsType throws if a view is missing or has another type, so every field
        // is non-null once construction succeeds.
        target.layoutMain = Utils.findRequiredViewAsType(source, R.id.layout_main, "field 'layoutMain'", ViewGroup.class);
        target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
        target.cameraHolder = Utils.findRequiredViewAsType(source, R.id.camera_holder, "field 'cameraHolder'", FrameLayout.class);
        target.cameraUnavailable = Utils.findRequiredViewAsType(source, R.id.camera_unavailable, "field 'cameraUnavailable'", ViewGroup.class);
        target.layoutCamera = Utils.findRequiredViewAsType(source, R.id.layout_camera, "field 'layoutCamera'", ViewGroup.class);
        target.txtCountdown = Utils.findRequiredViewAsType(source, R.id.txt_countdown, "field 'txtCountdown'", TextView.class);
        target.infoText = Utils.findRequiredViewAsType(source, R.id.info_text, "field 'infoText'", TextView.class);
        target.infoWindow = Utils.findRequiredViewAsType(source, R.id.info_window, "field 'infoWindow'", LinearLayout.class);
        target.progressBar = Utils.findRequiredViewAsType(source, R.id.progress_bar, "field 'progressBar'", ProgressBar.class);
        target.layoutExposure = Utils.findRequiredViewAsType(source, R.id.layout_exposure, "field 'layoutExposure'", ViewGroup.class);
        target.seekExposure = Utils.findRequiredViewAsType(source, R.id.seek_exposure, "field 'seekExposure'", SeekBar.class);
        View view;
        view = Utils.findRequiredView(source, R.id.fab, "field 'fab' and method 'start'");
        target.fab = Utils.castView(view, R.id.fab, "field 'fab'", FloatingActionButton.class);
        // The fab view is kept so unbind can detach its listener after the field has been cleared.
        fabView = view;
        view.setOnClickListener(new StartClickListener(this, target));
    }

    @Override
    public void unbind() {
        MeasureActivity activity = target;
        // A second unbind finds target already null and throws.
        if (activity == null)
            throw new IllegalStateException("Bindings already cleared.");
        target = null;

        activity.layoutMain = null;
        activity.toolbar = null;
        activity.cameraHolder = null;
        activity.cameraUnavailable = null;
        activity.layoutCamera = null;
        activity.txtCountdown = null;
        activity.infoText = null;
        activity.infoWindow = null;
        activity.progressBar = null;
        activity.layoutExposure = null;
        activity.seekExposure = null;
        activity.fab = null;

        fabView.setOnClickListener(null);
        fabView = null;
    }

    /**
     * Set in the constructor and cleared in unbind.
     */
    private View fabView;
}
