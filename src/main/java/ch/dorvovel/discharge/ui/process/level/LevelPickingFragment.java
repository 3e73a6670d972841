/*
 * Shows the measurement's characteristic frame in a zoomable LevelPickingFrameView and reports to
 * one listener whether level picking can go on. When the image is ready, it starts processing for
 * the current measurement and gives the water surface map to the view; ready then means the view
 * found surfaces. Each load error reports (false, false). The zoom and pan state survives
 * recreation through the saved bundle, and the processing instance is released along with the
 * view.
 */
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

import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;

public class LevelPickingFragment extends Fragment implements SubsamplingScaleImageView.OnImageEventListener {

    @BindView(R.id.frame_view)
    LevelPickingFrameView imageView;

    /**
     * Becomes true only in onReady, when surfaces were found; load errors leave it unchanged.
     */
    private boolean imageReady = false;
    private Unbinder unbinder;
    /**
     * A single listener, replaced by each setReadyListener call; while it is null, events are
     * dropped.
     */
    private OnReadyListener readyListener;

    public interface OnReadyListener {
        void onReady(boolean ready, boolean hasLevel);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        com.davemorrissey.labs.subscaleview.ImageViewState state = null;
        View v = inflater.inflate(R.layout.fragment_level_picking, container, false);
        this.unbinder = ButterKnife.bind(this, v);
        // Restores the picking view state saved in onSaveInstanceState, if present.
        if (savedInstanceState != null && savedInstanceState.containsKey("BUNDLE_IMAGE_VIEW_STATE")) {
            state = (com.davemorrissey.labs.subscaleview.ImageViewState) savedInstanceState.getSerializable("BUNDLE_IMAGE_VIEW_STATE");
        }
        // Without a frame no image is set and no image listener is registered, so the ready
        // listener is never called and isReady stays false.
        com.davemorrissey.labs.subscaleview.ImageSource frame = App.getCurrentMeasurement().getCharacteristicFrame();
        if (frame != null) {
            this.imageView.setImage(frame, state);
            // Zoom is capped at 5x, and a double tap zooms to 2.5x centred on the tap point.
            this.imageView.setMaxScale(5.0f);
            this.imageView.setDoubleTapZoomScale(2.5f);
            this.imageView.setDoubleTapZoomStyle(SubsamplingScaleImageView.ZOOM_FOCUS_CENTER);
            this.imageView.setOnImageEventListener(this);
        }
        return v;
    }

    public final void setReadyListener(OnReadyListener listener) {
        this.readyListener = listener;
    }

    @Override
    public final void onPreviewLoadError(Exception e) {
        if (this.readyListener != null) {
            this.readyListener.onReady(false, false);
        }
    }

    @Override
    public final void onImageLoadError(Exception e) {
        if (this.readyListener != null) {
            this.readyListener.onReady(false, false);
        }
    }

    public final boolean isReady() {
        return this.imageReady;
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        // Saves the view state only when getView() and imageView.getState() are both non-null.
        if (!(getView() == null || this.imageView.getState() == null)) {
            outState.putSerializable("BUNDLE_IMAGE_VIEW_STATE", this.imageView.getState());
        }
    }

    @Override
    public final void onTileLoadError(Exception e) {
        if (this.readyListener != null) {
            this.readyListener.onReady(false, false);
        }
    }

    @Override
    public final void onReady() {
        // If initProcessing returns false, imageReady keeps its earlier value and the listener
        // still gets ready = true.
        if (App.getCurrentMeasurement().initProcessing()) {
            this.imageView.setWaterSurfaceMap(DischargeProcessing.getInstance().getWaterSurfaceMap());
            this.imageReady = this.imageView.hasSurfaces();
        }
        if (this.readyListener != null) {
            this.readyListener.onReady(true, this.imageReady);
        }
    }

    @Override
    public final void onImageLoaded() {
    }

    @Override
    public final void onPreviewReleased() {
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        this.unbinder.unbind();
        // The processing instance is released together with the view, after the bindings are
        // cleared.
        DischargeProcessing.release();
    }
}
