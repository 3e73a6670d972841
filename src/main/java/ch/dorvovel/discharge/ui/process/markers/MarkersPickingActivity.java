/*
 * Walks the user through placing four markers on the measurement's frame image and then saves
 * them. A step counter drives three fragments: the frame view zooms to the current marker, the
 * info fragment shows that marker's values, and the bottom panel's title and state follow. Marker
 * arrays arrive through EventBus, and the last one received is written to the current measurement
 * on the final tap. Level picking starts after that save.
 */
package ch.dorvovel.discharge.ui.process.markers;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.FloatingActionButton;
import android.view.ViewGroup;
import android.widget.Toast;

import butterknife.BindDimen;
import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import ch.dorvovel.discharge.App;
import ch.dorvovel.discharge.R;
import ch.dorvovel.discharge.event.MarkerMovedEvent;
import ch.dorvovel.discharge.event.MarkersCoordinatesEvent;
import ch.dorvovel.discharge.event.PanelTopEvent;
import ch.dorvovel.discharge.model.DischargeMeasurement;
import ch.dorvovel.discharge.model.Measurement;
import ch.dorvovel.discharge.ui.helpers.BottomPanelFragment;
import ch.dorvovel.discharge.ui.helpers.DrawerActivity;
import ch.dorvovel.discharge.ui.process.level.LevelPickingActivity;

import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class MarkersPickingActivity extends DrawerActivity {

    @BindView(R.id.layout_main)
    ViewGroup mainLayout;

    @BindView(R.id.fab)
    FloatingActionButton fab;

    @BindView(R.id.app_bar)
    AppBarLayout appBar;

    @BindDimen(R.dimen.fab_size_normal)
    float fabSizeNormal;

    @BindDimen(R.dimen.fab_elevation)
    float fabElevation;

    @BindDimen(R.dimen.fab_margin)
    float fabMargin;


    /**
     * Current marker, 1 to 4, or 5 once all are placed and await confirmation. continuePicking and
     * onBackPressed each move it by one. It starts at 1 to match the marker the frame view selects
     * when ready.
     */
    private int step = 1;
    /**
     * Latest marker array (y, x and radius for four markers). This array is what the final tap
     * saves.
     */
    private float[] markerCoordinates;


    private MarkersPickingFragment pickingFragment;
    private MarkersPickingInfoFragment infoFragment;
    private BottomPanelFragment bottomPanel;

    /**
     * Advances one step per tap. Taps from steps 1 to 3 select the next marker. The tap that
     * reaches 5 zooms out to show all markers and hides the panel, and the tap after that saves.
     */
    @OnClick(R.id.fab)
    public void continuePicking(FloatingActionButton fab) {
        step++;

        if (step == 5) { // Done
            fab.setImageResource(R.drawable.ic_done_white_24dp);

            pickingFragment.selectMarker(0);

            bottomPanel.setPanelState(SlidingUpPanelLayout.PanelState.HIDDEN);

            return;
        }

        if (step == 6) { // Really done

            // Holding step at 5 means a later tap saves again and a back press returns to marker
            // 4.
            step = 5;

            // Every change is made before the single save() call, and status listeners are
            // notified only after it.
            DischargeMeasurement currentMeasurement = App.getCurrentMeasurement();
            currentMeasurement.clearProcessingResults();
            currentMeasurement.resetSyncStatuses();
            currentMeasurement.setMarkersCoordinates(markerCoordinates);
            currentMeasurement.save();

            currentMeasurement.notifyStatusChanged();

            android.support.util.DischargeUtils.logEvent(this, "markers_set");

            Toast.makeText(getApplicationContext(), R.string.msg_markers_saved, Toast.LENGTH_LONG).show();

            startActivity(new Intent(this, LevelPickingActivity.class));

            return;
        }

        // Steps 2 to 4 double as the marker id, so the frame view, info fragment and title all
        // follow the same number.
        pickingFragment.selectMarker(step);

        infoFragment.setSelectedMarker(step);

        bottomPanel.setTitle(getString(R.string.marker_title, step));
    }

    /**
     * Steps back one marker, and from step 1 falls through to the normal back behaviour. From 5 it
     * returns to marker 4 and undoes the confirmation-step changes.
     */
    @Override
    public void onBackPressed() {
        step--;

        if (step == 0) {
            super.onBackPressed();

            return;
        }

        pickingFragment.selectMarker(step);

        infoFragment.setSelectedMarker(step);

        bottomPanel.setTitle(getString(R.string.marker_title, step));

        // step is 4 here only when coming back from step 5, so the forward icon and the anchored
        // panel replace what continuePicking set.
        if (step == 4) {
            fab.setImageResource(R.drawable.ic_arrow_forward_white_24dp);
            bottomPanel.setPanelState(SlidingUpPanelLayout.PanelState.ANCHORED);
        }
    }

    /**
     * Keeps the FAB riding on the bottom panel's top edge while it slides, but never lower than
     * maxY near the layout's bottom. Sticky delivery gives the last panel position on
     * subscription. Example on Lollipop or later: panel top 1200, elevation 12, layout height
     * 1500, FAB 112 and margin 32 give yTranslate 1194 and maxY 1356, so the FAB sits at 1194.
     */
    @Subscribe(sticky = true)
    public void onBottomPanelSlide(PanelTopEvent event) {
        float yTranslate;
        float posY;
        float maxY;

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            yTranslate = event.getPanelTop() - fabSizeNormal / 2 - fabMargin * 2;
            maxY = mainLayout.getHeight() - fabSizeNormal - fabMargin * 4;

        } else {
            yTranslate = event.getPanelTop() - fabElevation / 2;
            maxY = mainLayout.getHeight() - fabSizeNormal - fabMargin;

        }

        posY = Math.min(yTranslate, maxY);

        fab.setY(posY);
    }

    /**
     * Fragments are looked up by tag first because the fragment manager restores them after
     * recreation. Only when one is missing are all three created and added.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_markers_picking);

        Measurement currentMeasurement = App.getCurrentMeasurement();

        getSupportActionBar().setTitle(currentMeasurement.getSite().getName());
        getSupportActionBar().setSubtitle(currentMeasurement.toString());

        pickingFragment = (MarkersPickingFragment) getSupportFragmentManager().findFragmentByTag("MarkersPickingFragment");
        bottomPanel = (BottomPanelFragment) getSupportFragmentManager().findFragmentByTag("BottomPanelFragment");
        infoFragment = (MarkersPickingInfoFragment) getSupportFragmentManager().findFragmentByTag("MarkersPickingInfoFragment");

        if (pickingFragment == null || bottomPanel == null || infoFragment == null) {

            pickingFragment = new MarkersPickingFragment();
            // The panel title starts with the current step, which is 1 in a new activity.
            bottomPanel = BottomPanelFragment.newInstance(getString(R.string.marker_title, step));
            infoFragment = new MarkersPickingInfoFragment();

            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.fragment_container, bottomPanel, "BottomPanelFragment")
                    .add(R.id.main_content, pickingFragment, "MarkersPickingFragment")
                    .add(R.id.panel_header, infoFragment, "MarkersPickingInfoFragment")
                    .commit();
        }

        // Binding runs after setContentView so the layout's views exist to be found.
        ButterKnife.bind(this);

        // The stored coordinates are published so subscribers start from the saved markers.
        markerCoordinates = App.getCurrentMeasurement().getMarkersCoordinates();
        EventBus.getDefault().post(new MarkersCoordinatesEvent(markerCoordinates));
    }

    /**
     * Collapses the bottom panel when the marker's reported screen y lies below the space the
     * panel leaves or within the app bar's height.
     */
    @Subscribe
    public void onMarkerMoved(MarkerMovedEvent event) {

        if (step > 4) return; // nothing to do in the final step

        if (event.getY() > bottomPanel.getPanelSpace() || event.getY() < appBar.getHeight()) {
            bottomPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        }
    }

    /**
     * Keeps the array reference from each event, so the frame view's later in-place edits to that
     * array are also what gets saved.
     */
    @Subscribe
    public void onMarkersChanged(MarkersCoordinatesEvent event) {
        markerCoordinates = event.getMarkersCoordinates();
    }
}
