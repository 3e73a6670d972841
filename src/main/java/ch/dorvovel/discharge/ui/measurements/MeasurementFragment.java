/*
 * Shows the current measurement's characteristic frame in a zoomable MeasurementFrameView, using
 * Picasso and OkHttp decoders, with a placeholder when there is no frame. The viewer's zoom and
 * position state is saved in the instance bundle and restored when the view is recreated. For
 * cloud measurements the fragment also requests the record from the API and hands the reply to
 * MeasurementImageCallback.
 */
package ch.dorvovel.discharge.ui.measurements;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import ch.dorvovel.discharge.App;
import ch.dorvovel.discharge.R;
import ch.dorvovel.discharge.model.DischargeMeasurement;
import ch.dorvovel.discharge.network.ApiClient;
import ch.dorvovel.discharge.util.PicassoImageDecoder;
import ch.dorvovel.discharge.util.OkHttpRegionDecoder;

import retrofit2.Call;

public class MeasurementFragment extends android.support.v4.app.Fragment implements android.arch.lifecycle.LifecycleOwner {
    DischargeMeasurement measurement;
    @BindView(R.id.frame_view) MeasurementFrameView imageView;
    @BindView(R.id.no_image) ViewGroup noImage;

    private Unbinder unbinder;

    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup container, Bundle state) {
        View view = layoutInflater.inflate(R.layout.fragment_measurement, container, false);
        unbinder = ButterKnife.bind(this, view);
        // The saved viewer state is restored only when the bundle holds it under the key written
        // in onSaveInstanceState.
        com.davemorrissey.labs.subscaleview.ImageViewState imageViewState = state != null && state.containsKey("BUNDLE_IMAGE_VIEW_STATE") ? (com.davemorrissey.labs.subscaleview.ImageViewState)state.getSerializable("BUNDLE_IMAGE_VIEW_STATE") : null;
        // Each decoder kind gets both a class and a factory; the factories build decoders through
        // their constructors.
        imageView.setBitmapDecoderClass(PicassoImageDecoder.class);
        imageView.setBitmapDecoderFactory(PicassoImageDecoder::new);
        imageView.setRegionDecoderClass(OkHttpRegionDecoder.class);
        imageView.setRegionDecoderFactory(OkHttpRegionDecoder::new);
        imageView.setOnImageEventListener(new ImageLoadListener(this));

        measurement = App.getCurrentMeasurement();
        // Without a frame, the placeholder stays visible for local measurements.
        if (measurement.getCharacteristicFrame() != null) {
            imageView.setImage(measurement.getCharacteristicFrame(), imageViewState);
            imageView.setMeasurement(measurement);
            noImage.setVisibility(View.GONE);
        }
        // Cloud measurements hide the placeholder at once and request the measurement from the
        // API, whose reply goes to MeasurementImageCallback.
        if (measurement.isCloudMeasurement()) {
            noImage.setVisibility(View.GONE);
            Call call = ApiClient.getInstance().getApiService().getMeasurement(measurement.getSite().getRemoteId(), measurement.getRemoteId());
            call.enqueue(new MeasurementImageCallback(this));
        }
        return view;
    }

    @Override
    public final void onCreate(Bundle state) {
        super.onCreate(state);
    }

    @Override
    public final void onSaveInstanceState(Bundle state) {
        // imageView is bound only while the view exists, and getState is null until an image is
        // ready, so both are checked before saving.
        if (getView() != null && imageView.getState() != null) {
            state.putSerializable("BUNDLE_IMAGE_VIEW_STATE", imageView.getState());
        }
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        // Clears the bound fields so the fragment keeps no views after they are destroyed.
        unbinder.unbind();
    }
}
