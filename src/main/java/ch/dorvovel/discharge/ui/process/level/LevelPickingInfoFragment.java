/*
 * Shows the current water level and the estimated discharge in two text fields, and lets the user
 * type a new level. Only EventBus events fill both fields: a sticky WaterLevelEvent sets the level
 * text, and a DischargeEvent sets the discharge text. The edit icon opens a dialog whose Set
 * button parses the input and posts a WaterLevelEvent. That event reaches this fragment and the
 * other subscribers alike. The fragment is registered only between onStart and onStop, so it
 * misses events posted while it is stopped unless they are sticky.
 */
package ch.dorvovel.discharge.ui.process.level;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;

import butterknife.BindDimen;
import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import ch.dorvovel.discharge.R;
import ch.dorvovel.discharge.event.WaterLevelEvent;
import ch.dorvovel.discharge.event.DischargeEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Allows user to manually set water level and check related discharge.
 */
public class LevelPickingInfoFragment extends Fragment {
    /**
     * Pixel sizes filled by the binding; editLevel applies them as margins around the input field.
     */
    @BindDimen(R.dimen.dialog_margin_left)
    int dialogMarginLeft;
    @BindDimen(R.dimen.dialog_margin_top)
    int dialogMarginTop;
    @BindDimen(R.dimen.dialog_margin_right)
    int dialogMarginRight;
    @BindDimen(R.dimen.dialog_margin_bottom)
    int dialogMarginBottom;

    @BindView(R.id.water_level)
    EditText waterLevelText;
    @BindView(R.id.discharge)
    EditText dischargeText;

    /**
     * Held from onCreateView to onDestroyView. Unbinding a second time throws.
     */
    private Unbinder unbinder;

    /**
     * Parses the entered water level and posts it as an event.
     *
     * @param inputView query input view
     * @param dialog dialog containing the input
     * @param which  query button
     */
    private static void applyLevelInput(EditText inputView, DialogInterface dialog, int which) {
        // Float.valueOf trims surrounding whitespace. An empty or non-numeric entry throws
        // NumberFormatException, and nothing is posted. Example: "1.25" posts a level of 1.25.
        try {
            final float newWaterLevelM = Float.valueOf(inputView.getText().toString());
            EventBus.getDefault().post(new WaterLevelEvent(newWaterLevelM));
        } catch (NumberFormatException e) {
            // invalid input is ignored
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_level_picking_info, container, false);
        // Kept so the views can be released in onDestroyView().
        this.unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @OnClick(R.id.img_edit_level)
    void editLevel() {
        // The margins take effect because the EditText sits inside a FrameLayout, which reads
        // FrameLayout.LayoutParams.
        FrameLayout.LayoutParams fl = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        fl.setMargins(this.dialogMarginLeft, this.dialogMarginTop, this.dialogMarginRight, this.dialogMarginBottom);
        final EditText inputView = new EditText(getContext());
        inputView.setMaxLines(1);
        // send event on enter key
        inputView.setImeOptions(EditorInfo.IME_ACTION_DONE);
        // numeric and decimal only
        inputView.setRawInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        inputView.setLayoutParams(fl);
        final FrameLayout container = new FrameLayout(getContext());
        container.addView(inputView);
        // The negative button has no listener, so Cancel only closes the dialog.
        new AlertDialog.Builder(getContext()).setIcon(R.drawable.ic_level_black_24dp).setTitle(R.string.level_enter_title).setView(container).setPositiveButton(R.string.set, (dialog, which) -> applyLevelInput(inputView, dialog, which)).setNegativeButton(R.string.cancel, null).create().show();
    }

    @Override
    public final void onStart() {
        super.onStart();
        // Paired with onStop(), which unregisters before calling super.
        EventBus.getDefault().register(this);
    }

    @Override
    public final void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        this.unbinder.unbind();
    }

    @Subscribe
    public void onDischargeChanged(DischargeEvent event) {
        // A null discharge shows the not-available text instead of a number.
        if (event.getDischarge() != null) {
            this.dischargeText.setText(android.support.util.DischargeUtils.formatFlowRate(event.getDischarge()));
        } else {
            this.dischargeText.setText(R.string.level_estimated_discharge_not_available);
        }
    }

    @Subscribe(sticky = true)
    public void onWaterLevelChanged(WaterLevelEvent event) {
        // Also receives the level posted by this fragment's own dialog, so after Set the field
        // shows the formatted value.
        this.waterLevelText.setText(android.support.util.DischargeUtils.formatLength(event.getWaterLevel()));
    }
}
