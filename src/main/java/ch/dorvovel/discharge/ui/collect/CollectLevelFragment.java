/*
 * Collects a water-level reading for the current site and sends it as a discharge measurement. A
 * fresh start creates a new measurement and makes it the app's current one; recreation reuses the
 * current one and shows its level again. Discharge estimates arrive as DischargeEvents and are
 * stored on the measurement. The button or the level field's editor action saves the measurement
 * and hands it to a child fragment for upload.
 */
package ch.dorvovel.discharge.ui.collect;

import android.content.Context;
import android.os.Bundle;
import android.support.util.DischargeUtils;
import android.support.v4.app.Fragment;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnEditorAction;
import butterknife.Unbinder;

import ch.dorvovel.discharge.App;
import ch.dorvovel.discharge.R;
import ch.dorvovel.discharge.event.WaterLevelEvent;
import ch.dorvovel.discharge.event.DischargeEvent;
import ch.dorvovel.discharge.model.DischargeMeasurement;
import ch.dorvovel.discharge.ui.helpers.DischargeCurveFragment;
import ch.dorvovel.discharge.ui.helpers.MeasurementDetailFragment;
import ch.dorvovel.discharge.ui.helpers.SyncFloatingActionButton;
import ch.dorvovel.discharge.util.DischargeLib;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.util.Date;
import java.util.Locale;

public class CollectLevelFragment extends Fragment {

  /**
   * After onViewCreated this is the same object App holds as the current measurement.
   */
  DischargeMeasurement measurement;
  @BindView(R.id.main_layout)
  ViewGroup mainLayout;
  @BindView(R.id.txt_level_value)
  EditText txtLevelValue;
  @BindView(R.id.txt_discharge_value)
  EditText txtDischargeValue;
  @BindView(R.id.fab)
  SyncFloatingActionButton fab;
  private Unbinder unbinder;
  private MeasurementDetailFragment sendDischargeFragment;
  /**
   * A single instance is kept so that the watcher removed in onStop is the same object that was
   * added in onStart.
   */
  private TextWatcher levelWatcher = new LevelTextWatcher(this);

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View root = inflater.inflate(R.layout.fragment_collect_level, container, false);
    unbinder = ButterKnife.bind(this, root);

    // replace runs on every view creation, so a recreated view gets a fresh curve fragment in its
    // container.
    getChildFragmentManager().beginTransaction().replace(R.id.fragment_container, new DischargeCurveFragment(), "DischargeCurveFragment").commit();
    txtDischargeValue.setText(R.string.collect_level_estimated_discharge_not_available);

    // The upload fragment has no container. Looking it up by tag first reuses the one the child
    // manager restored after recreation, instead of adding a second one.
    sendDischargeFragment = (MeasurementDetailFragment) getChildFragmentManager().findFragmentByTag("SendDischargeFragment");
    if (sendDischargeFragment == null) {
      sendDischargeFragment = new MeasurementDetailFragment();
      getChildFragmentManager().beginTransaction().add(sendDischargeFragment, "SendDischargeFragment").commit();
    }

    return root;
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    // A null bundle means a fresh start rather than recreation.
    if (savedInstanceState == null) {
      measurement = DischargeLib.createDischargeMeasurement();
      App.setCurrentMeasurement(measurement);
    } else {
      measurement = App.getCurrentMeasurement();
      Float level = measurement.getLevel();
      if (level != null) {
        // %f prints six decimals in the default locale, so 2.5 shows as 2.500000, or 2,500000
        // where the comma is the decimal mark.
        txtLevelValue.setText(String.format(Locale.getDefault(), "%f", level));
        fab.setVisibility(View.VISIBLE);
      } else {
        txtLevelValue.setText("");
      }
      // The button tracks the measurement by id. notifyStatusChanged then announces its current
      // sync status again so the icon matches, and the sticky null-level event reaches late
      // subscribers too.
      fab.setTargetId(measurement.getId());
      measurement.notifyStatusChanged();
      EventBus.getDefault().postSticky(new WaterLevelEvent(null));
    }
  }

  @Override
  public void onStart() {
    super.onStart();
    EventBus.getDefault().register(this);
    // Added here and removed in onStop(), so level edits are only tracked between those two calls.
    txtLevelValue.addTextChangedListener(levelWatcher);
  }

  @Override
  public void onStop() {
    EventBus.getDefault().unregister(this);
    txtLevelValue.removeTextChangedListener(levelWatcher);
    super.onStop();
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    unbinder.unbind();
  }

  @Subscribe
  public void onDischargeChanged(DischargeEvent event) {
    // The estimate is stored even when null, clearing any earlier one. The field shows either the
    // formatted flow rate or the not-available text.
    measurement.setEstimatedDischarge(event.getDischarge());
    if (event.getDischarge() != null) {
      txtDischargeValue.setText(DischargeUtils.formatFlowRate(event.getDischarge()));
    } else {
      txtDischargeValue.setText(R.string.collect_level_estimated_discharge_not_available);
    }
  }

  @OnClick(R.id.fab)
  public void sendMeasurement() {
    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
    imm.hideSoftInputFromWindow(mainLayout.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

    // Saving, the user's last-measurement date and the analytics event happen only while the sync
    // status is 0; with any other status the click goes straight to upload, so the record is not
    // saved again.
    if (measurement.getSyncStatus() == 0) {
      measurement.setProcessedDate(new Date());
      // save() returns the id, which the button then tracks for its status display.
      fab.setTargetId(measurement.save());

      App.getCurrentUser().setLastMeasurement(measurement.getDate());
      App.getCurrentUser().save();

      DischargeUtils.logEvent(getContext(), "level_collected");
    }

    sendDischargeFragment.upload(measurement);
  }

  @OnEditorAction(R.id.txt_level_value)
  boolean setLevel() {
    // Runs the same send path as the button for any action id, and returns true so the action
    // counts as handled.
    sendMeasurement();

    return true;
  }
}
