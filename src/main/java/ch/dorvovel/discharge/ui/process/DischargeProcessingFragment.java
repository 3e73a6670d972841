/*
 * Shows the current measurement's characteristic frame in a DischargeProcessingFrameView and keeps
 * its zoom and pan across recreation. onCreateView restores an ImageViewState saved under
 * BUNDLE_IMAGE_VIEW_STATE, onSaveInstanceState writes the current state back, and onDestroyView
 * releases the ButterKnife bindings.
 */
package ch.dorvovel.discharge.ui.process;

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

public class DischargeProcessingFragment extends Fragment {

    @BindView(R.id.frame_view)
    DischargeProcessingFrameView imageView;

    private Unbinder unbinder;



    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View fragmentView = inflater.inflate(R.layout.fragment_discharge_processing, container, false);
        unbinder = ButterKnife.bind(this, fragmentView);

        ImageViewState viewState = null;
        // On first creation the bundle is null, so the image opens with a null state.
        if (savedInstanceState != null && savedInstanceState.containsKey("BUNDLE_IMAGE_VIEW_STATE"))
            viewState = (ImageViewState) savedInstanceState.getSerializable("BUNDLE_IMAGE_VIEW_STATE");

        ImageSource frame = App.getCurrentMeasurement().getCharacteristicFrame();
        // Without a characteristic frame the view gets no image.
        if (frame != null) imageView.setImage(frame, viewState);

        return fragmentView;
    }


    @Override
    public final void onSaveInstanceState(Bundle outState) {
        // Without a view, imageView is not read, and a null state is not stored.
        if (getView() != null && imageView.getState() != null)
            outState.putSerializable("BUNDLE_IMAGE_VIEW_STATE", imageView.getState());
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }
}
