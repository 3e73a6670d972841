/*
 * Shows the measurement's characteristic frame in a MarkersPickingFrameView and passes marker
 * selection from the activity down to it. The view's zoom and centre survive recreation through
 * the saved instance state.
 */
package ch.dorvovel.discharge.ui.process.markers;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import ch.dorvovel.discharge.App;
import ch.dorvovel.discharge.R;

import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.ImageViewState;

/**
 * Hosts the frame view. The saved view state lives under "BUNDLE_IMAGE_VIEW_STATE", and the key
 * must match in onCreateView and onSaveInstanceState().
 */
public class MarkersPickingFragment extends Fragment {

    @BindView(R.id.frame_view)
    MarkersPickingFrameView imageView;

    private Unbinder unbinder;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_markers_picking, container, false);
        unbinder = ButterKnife.bind(this, view);

        ImageViewState restoredState;

        // Without a saved state, null lets the view pick its own starting scale and centre.
        if (savedInstanceState != null && savedInstanceState.containsKey("BUNDLE_IMAGE_VIEW_STATE"))
            restoredState = (ImageViewState) savedInstanceState.getSerializable("BUNDLE_IMAGE_VIEW_STATE");
        else
            restoredState = null;

        ImageSource image = App.getCurrentMeasurement().getCharacteristicFrame();

        // With no frame image the view stays empty and receives no markers.
        if (image != null) {
            imageView.setImage(image, restoredState);
            // User pan and zoom are off; the view's own touch handling moves markers instead of
            // the image.
            imageView.setPanEnabled(false);
            imageView.setZoomEnabled(false);
            // The view keeps this array and edits it in place from here on.
            imageView.setMarkers(App.getCurrentMeasurement().getMarkersCoordinates());
        }

        return view;
    }

    /**
     * Valid only while bound, because imageView is null after onDestroyView() unbinds.
     */
    public final void selectMarker(int stepNumber) {
        imageView.selectMarker(stepNumber);
    }

    @Override
    public final void onSaveInstanceState(Bundle savedBundle) {
        // Nothing is written unless both getView() and imageView.getState() are non-null.
        if (getView() != null && imageView.getState() != null) {
            savedBundle.putSerializable("BUNDLE_IMAGE_VIEW_STATE", imageView.getState());
        }
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }
}
