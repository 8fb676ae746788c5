/*
 * Lets a platform VectorDrawable's shared state produce compat drawables. Each newDrawable
 * overload asks the delegate state for a fresh platform drawable, passing on the same resources
 * and theme arguments. It then stores that drawable as the new VectorDrawableCompat's
 * mDelegateDrawable.
 */
package androidx.vectordrawable.graphics.drawable;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.VectorDrawable;

/**
 * Wraps a platform vector's constant state so every new drawable comes back as a
 * VectorDrawableCompat. Theme and configuration queries go straight to the delegate.
 */
public final class VectorConstantState extends Drawable.ConstantState {
    public final Drawable.ConstantState delegate;

    public VectorConstantState(Drawable.ConstantState constantState) {
        this.delegate = constantState;
    }

    @Override // android.graphics.drawable.Drawable.ConstantState
    public final boolean canApplyTheme() {
        return this.delegate.canApplyTheme();
    }

    @Override // android.graphics.drawable.Drawable.ConstantState
    public int getChangingConfigurations() {
        return this.delegate.getChangingConfigurations();
    }

    @Override // android.graphics.drawable.Drawable.ConstantState
    public final Drawable newDrawable() {
        VectorDrawableCommon drawable = new VectorDrawableCompat();
        // The cast requires the delegate state to belong to a platform VectorDrawable; a state
        // that builds any other drawable type throws ClassCastException here.
        drawable.mDelegateDrawable = (VectorDrawable) this.delegate.newDrawable();
        return drawable;
    }

    @Override // android.graphics.drawable.Drawable.ConstantState
    public final Drawable newDrawable(Resources resources) {
        VectorDrawableCommon drawable = new VectorDrawableCompat();
        drawable.mDelegateDrawable = (VectorDrawable) this.delegate.newDrawable(resources);
        return drawable;
    }

    @Override // android.graphics.drawable.Drawable.ConstantState
    public final Drawable newDrawable(Resources resources, Resources.Theme theme) {
        VectorDrawableCommon drawable = new VectorDrawableCompat();
        // The theme is applied only through the delegate state; the compat wrapper is built with
        // no arguments and just holds the themed platform drawable.
        drawable.mDelegateDrawable = (VectorDrawable) this.delegate.newDrawable(resources, theme);
        return drawable;
    }
}
