/*
 * Turns orientation readings into one of four fab rotations, stored in
 * MeasureActivity.deviceRotation, and animates the fab to that angle over 200 ms. Only the upright
 * band (deviceRotation 0) shows the camera icon; the other three show the camera-off icon, and
 * MeasureActivity.start refuses to record unless deviceRotation is 0. Each branch fires only when
 * the stored rotation differs, so a reading inside the current band does nothing, and readings in
 * the gaps between bands (30–60, 120–150, 210–240, 300–330) leave the last state unchanged.
 */
package ch.dorvovel.discharge.ui.measure;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.OrientationEventListener;

import ch.dorvovel.discharge.R;

final class FabRotationListener extends OrientationEventListener {
    private MeasureActivity activity;

    FabRotationListener(MeasureActivity activity, Context context, int rate) {
        super(context, rate);
        this.activity = activity;
    }

    @Override
    public final void onOrientationChanged(int orientation) {
        // ORIENTATION_UNKNOWN (-1), reported when the device lies flat, also passes orientation <
        // 30 and so counts as upright.
        if (activity.deviceRotation != 0 && (orientation < 30 || orientation > 330)) {
            activity.deviceRotation = 0;
            ObjectAnimator.ofFloat(activity.fab, "rotation",
                    activity.fab.getRotation(), activity.deviceRotation)
                    .setDuration(200)
                    .start();
            activity.fab.setImageResource(R.drawable.ic_camera_black_24dp);

        } else if (activity.deviceRotation != -90 && (orientation > 60 && orientation < 120)) {
            activity.deviceRotation = -90;
            ObjectAnimator.ofFloat(activity.fab, "rotation",
                    activity.fab.getRotation(), activity.deviceRotation)
                    .setDuration(200)
                    .start();
            activity.fab.setImageResource(R.drawable.ic_camera_off_black_24dp);

        } else if (activity.deviceRotation != 180 && orientation > 150 && orientation < 210) {
            activity.deviceRotation = 180;
            // copySign keeps the sign of the fab's current rotation, so from -90 it turns to -180
            // and from 90 to 180, a quarter turn either way rather than three quarters.
            float value = Math.copySign(180, activity.fab.getRotation());
            ObjectAnimator.ofFloat(activity.fab, "rotation",
                    activity.fab.getRotation(), value)
                    .setDuration(200)
                    .start();
            activity.fab.setImageResource(R.drawable.ic_camera_off_black_24dp);
        } else if (activity.deviceRotation != 90 && orientation > 240 && orientation < 300) {
            activity.deviceRotation = 90;
            ObjectAnimator.ofFloat(activity.fab, "rotation",
                    activity.fab.getRotation(), activity.deviceRotation)
                    .setDuration(200)
                    .start();
            activity.fab.setImageResource(R.drawable.ic_camera_off_black_24dp);
        }
    }
}
