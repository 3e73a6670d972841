/*
 * Floating action button that switches its cloud icon when a MeasurementStatusEvent for its target
 * id arrives. It listens on the default EventBus only while attached to a window. Events are
 * delivered on the main thread, so the image can be changed directly.
 */
package ch.dorvovel.discharge.ui.helpers;

import android.content.Context;
import android.support.design.widget.FloatingActionButton;
import android.util.AttributeSet;

import ch.dorvovel.discharge.R;
import ch.dorvovel.discharge.event.MeasurementStatusEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Floating action button with a different cloud icon depending on the sync status
 */
public class SyncFloatingActionButton extends FloatingActionButton {
    /**
     * Null until setTargetId is called; while it is null, every status event is ignored.
     */
    private Long targetId;

    public SyncFloatingActionButton(Context context) {
        super(context);
    }

    public SyncFloatingActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SyncFloatingActionButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public final void setTargetId(Long targetId) {
        this.targetId = targetId;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void changeStatus(MeasurementStatusEvent event) {
        // equals compares the id values, which matters because the boxed Long would be compared by
        // identity with ==.
        if (targetId == null || !targetId.equals(event.getId())) {
            return;
        }

        // change button image depending on status
        switch (event.getStatus()) {
            case 0:
                setImageResource(R.drawable.ic_cloud_upload_white_24dp);
                break;
            case 1:
                setImageResource(R.drawable.ic_cloud_pending_white_24dp);
                break;
            case 2:
                setImageResource(R.drawable.ic_cloud_done_white_24dp);
                break;
            case -1:
                setImageResource(R.drawable.ic_cloud_error_white_24dp);
                break;
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registering on attach and unregistering on detach means the bus delivers events only
        // while the button is in a window.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EventBus.getDefault().unregister(this);
    }
}
