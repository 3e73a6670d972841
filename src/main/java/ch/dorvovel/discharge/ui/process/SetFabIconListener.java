/*
 * Completes the animated icon swap started in setFabIcon: once the fab has finished hiding,
 * onHidden puts the stored icon on it and shows it again, so the icon changes while the fab cannot
 * be seen.
 */
package ch.dorvovel.discharge.ui.process;

import android.support.design.widget.FloatingActionButton;

final class SetFabIconListener extends FloatingActionButton.OnVisibilityChangedListener {

    private DischargeProcessingActivity activity;
    /**
     * Drawable resource id handed over by setFabIcon.
     */
    private int iconRes;

    SetFabIconListener(DischargeProcessingActivity activity, int res) {
        super();

        this.activity = activity;
        this.iconRes = res;
    }

    @Override
    public final void onHidden(FloatingActionButton fab) {
        super.onHidden(fab);
        // The new icon is set before fab.show() is called.
        fab.setImageResource(iconRes);
        fab.show();
    }
}
