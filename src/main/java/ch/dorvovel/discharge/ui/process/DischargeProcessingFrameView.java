package ch.dorvovel.discharge.ui.process;

import android.content.Context;
import android.util.AttributeSet;

import ch.dorvovel.discharge.event.ImageViewReadyEvent;

import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;

import org.greenrobot.eventbus.EventBus;

/**
 * Once set up, it posts ImageViewReadyEvent, which makes the activity register as a status listener and
 * start processing.
 */
public class DischargeProcessingFrameView extends SubsamplingScaleImageView {
    public DischargeProcessingFrameView(Context context) {
        this(context, null);
    }

    public DischargeProcessingFrameView(Context context, AttributeSet attr) {
        super(context, attr);
    }

    @Override
    protected final void onReady() {
        super.onReady();
        // The argument is ten times the value returned by getScale().
        setMaxScale(getScale() * 10.0f);
        EventBus.getDefault().post(new ImageViewReadyEvent());
    }
}
