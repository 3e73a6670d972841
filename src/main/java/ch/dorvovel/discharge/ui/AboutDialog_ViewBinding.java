/*
 * Made by ButterKnife.bind for an AboutDialog; it keeps the four link views so unbind can clear
 * their click listeners. Each binding can be unbound only once.
 */
package ch.dorvovel.discharge.ui;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import ch.dorvovel.discharge.R;

/**
 * Wires the four links of AboutDialog to their click listeners, and detaches them in unbind.
 */
public class AboutDialog_ViewBinding implements Unbinder {
    private AboutDialog target;

    private View viewDischarge;
    private View viewDorvovel;
    private View viewEncode;
    private View viewHydrosolutions;

    public AboutDialog_ViewBinding(AboutDialog target, View source) {
        this.target = target;

        // findRequiredView throws when the id is absent from the layout; the string names the
        // bound method in that error.
        viewDischarge = Utils.findRequiredView(source, R.id.about_discharge_link, "method 'openDischargePage'");
        viewDischarge.setOnClickListener(new DischargePageClickListener(this, target));
        viewDorvovel = Utils.findRequiredView(source, R.id.about_dorvovel_link, "method 'openDorvovelPage'");
        viewDorvovel.setOnClickListener(new DorvovelPageClickListener(this, target));
        viewEncode = Utils.findRequiredView(source, R.id.about_encode_link, "method 'openEncodePage'");
        viewEncode.setOnClickListener(new EncodePageClickListener(this, target));
        viewHydrosolutions = Utils.findRequiredView(source, R.id.about_hydrosolutions_link, "method 'openHydrosolutionsPage'");
        viewHydrosolutions.setOnClickListener(new HydrosolutionsPageClickListener(this, target));
    }

    @Override
    public void unbind() {
        // A null target marks a binding that is already unbound, so a second unbind fails here.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        target = null;

        // Each listener was handed the dialog, so clearing it stops the views from keeping the
        // dialog alive.
        viewDischarge.setOnClickListener(null);
        viewDischarge = null;
        viewDorvovel.setOnClickListener(null);
        viewDorvovel = null;
        viewEncode.setOnClickListener(null);
        viewEncode = null;
        viewHydrosolutions.setOnClickListener(null);
        viewHydrosolutions = null;
    }
}
