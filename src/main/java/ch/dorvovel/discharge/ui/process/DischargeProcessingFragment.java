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

import com.c.a.a.a_2;
import com.c.a.a.b_2;

/**
 * Shows the current measurement's characteristic frame in DischargeProcessingFrameView.
 */
public class DischargeProcessingFragment extends Fragment {

    @BindView(R.id.frame_view)
    DischargeProcessingFrameView imageView;

    private Unbinder unbinder;



    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View fragmentView = inflater.inflate(R.layout.fragment_discharge_processing, container, false);
        unbinder = ButterKnife.bind(this, fragmentView);

        b_2 viewState = null;
        // Earlier view state is used only when the bundle holds the key. Otherwise viewState stays
        // null.
        if (savedInstanceState != null && savedInstanceState.containsKey("BUNDLE_IMAGE_VIEW_STATE"))
            viewState = (b_2) savedInstanceState.getSerializable("BUNDLE_IMAGE_VIEW_STATE");

        a_2 frame = App.getCurrentMeasurement().getCharacteristicFrame();
        // Without a characteristic frame, the view is left as inflated.
        if (frame != null) imageView.a(frame, viewState);

        return fragmentView;
    }


    @Override
    public final void d(Bundle outState) {
        // Saved under the same key that onCreateView reads back.
        if (v() != null && imageView.j() != null)
            outState.putSerializable("BUNDLE_IMAGE_VIEW_STATE", imageView.j());
    }

    @Override
    public final void h() {
        super.h();
        // Clears the bound frame view once the fragment's view is gone.
        unbinder.unbind();
    }
}
