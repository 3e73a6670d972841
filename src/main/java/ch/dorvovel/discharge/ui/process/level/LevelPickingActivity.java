/*
 * Runs the water-level picking screen for the current measurement. It stacks the picking fragment,
 * a sliding bottom panel holding the info and discharge-curve fragments, and a floating action
 * menu with delete, process and upload buttons. Level data travels over EventBus: WaterLevelEvent
 * updates the measurement's level and resets its sync status, DischargeEvent stores the estimated
 * discharge, and MeasurementStatusEvent reloads the measurement while keeping the level picked so
 * far. PanelTopEvent moves the menu with the panel and flips its open direction, and onMenuToggle
 * completes any flip that had to wait for the menu to close.
 */
package ch.dorvovel.discharge.ui.process.level;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.animation.OvershootInterpolator;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindDimen;
import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import ch.dorvovel.discharge.App;
import ch.dorvovel.discharge.R;
import ch.dorvovel.discharge.event.WaterLevelEvent;
import ch.dorvovel.discharge.event.MeasurementStatusEvent;
import ch.dorvovel.discharge.event.PanelTopEvent;
import ch.dorvovel.discharge.event.DischargeEvent;
import ch.dorvovel.discharge.model.DischargeCurve;
import ch.dorvovel.discharge.model.DischargeMeasurement;
import ch.dorvovel.discharge.model.Measurement;
import ch.dorvovel.discharge.ui.helpers.BottomPanelFragment;
import ch.dorvovel.discharge.ui.helpers.DischargeCurveFragment;
import ch.dorvovel.discharge.ui.helpers.DrawerActivity;
import ch.dorvovel.discharge.ui.helpers.MeasurementDetailFragment;
import ch.dorvovel.discharge.ui.measurements.MeasurementActivity;
import ch.dorvovel.discharge.ui.process.DischargeProcessingActivity;

import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.util.Date;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LevelPickingActivity extends DrawerActivity implements FloatingActionMenu.OnMenuToggleListener {

    @BindDimen(R.dimen.fab_elevation)
    float fabElevation;
    @BindDimen(R.dimen.bottom_panel_title_height)
    float bottomPanelTitleHeight;
    @BindView(R.id.fab_delete)
    FloatingActionButton fabDelete;
    @BindView(R.id.fab_process)
    FloatingActionButton fabProcess;
    @BindView(R.id.fab_upload)
    FloatingActionButton fabUpload;
    @BindView(R.id.fab_menu)
    FloatingActionMenu fam;
    @BindView(R.id.layout_main)
    FrameLayout mainLayout;
    @BindView(R.id.loading)
    TextView loading;

    /**
     * Full height of the menu in pixels, read once after the first layout pass; until then it is
     * 0, so the room-above check treats the menu as having no height.
     */
    private int fabMenuHeight;
    /**
     * True only while the menu has been closed just to change its open direction; onMenuToggle
     * reopens the menu and clears the flag.
     */
    boolean fabMenuHidden;
    /**
     * Wanted open direction, OPEN_UP or OPEN_DOWN, last chosen by onBottomPanelSlide from the
     * panel position.
     */
    private int fabMenuState;
    private DischargeMeasurement measurement;
    private LevelPickingFragment pickingFragment;
    /**
     * Fragment without a view that carries out the upload in uploadMeasurement.
     */
    private MeasurementDetailFragment sendFragment;

    /** Open directions of the menu, as in the clans fab attribute menu_openDirection. */
    private static final int OPEN_UP = 0, OPEN_DOWN = 1;

    /**
     * Reads, and sets when value is not null, a private int of the menu: clans fab 1.6.4 has no
     * API for the open direction or the button spacing.
     */
    private int famField(String name, Integer value) {
        try {
            java.lang.reflect.Field field = FloatingActionMenu.class.getDeclaredField(name);
            field.setAccessible(true);
            if (value != null) {
                field.setInt(fam, value);
                // A layout pass is requested so that a new direction or spacing is applied to the
                // already placed buttons.
                fam.requestLayout();
            }
            // The value is read back after any write, so a setter call also returns the stored
            // value.
            return field.getInt(fam);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Confirms the dialog choice: level and estimated discharge are cleared so the measurement
     * reaches DischargeProcessingActivity with neither value set.
     */
    private void startDisplacementProcessing(DialogInterface dialog, int which) {
        measurement.setLevel(null);
        measurement.setEstimatedDischarge(null);
        startActivity(new Intent(this, DischargeProcessingActivity.class));
    }

    /**
     * Called by the picking fragment, where hasLevel is whether water surfaces were found. On a
     * load error or with no surfaces, the level is cleared and processVideo runs, which normally
     * shows the displacement dialog because the fragment is not ready. Otherwise a missing level
     * starts at 0. In both cases the current level is posted so that the sticky subscribers, this
     * activity included, see it.
     */
    private void handleLevelReady(boolean ready, boolean hasLevel) {
        loading.setVisibility(View.GONE);
        if (!ready || !hasLevel) {
            measurement.setLevel(null);
            processVideo();
        } else if (measurement.getLevel() == null) {
            measurement.setLevel(0f);
        }
        EventBus.getDefault().post(new WaterLevelEvent(measurement.getLevel()));
    }

    private void onDeleteConfirmed(DialogInterface dialog, int which) {
        Toast.makeText(this, getString(R.string.msg_measurement_deleted, measurement.toString()), Toast.LENGTH_LONG).show();
        // Files are removed before the record, and the current measurement is cleared before the
        // list screen opens through the action intent.
        measurement.deleteFiles();
        measurement.delete();
        App.setCurrentMeasurement(null);
        startActivity(new Intent("ch.dorvovel.discharge.MEASUREMENTS"));
    }

    private void updateUploadIcon() {
        // Status 0, 1, 2 and -1 select the upload, pending, done and error icons; any other value
        // leaves the current icon in place.
        switch(measurement.getSyncStatus()) {
        case 0:
            fabUpload.setImageResource(R.drawable.ic_cloud_upload_white_24dp);
            break;
        case 1:
            fabUpload.setImageResource(R.drawable.ic_cloud_pending_white_24dp);
            break;
        case 2:
            fabUpload.setImageResource(R.drawable.ic_cloud_done_white_24dp);
            break;
        case -1:
            fabUpload.setImageResource(R.drawable.ic_cloud_error_white_24dp);
            break;
        default:
            return;
        }
    }

    private void measureFabMenuHeight() {
        // Runs from fam.post in onCreate, after the menu has been laid out, so getHeight is no
        // longer 0.
        this.fabMenuHeight = this.fam.getHeight();
    }

    @Override
    public final void onMenuToggle(boolean open) {
        // A close while fabMenuHidden is set was started by onBottomPanelSlide, so the stored
        // direction is applied here and the menu reopens with animation, which looks like a flip
        // rather than a close.
        if (!open && this.fabMenuHidden) {
            famField("mOpenDirection", this.fabMenuState);
            this.fam.open(true);
            this.fabMenuHidden = false;
        }
    }

    @OnClick(R.id.fab_delete)
    public void deleteMeasurement() {
        // Only the positive button deletes; cancel passes a null listener and just dismisses the
        // dialog.
        new AlertDialog.Builder(this).setMessage(R.string.msg_measurement_delete_message)
                .setIcon(R.drawable.ic_delete_black_36dp)
                .setTitle(R.string.level_menu_delete)
                .setPositiveButton(R.string.delete, (dialog, which) -> onDeleteConfirmed(dialog, which))
                .setNegativeButton(R.string.cancel, null).show();
    }

    @Override
    public void onBackPressed() {
        BottomPanelFragment bottomPanel = (BottomPanelFragment) getSupportFragmentManager().findFragmentByTag("BottomPanelFragment");
        DischargeCurveFragment dischargeCurveFragment = (DischargeCurveFragment) getSupportFragmentManager().findFragmentByTag("DischargeCurveFragment");
        // With either tagged fragment missing, back keeps its default behaviour; it only steps the
        // panel from EXPANDED to ANCHORED while the chart is shown.
        if (bottomPanel == null || dischargeCurveFragment == null) {
            super.onBackPressed();
        } else if (dischargeCurveFragment.isChartVisible() && bottomPanel.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED) {
            bottomPanel.setPanelState(SlidingUpPanelLayout.PanelState.ANCHORED);
        } else {
            super.onBackPressed();
        }
    }

    @Subscribe(sticky = true)
    public void onBottomPanelSlide(PanelTopEvent event) {
        float roomAbove;
        // The menu bottom sits half a button plus elevation below the panel top. Example: panelTop
        // 1000, menu height 400, button size 56, elevation 6 gives 1000-400+28+6 = 634.
        // headerOffsetY only wins when panelTop is below bottomPanelTitleHeight, which pins the
        // menu as if the panel top stayed at the title height.
        float fabOffsetY = (event.getPanelTop() - fam.getHeight()) + (getResources().getDimension(R.dimen.fab_size_normal) / 2f) + fabElevation;
        float headerOffsetY = fabOffsetY - event.getPanelTop() + bottomPanelTitleHeight;
        fam.setY(Math.max(fabOffsetY, headerOffsetY));
        // Open the menu downwards when there is not enough room above the panel
        roomAbove = (event.getPanelTop() - fabMenuHeight) + (getResources().getDimension(R.dimen.fab_size_normal) / 2f);
        // Example: panelTop 300, fabMenuHeight 400, half button 28 gives 300-400+28 = -72, so the
        // menu opens down.
        if (roomAbove < 0) {
            this.fabMenuState = OPEN_DOWN;
        } else {
            this.fabMenuState = OPEN_UP;
        }
        // If the menu is closed the new direction is applied at once. Otherwise the menu is closed
        // once, and onMenuToggle applies the direction later.
        if (famField("mOpenDirection", null) != this.fabMenuState) {
            if (!fam.isOpened()) {
                famField("mOpenDirection", this.fabMenuState);
            } else if (!this.fabMenuHidden && famField("mOpenDirection", null) != this.fabMenuState) {
                // The flag is set before close so that the toggle listener, when called for this
                // close, recognises it and reopens the menu in the new direction.
                this.fabMenuHidden = true;
                fam.close(false);
            }
        }
    }

    /**
     * Fragments are created only if any tagged one is missing; after recreation the fragment
     * manager restores them by tag, and the restored picking fragment gets the ready listener.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_level_picking);
        // A current measurement must be set before this screen starts, because its site is read at
        // once.
        measurement = App.getCurrentMeasurement();
        getSupportActionBar().setTitle(measurement.getSite().getName());
        getSupportActionBar().setSubtitle(measurement.toString());
        pickingFragment = (LevelPickingFragment) getSupportFragmentManager().findFragmentByTag("LevelPickingFragment");
        BottomPanelFragment bottomPanelFragment = (BottomPanelFragment) getSupportFragmentManager().findFragmentByTag("BottomPanelFragment");
        LevelPickingInfoFragment infoFragment = (LevelPickingInfoFragment) getSupportFragmentManager().findFragmentByTag("LevelPickingInfoFragment");
        DischargeCurveFragment dischargeFragment = (DischargeCurveFragment) getSupportFragmentManager().findFragmentByTag("DischargeCurveFragment");
        if (pickingFragment == null || bottomPanelFragment == null || infoFragment == null || dischargeFragment == null) {
            pickingFragment = new LevelPickingFragment();
            bottomPanelFragment = BottomPanelFragment.newInstance(getString(R.string.level_info_heading));
            infoFragment = new LevelPickingInfoFragment();
            dischargeFragment = new DischargeCurveFragment();
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, bottomPanelFragment, "BottomPanelFragment")
                    .add(R.id.main_content, pickingFragment, "LevelPickingFragment")
                    .add(R.id.panel_header, infoFragment, "LevelPickingInfoFragment")
                    .add(R.id.panel_content, dischargeFragment, "DischargeCurveFragment").commit();
        }
        // Set on both paths, because the listener is a plain field and is not kept by a fragment
        // restored by the fragment manager.
        pickingFragment.setReadyListener((ready, hasLevel) -> handleLevelReady(ready, hasLevel));
        // View fields such as fam stay null until this bind, so every menu call below must come
        // after it.
        ButterKnife.bind(this);
        sendFragment = (MeasurementDetailFragment) getSupportFragmentManager().findFragmentByTag("SendDischargeFragment");
        if (sendFragment == null) {
            sendFragment = new MeasurementDetailFragment();
            // Added with no container, so it has no place in the layout.
            getSupportFragmentManager().beginTransaction().add(sendFragment, "SendDischargeFragment").commit();
        }
        this.fam.setOnMenuToggleListener(this);
        // Values are in pixels: at density 3, an elevation of 4 becomes 12 px and the button
        // spacing of 6 becomes 18 px.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            float density = getResources().getDisplayMetrics().density;
            this.fam.setElevation((int) (4.0f * density));
            famField("mButtonSpacing", (int) (6.0f * density));
            this.fabDelete.setElevation((int) (4.0f * density));
            this.fabProcess.setElevation((int) (4.0f * density));
            this.fabUpload.setElevation((int) (4.0f * density));
        }
        this.fam.post(() -> measureFabMenuHeight());
        // Menu icon shrinks, then grows back with an overshoot when the menu is toggled
        AnimatorSet set = new AnimatorSet();
        ObjectAnimator scaleOutX = ObjectAnimator.ofFloat(this.fam.getMenuIconView(), "scaleX", new float[]{1.0f, 0.2f});
        ObjectAnimator scaleOutY = ObjectAnimator.ofFloat(this.fam.getMenuIconView(), "scaleY", new float[]{1.0f, 0.2f});
        ObjectAnimator scaleInX = ObjectAnimator.ofFloat(this.fam.getMenuIconView(), "scaleX", new float[]{0.2f, 1.0f});
        ObjectAnimator scaleInY = ObjectAnimator.ofFloat(this.fam.getMenuIconView(), "scaleY", new float[]{0.2f, 1.0f});
        scaleOutX.setDuration(50);
        scaleOutY.setDuration(50);
        scaleInX.setDuration(150);
        scaleInY.setDuration(150);
        scaleInX.addListener(new FabIconAnimatorListener(this));
        set.play(scaleOutX).with(scaleOutY);
        // The grow pair starts when the shrink ends, so a toggle takes 50 + 150 = 200 ms, and the
        // 2.0 overshoot takes the icon past full size before it settles.
        set.play(scaleInX).with(scaleInY).after(scaleOutX);
        set.setInterpolator(new OvershootInterpolator(2.0f));
        this.fam.setIconToggleAnimatorSet(set);
        DischargeCurve curve = measurement.getSite().getDischargeCurve();
        // Upload is hidden without a valid curve, because uploadMeasurement estimates discharge
        // from this curve.
        if (curve == null || !curve.isValid()) {
            this.fabUpload.setVisibility(View.GONE);
        }
        updateUploadIcon();
    }

    @Subscribe
    public void onDischargeChanged(DischargeEvent event) {
        // Only kept in memory; it is saved later by processVideo or uploadMeasurement.
        measurement.setEstimatedDischarge(event.getDischarge());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMeasurementStatusChanged(MeasurementStatusEvent event) {
        // Only events for this measurement count. Loading replaces the object, so the level read
        // first is written back and an unsaved picked level is kept.
        if (measurement.getId().equals(event.getMeasurementId())) {
            Float level = measurement.getLevel();
            measurement = Measurement.load(DischargeMeasurement.class, event.getMeasurementId());
            measurement.setLevel(level);
            updateUploadIcon();
        }
    }

    @Subscribe(sticky = true)
    public void onWaterLevelChanged(WaterLevelEvent event) {
        if (!android.support.util.DischargeUtils.objectsEqual(measurement.getLevel(), event.getWaterLevel())) {
            // A null level is stored as 0. Any change while the status is not 0 resets the sync
            // statuses and the icon, so a changed level shows as not uploaded.
            measurement.setLevel(event.getWaterLevel() != null ? event.getWaterLevel() : 0f);
            if (measurement.getSyncStatus() != 0) {
                measurement.resetSyncStatuses();
                updateUploadIcon();
            }
        }
    }

    @OnClick(R.id.fab_process)
    public void processVideo() {
        // When ready, the line geometry is saved. A level above 0 goes on to discharge processing,
        // while a level of 0 or less is stored as zero flow (velocity and discharge 0, processed
        // now) and opens MeasurementActivity directly. Example: a level of 0.0 saves twice and
        // opens MeasurementActivity.
        if (this.pickingFragment.isReady()) {
            measurement.setEstimatedDischarge(null);
            measurement.setLevelGeometry(this.pickingFragment.imageView.getLineCoordinates());
            measurement.save();
            android.support.util.DischargeUtils.logEvent(this, "level_set");
            if (measurement.getLevel() > 0.0f) {
                Toast.makeText(this, R.string.msg_level_saved, Toast.LENGTH_LONG).show();
                startActivity(new Intent(this, DischargeProcessingActivity.class));
                return;
            }
            measurement.setVelocity(0f);
            measurement.setDischarge(0f);
            measurement.setProcessedDate(new Date());
            measurement.save();
            startActivity(new Intent(this, MeasurementActivity.class));
            return;
        }
        // When not ready, the dialog offers displacement processing, which clears the level and
        // discharge first.
        AlertDialog dlg = new AlertDialog.Builder(this).setIcon(R.drawable.ic_displacement_black_24dp).setTitle(R.string.msg_site_title)
                .setPositiveButton(R.string.action_process_displacement, (dialog, which) -> startDisplacementProcessing(dialog, which))
                .setNegativeButton(R.string.action_cancel, null).create();
        dlg.setMessage(new StringBuilder().append(getString(R.string.msg_level_picking_not_working))
                .append("\n\n").append(getString(R.string.msg_site_processing_options)).toString());
        dlg.show();
    }

    @OnClick(R.id.fab_upload)
    public void uploadMeasurement(FloatingActionButton fab) {
        // The curve is valid here because the button is hidden otherwise. Estimate, processed date
        // and geometry are saved before the measurement is handed to sendFragment.
        Float discharge = measurement.getSite().getDischargeCurve().estimateDischarge(measurement.getLevel());
        measurement.setProcessedDate(new Date());
        measurement.setEstimatedDischarge(discharge);
        measurement.setLevelGeometry(pickingFragment.imageView.getLineCoordinates());
        measurement.save();
        android.support.util.DischargeUtils.logEvent(this, "level_set");
        sendFragment.upload(measurement);
    }
}
