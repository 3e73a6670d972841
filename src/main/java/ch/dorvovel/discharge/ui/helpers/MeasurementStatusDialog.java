package ch.dorvovel.discharge.ui.helpers;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.text.format.DateUtils;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindString;
import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import ch.dorvovel.discharge.App;
import ch.dorvovel.discharge.R;
import ch.dorvovel.discharge.event.MeasurementStatusEvent;
import ch.dorvovel.discharge.model.DischargeMeasurement;
import ch.dorvovel.discharge.model.Measurement;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MeasurementStatusDialog extends DialogFragment {

  private View dialogView;

  /** Icon colors per sync status. */
  private static SparseIntArray statusColors = new SparseIntArray();

  static {
    // Keys are the sync status codes checked in updateStatus: 0, 1, 2 and -1. For a code without a
    // key, SparseIntArray.get returns 0, which is a fully transparent filter colour.
    statusColors.append(0, Color.parseColor("#1F000000"));
    statusColors.append(1, Color.parseColor("#FFD54F"));
    statusColors.append(2, Color.parseColor("#81C784"));
    statusColors.append(-1, Color.parseColor("#E57373"));
  }

  @BindString(R.string.pending_time_unavailable)
  String strTimeUnavailable;

  @BindView(R.id.txt_sent)
  TextView txtSent;

  @BindView(R.id.img_data)
  ImageView imgData;

  @BindView(R.id.img_photo)
  ImageView imgPhoto;

  @BindView(R.id.txt_data)
  TextView txtData;

  @BindView(R.id.txt_photo)
  TextView txtPhoto;

  /** Unbinder. */
  private Unbinder unbinder;

  /**
   * Action listener.
   */
  public interface ActionListener {

    /**
     * Called when retry button has been clicked.
     * @param measurement Measurement.
     */
    void onRetry(Measurement measurement);

    /**
     * Called when cancel button has been clicked.
     * @param measurement Measurement.
     */
    void onCancel(Measurement measurement);

  }

  /** Listener. */
  private ActionListener listener;

  /** Measurement. */
  private Measurement measurement;

  /**
   * Sets the listener.
   * @param listener Listener.
   */
  public final void setListener(ActionListener listener) {
    this.listener = listener;
  }

  /** {@inheritDoc} */
  @Override
  public final void onDetach() {
    super.onDetach();
    // Dropping the listener lets the button handlers skip the callback when none is set.
    listener = null;
  }

  /** {@inheritDoc} */
  @Override
  public final Dialog onCreateDialog(Bundle savedInstanceState) {
    final AlertDialog.Builder builder = new AlertDialog.Builder(this.getActivity());

    // inflate the view manually to add it to the dialog
    dialogView = this.getActivity().getLayoutInflater().inflate(R.layout.dialog_pending, null);

    // bind the dialog buttons
    builder.setTitle(R.string.pending_title)
        .setView(dialogView)
        .setPositiveButton(R.string.pending_action_retry, this::onRetry)
        .setNegativeButton(R.string.pending_action_cancel, this::onCancel);
    return builder.create();
  }

  /** {@inheritDoc} */
  @Override
  public final View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                      @Nullable Bundle savedInstanceState) {
    // This binds the dialogView set in onCreateDialog() rather than inflating a new view, so
    // onCreateDialog() must have run first or the bind gets a null view.
    unbinder = ButterKnife.bind(this, dialogView);

    // show the sent time
    if (measurement.getDateSent() != null && measurement.getDateSent().getTime() > 0) {
      CharSequence timeString = DateUtils.getRelativeTimeSpanString(measurement.getDateSent().getTime());
      txtSent.setText(timeString);
    } else {
      txtSent.setText(strTimeUnavailable);
    }
    return dialogView;
  }

  /** {@inheritDoc} */
  @Override
  public final void onStart() {
    super.onStart();
    EventBus.getDefault().register(this);
  }

  /** {@inheritDoc} */
  @Override
  public final void onStop() {
    EventBus.getDefault().unregister(this);
    super.onStop();
  }

  /** {@inheritDoc} */
  @Override
  public final void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // App must have a current measurement here: the other handlers dereference measurement without
    // a null check.
    measurement = App.getCurrentMeasurement();
  }

  /**
   * Called when the measurement status has changed.
   * @param event Event.
   */
  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onMeasurementStatusChangedEvent(MeasurementStatusEvent event) {
    // Events for other measurements are ignored. For this one, the measurement is reloaded as a
    // DischargeMeasurement so the status fields are current.
    if (!measurement.getId().equals(event.getMeasurementId())) return;
    measurement = Measurement.load(DischargeMeasurement.class, event.getMeasurementId());
    updateStatus();
  }

  /** {@inheritDoc} */
  @Override
  public final void onResume() {
    super.onResume();

    // Refreshes the icons, texts and buttons from the measurement held at this point.
    updateStatus();
  }

  /**
   * Updates the status.
   */
  private void updateStatus() {
    // update the icon and status texts
    imgData.setColorFilter(statusColors.get(measurement.getSyncStatusNetwork()), PorterDuff.Mode.SRC_IN);
    imgPhoto.setColorFilter(statusColors.get(measurement.getSyncStatusPhoto()), PorterDuff.Mode.SRC_IN);
    // Each code sets the text on its own, so a code outside 0, 1, 2 and -1 leaves the previous
    // text in place.
    if (measurement.getSyncStatusNetwork() == 0) {
      txtData.setText(R.string.pending_status_data_not_synced);
    }
    if (measurement.getSyncStatusNetwork() == 1) {
      txtData.setText(R.string.pending_status_data_pending);
    }
    if (measurement.getSyncStatusNetwork() == -1) {
      txtData.setText(R.string.pending_status_data_error);
    }
    if (measurement.getSyncStatusNetwork() == 2) {
      txtData.setText(R.string.pending_status_data_synced);
    }
    if (measurement.getSyncStatusPhoto() == 0) {
      txtPhoto.setText(R.string.pending_status_photo_not_synced);
    }
    if (measurement.getSyncStatusPhoto() == 1) {
      txtPhoto.setText(R.string.pending_status_photo_pending);
    }
    if (measurement.getSyncStatusPhoto() == -1) {
      txtPhoto.setText(R.string.pending_status_photo_error);
    }
    if (measurement.getSyncStatusPhoto() == 2) {
      txtPhoto.setText(R.string.pending_status_photo_synced);
    }

    // hide the action buttons once everything is synced
    ((AlertDialog) this.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE)
        .setVisibility(measurement.getSyncStatus() == 2 ? View.GONE : View.VISIBLE);
    ((AlertDialog) this.getDialog()).getButton(DialogInterface.BUTTON_NEGATIVE)
        .setVisibility(measurement.getSyncStatus() == 2 ? View.GONE : View.VISIBLE);
  }

  /**
   * Called when the retry button has been clicked.
   * @param dialog Dialog.
   * @param which Button.
   * @see DialogInterface.OnClickListener
   */
  private void onRetry(DialogInterface dialog, int which) {
    // The listener is optional, so dismiss() still runs when none is set.
    if (listener != null) {
      listener.onRetry(measurement);
    }
    dismiss();
  }

  /**
   * Called when the cancel button has been clicked.
   * @param dialog Dialog.
   * @param which Button.
   * @see DialogInterface.OnClickListener
   */
  private void onCancel(DialogInterface dialog, int which) {
    if (listener != null) {
      listener.onCancel(measurement);
    }
    dismiss();
  }

  /** {@inheritDoc} */
  @Override
  public final void onDestroyView() {
    super.onDestroyView();
    // Clears the bound views. The unbinder throws if this runs again without a new bind.
    unbinder.unbind();
  }
}
