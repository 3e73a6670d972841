/*
 * Shows the current measurement's results, or a notice that it is not yet processed. onCreateView
 * inflates the layout, binds its views and then shows each result row only when its value exists.
 * onDestroyView releases the bindings.
 */
package ch.dorvovel.discharge.ui.measurements;

import android.os.Bundle;
import android.support.util.DischargeUtils;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import ch.dorvovel.discharge.App;
import ch.dorvovel.discharge.R;
import ch.dorvovel.discharge.model.DischargeMeasurement;

public class MeasurementInfoFragment extends Fragment {

    @BindView(R.id.not_processed)
    TextView notProcessed;

    @BindView(R.id.level)
    EditText level;
    @BindView(R.id.velocity)
    EditText velocity;
    @BindView(R.id.discharge)
    EditText discharge;
    @BindView(R.id.displacement)
    EditText displacement;

    @BindView(R.id.layout_level)
    TextInputLayout layoutLevel;
    @BindView(R.id.layout_velocity)
    TextInputLayout layoutVelocity;
    @BindView(R.id.layout_displacement)
    TextInputLayout layoutDisplacement;
    @BindView(R.id.layout_discharge)
    TextInputLayout layoutDischarge;

    /* Unbinder */

    private Unbinder unbinder;

    /* Functions */

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_measurement_info, container, false);
        unbinder = ButterKnife.bind(this, rootView);

        // App.getCurrentMeasurement() must not return null here, since it is used at once.
        DischargeMeasurement m = App.getCurrentMeasurement();

        notProcessed.setVisibility(m.isProcessed() ? View.GONE : View.VISIBLE);

        if (m.isProcessed()) {
            notProcessed.setVisibility(View.GONE);

            level.setText(DischargeUtils.formatLength(m.getLevel()));
            velocity.setText(DischargeUtils.formatVelocity(m.getVelocity()));
            // Falls back to the estimated discharge when no measured discharge is present.
            discharge.setText(DischargeUtils.formatFlowRate(
                    m.getDischarge() != null ? m.getDischarge() : m.getEstimatedDischarge()));
            displacement.setText(DischargeUtils.formatPxPerFrame(m.getDisplacement()));

            layoutLevel.setVisibility(m.getLevel() != null ? View.VISIBLE : View.GONE);
            layoutVelocity.setVisibility(m.getVelocity() != null ? View.VISIBLE : View.GONE);
            // The row stays visible when either the measured or the estimated discharge exists.
            layoutDischarge.setVisibility((m.getDischarge() != null || m.getEstimatedDischarge() != null)
                    ? View.VISIBLE : View.GONE);
            // Must come after the discharge row's visibility is set, since it reads that value;
            // displacement is shown only when no discharge is shown.
            layoutDisplacement.setVisibility((m.getDisplacement() != null && layoutDischarge.getVisibility() == View.GONE)
                    ? View.VISIBLE : View.GONE);
        }
        else {
            notProcessed.setVisibility(View.VISIBLE);

            layoutLevel.setVisibility(View.GONE);
            layoutVelocity.setVisibility(View.GONE);
            layoutDischarge.setVisibility(View.GONE);
            layoutDisplacement.setVisibility(View.GONE);
        }

        return rootView;
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        // Clears the bound view fields; calling unbind a second time throws.
        unbinder.unbind();
    }
}
