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

import com.c.a.a.a_2;
import com.c.a.a.b_2;

/**
 * Hosts the frame view. The saved view state lives under "BUNDLE_IMAGE_VIEW_STATE", and the key
 * must match in onCreateView and d().
 */
public class MarkersPickingFragment extends Fragment {

    @BindView(R.id.frame_view)
    MarkersPickingFrameView imageView;

    private Unbinder unbinder;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_markers_picking, container, false);
        unbinder = ButterKnife.bind(this, view);

        b_2 restoredState;

        // If no saved key is present, the view receives null.
        if (savedInstanceState != null && savedInstanceState.containsKey("BUNDLE_IMAGE_VIEW_STATE"))
            restoredState = (b_2) savedInstanceState.getSerializable("BUNDLE_IMAGE_VIEW_STATE");
        else
            restoredState = null;

        a_2 image = App.getCurrentMeasurement().getCharacteristicFrame();

        // Without a characteristic frame the view is left unconfigured and no markers are set.
        if (image != null) {
            imageView.a(image, restoredState);
            imageView.b(false);
            imageView.a(false);
            imageView.setMarkers(App.getCurrentMeasurement().getMarkersCoordinates());
        }

        return view;
    }

    /**
     * Valid only while bound, because imageView is null after h() unbinds.
     */
    public final void selectMarker(int stepNumber) {
        imageView.selectMarker(stepNumber);
    }

    @Override
    public final void d(Bundle savedBundle) {
        // Nothing is written unless both v() and imageView.j() are non-null.
        if (v() != null && imageView.j() != null) {
            savedBundle.putSerializable("BUNDLE_IMAGE_VIEW_STATE", imageView.j());
        }
    }

    @Override
    public final void h() {
        super.h();
        unbinder.unbind();
    }
}
