/*
 * Copies colorPrimary and colorAccent from resources into the view's fields through ContextCompat,
 * using the source view's context. Nothing else is bound, so unbind() has nothing to release.
 */
package ch.dorvovel.discharge.ui.process.level;

import android.content.Context;
import android.view.View;

import butterknife.Unbinder;

import ch.dorvovel.discharge.R;

public class LevelPickingFrameView_ViewBinding implements Unbinder {
    @Deprecated
    public LevelPickingFrameView_ViewBinding(LevelPickingFrameView target, View source) {
        this(target, source.getContext());
    }

    private LevelPickingFrameView_ViewBinding(LevelPickingFrameView target, Context context) {
        target.colorPrimary = android.support.v4.content.ContextCompat.getColor(context, R.color.colorPrimary);
        target.colorAccent = android.support.v4.content.ContextCompat.getColor(context, R.color.colorAccent);
    }

    @Override
    public void unbind() {
    }
}
