package ch.dorvovel.discharge.ui.process.level;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import ch.dorvovel.discharge.R;

final class FabIconAnimatorListener extends AnimatorListenerAdapter {
    private LevelPickingActivity activity;

    FabIconAnimatorListener(LevelPickingActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public final void onAnimationEnd(Animator animation) {
        // Nothing extra happens at the end.
        super.onAnimationEnd(animation);
    }

    @Override
    public final void onAnimationStart(Animator animation) {
        // The icon is picked when the animation starts. The done icon shows when fam.isOpened() or
        // fabMenuHidden holds, otherwise the close icon.
        this.activity.fam.getMenuIconView().setImageResource(this.activity.fam.isOpened() || this.activity.fabMenuHidden ? R.drawable.ic_done_white_24dp : R.drawable.ic_close_white_24dp);
    }
}
