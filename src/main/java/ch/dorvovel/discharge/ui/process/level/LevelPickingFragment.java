package ch.dorvovel.discharge.ui.process.level;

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
import ch.dorvovel.dischargeprocessing.DischargeProcessing;

/**
 * Shows the measurement's characteristic frame for picking the level and reports readiness through
 * OnReadyListener.
 */
public class LevelPickingFragment extends Fragment implements com.c.a.a.d_2.f {

    @BindView
    LevelPickingFrameView imageView;

    private boolean imageReady = false;
    private Unbinder unbinder;
    private OnReadyListener readyListener;

    public interface OnReadyListener {
        void onReady(boolean ready, boolean hasLevel);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        com.c.a.a.b_2 state = null;
        View v = inflater.inflate(R.layout.fragment_level_picking, container, false);
        this.unbinder = ButterKnife.bind(this, v);
        // Restores the picking view state saved in d, if present.
        if (savedInstanceState != null && savedInstanceState.containsKey("BUNDLE_IMAGE_VIEW_STATE")) {
            state = (com.c.a.a.b_2) savedInstanceState.getSerializable("BUNDLE_IMAGE_VIEW_STATE");
        }
        // Without a frame nothing is loaded and no callbacks are registered, so the ready listener
        // is never called.
        com.c.a.a.a_2 frame = App.getCurrentMeasurement().getCharacteristicFrame();
        if (frame != null) {
            this.imageView.loadFrame(frame, state);
            this.imageView.setDensity(5.0f);
            this.imageView.setTranslation(2.5f);
            this.imageView.setStepSize(2);
            this.imageView.a(this);
        }
        return v;
    }

    public final void setReadyListener(OnReadyListener listener) {
        this.readyListener = listener;
    }

    @Override
    public final void ab() {
        if (this.readyListener != null) {
            this.readyListener.onReady(false, false);
        }
    }

    @Override
    public final void b() {
        if (this.readyListener != null) {
            this.readyListener.onReady(false, false);
        }
    }

    public final boolean isReady() {
        return this.imageReady;
    }

    @Override
    public final void d(Bundle outState) {
        // Saves the view state only when v() and imageView.j() are both non-null.
        if (!(v() == null || this.imageView.j() == null)) {
            outState.putSerializable("BUNDLE_IMAGE_VIEW_STATE", this.imageView.j());
        }
    }

    @Override
    public final void e() {
        if (this.readyListener != null) {
            this.readyListener.onReady(false, false);
        }
    }

    @Override
    public final void f_() {
        if (App.getCurrentMeasurement().initProcessing()) {
            this.imageView.setWaterSurfaceMap(DischargeProcessing.getInstance().getWaterSurfaceMap());
            this.imageReady = this.imageView.c();
        }
        if (this.readyListener != null) {
            this.readyListener.onReady(true, this.imageReady);
        }
    }

    @Override
    public final void h() {
        super.h();
        this.unbinder.unbind();
        DischargeProcessing.release();
    }
}
