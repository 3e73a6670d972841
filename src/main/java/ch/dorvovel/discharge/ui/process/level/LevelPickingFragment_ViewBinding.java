/*
 * Binds the fragment's imageView to frame_view in the given view and clears it on unbind. The
 * constructor fails if the view is missing, and a second unbind throws IllegalStateException
 * because target is already null.
 */
package ch.dorvovel.discharge.ui.process.level;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import ch.dorvovel.discharge.R;

public class LevelPickingFragment_ViewBinding implements Unbinder {
    private LevelPickingFragment target;

    public LevelPickingFragment_ViewBinding(LevelPickingFragment target, View source) {
        this.target = target;
        target.imageView = Utils.findRequiredViewAsType(source, R.id.frame_view, "field 'imageView'", LevelPickingFrameView.class);
    }

    @Override
    public void unbind() {
        LevelPickingFragment target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;
        target.imageView = null;
    }
}
