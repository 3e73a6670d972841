/*
 * Assigns the fragment's frame_view to imageView and fails with an exception when the id is
 * missing or has another type; unbind() sets the field to null again and throws if it is called a
 * second time.
 */
package ch.dorvovel.discharge.ui.process;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import ch.dorvovel.discharge.R;

public class DischargeProcessingFragment_ViewBinding implements Unbinder {
    private DischargeProcessingFragment target;

    public DischargeProcessingFragment_ViewBinding(DischargeProcessingFragment target, View source) {
        this.target = target;

        target.imageView = Utils.findRequiredViewAsType(source, R.id.frame_view, "field 'imageView'", DischargeProcessingFrameView.class);
    }

    @Override
    public void unbind() {
        DischargeProcessingFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.imageView = null;
    }
}
