/*
 * Shows the x, y and radius of the selected marker as whole pixel values in three text fields.
 * They refresh from every MarkersCoordinatesEvent received while the fragment is started, and the
 * activity sets which marker is shown.
 */
package ch.dorvovel.discharge.ui.process.markers;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import ch.dorvovel.discharge.R;
import ch.dorvovel.discharge.event.MarkersCoordinatesEvent;

public class MarkersPickingInfoFragment extends Fragment {

    @BindView(R.id.marker_horizontal)
    EditText markerHorizontal;

    @BindView(R.id.marker_vertical)
    EditText markerVertical;

    @BindView(R.id.marker_radius)
    EditText markerRadius;


    /**
     * 1-based marker number, so each read subtracts 1; with 2 selected, the fields read indices 5,
     * 1 and 9.
     */
    private int selectedMarker = 1;
    private float[] markerValues;


    private Unbinder unbinder;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_markers_picking_info, container, false);
        unbinder = ButterKnife.bind(this, rootView);
        return rootView;
    }

    /**
     * Only stores the number; the texts change on the next coordinates event.
     */
    public final void setSelectedMarker(int selectedMarker) {
        this.selectedMarker = selectedMarker;
    }

    @Override
    public final void onStart() {
        super.onStart();
        // Registering a sticky subscriber here delivers the last sticky coordinates at once.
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
        unbinder.unbind();
    }

    /**
     * %.0f rounds to a whole number, so 123.6 shows as 124 px.
     */
    @Subscribe(sticky = true)
    public void onMarkersMoved(MarkersCoordinatesEvent event) {

        markerValues = event.getMarkersCoordinates();

        markerHorizontal.setText(String.format(Locale.getDefault(), "%.0f px", markerValues[selectedMarker + 4 - 1]));
        markerVertical.setText(String.format(Locale.getDefault(), "%.0f px", markerValues[selectedMarker + 0 - 1]));
        markerRadius.setText(String.format(Locale.getDefault(), "%.0f px", markerValues[selectedMarker + 8 - 1]));
    }
}
