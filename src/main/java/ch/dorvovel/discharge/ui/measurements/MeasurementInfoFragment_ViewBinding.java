/*
 * Connects MeasurementInfoFragment's view fields to views in its inflated layout, and clears them
 * again. The constructor looks up each id under source and casts the view to the field's type.
 * unbind nulls the same fields and can succeed only once.
 */
package ch.dorvovel.discharge.ui.measurements;

import android.support.design.widget.TextInputLayout;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import ch.dorvovel.discharge.R;

public class MeasurementInfoFragment_ViewBinding implements Unbinder {
    /**
     * Set by the constructor and nulled by unbind, which marks the bindings as cleared.
     */
    private MeasurementInfoFragment target;

    public MeasurementInfoFragment_ViewBinding(MeasurementInfoFragment target, View source) {
        this.target = target;

        // findRequiredViewAsType throws, naming the quoted field, when the id is missing under
        // source or the view has another type.
        target.notProcessed = Utils.findRequiredViewAsType(source, R.id.not_processed, "field 'notProcessed'", TextView.class);

        target.level = Utils.findRequiredViewAsType(source, R.id.level, "field 'level'", EditText.class);
        target.velocity = Utils.findRequiredViewAsType(source, R.id.velocity, "field 'velocity'", EditText.class);
        target.discharge = Utils.findRequiredViewAsType(source, R.id.discharge, "field 'discharge'", EditText.class);
        target.displacement = Utils.findRequiredViewAsType(source, R.id.displacement, "field 'displacement'", EditText.class);

        target.layoutLevel = Utils.findRequiredViewAsType(source, R.id.layout_level, "field 'layoutLevel'", TextInputLayout.class);
        target.layoutVelocity = Utils.findRequiredViewAsType(source, R.id.layout_velocity, "field 'layoutVelocity'", TextInputLayout.class);
        target.layoutDischarge = Utils.findRequiredViewAsType(source, R.id.layout_discharge, "field 'layoutDischarge'", TextInputLayout.class);
        target.layoutDisplacement = Utils.findRequiredViewAsType(source, R.id.layout_displacement, "field 'layoutDisplacement'", TextInputLayout.class);
    }

    @Override
    public void unbind() {
        MeasurementInfoFragment target = this.target;
        // Target is nulled before the fields, so any later call lands here.
        if (target == null)
            throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Nulling the fields stops the fragment from holding views of a destroyed layout while the
        // fragment itself lives on.
        target.notProcessed = null;

        target.level = null;
        target.velocity = null;
        target.discharge = null;
        target.displacement = null;

        target.layoutLevel = null;
        target.layoutVelocity = null;
        target.layoutDischarge = null;
        target.layoutDisplacement = null;
    }
}
