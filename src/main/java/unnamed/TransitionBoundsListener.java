package unnamed;

import android.animation.AnimatorListenerAdapter;

/**
 * Only holds the given bounds; no animator callbacks are overridden here.
 */
public final class TransitionBoundsListener extends AnimatorListenerAdapter {
    public TransitionBoundsListener(final ViewBounds viewBounds) {
        this.mViewBounds = viewBounds;
    }

    private final ViewBounds mViewBounds;
}

// The bounds of a view that a transition animates.
class ViewBounds {
}
