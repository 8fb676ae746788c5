/*
 * One listener class with two behaviours, picked by the constructor. Type 0 keeps a transition's
 * list of running animators and a map of animators in step: the animator is added to the list when
 * it starts and removed from both when it ends. Type 1 restores full opacity on the fade's view
 * and on the given view when the animation ends.
 */
package unnamed;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

import androidx.collection.ArrayMap;

public final class DelayedAnimatorListener extends AnimatorListenerAdapter {
    public final int type;
    public final Object target;
    public final Object source;

    /**
     * The view is stored in target and the fade in source, the reverse of the other constructor's
     * roles.
     */
    public DelayedAnimatorListener(FadeHelper fadeHelper, View view) {
        this.type = 1;
        this.source = fadeHelper;
        this.target = view;
    }

    public DelayedAnimatorListener(TransitionBase transition, ArrayMap animators) {
        this.type = 0;
        this.target = transition;
        this.source = animators;
    }

    @Override
    public final void onAnimationEnd(Animator animator) {
        switch (this.type) {
            case 0:
                ((ArrayMap) this.source).remove(animator);
                ((TransitionBase) this.target).currentAnimators.remove(animator);
                break;
            default:
                ((FadeHelper) this.source).alphaTarget.setAlpha(1.0f);
                ViewAlphaUtils.clearAlpha((View) this.target);
                break;
        }
    }

    @Override
    public void onAnimationStart(Animator animator) {
        switch (this.type) {
            case 0:
                ((TransitionBase) this.target).currentAnimators.add(animator);
                break;
            default:
                // Type 1 does nothing at start beyond the adapter's default.
                super.onAnimationStart(animator);
                break;
        }
    }
}

// A transition with the animators it is currently running.
class TransitionBase {
    final java.util.List currentAnimators = new java.util.ArrayList();
}

// A fade and the view whose alpha it animates.
final class FadeHelper {
    View alphaTarget;
}

final class ViewAlphaUtils {
    // The alpha set for a transition goes back to fully opaque.
    static void clearAlpha(View view) {
        view.setTransitionAlpha(1.0f);
    }
}
