// Small working replacement of FlexibleAdapter 5.0, which Maven Central does not serve in a pre-AndroidX version.
package eu.davidea.flexibleadapter.helpers;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.view.View;

import java.util.List;

public final class AnimatorHelper {
    private AnimatorHelper() { }

    /** Adds the animators that scale the view from scaleFrom to its full size. */
    public static void scaleAnimator(List<Animator> animators, View view, float scaleFrom) {
        animators.add(ObjectAnimator.ofFloat(view, "scaleX", scaleFrom, 1f));
        animators.add(ObjectAnimator.ofFloat(view, "scaleY", scaleFrom, 1f));
    }
}
