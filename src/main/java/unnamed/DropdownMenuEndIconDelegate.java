package unnamed;

import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.Spinner;

import com.google.android.material.animation.AnimationUtils;
import com.google.android.material.textfield.TextInputLayout;

import xyz.m300.app.R;

/**
 * End-icon delegate that opens and closes the dropdown of an AutoCompleteTextView and animates the
 * arrow icon.
 */
public final class DropdownMenuEndIconDelegate extends mw {
    public AutoCompleteTextView autoCompleteTextView;
    public final ig dismissListener;
    public final int closeDuration;
    public ValueAnimator closeAnimator;
    public AccessibilityManager accessibilityManager;
    public boolean clickPending;
    public boolean focused;
    public final int openDuration;
    public ValueAnimator openAnimator;
    public final TimeInterpolator easing;
    public final ti clickListener;
    public boolean dropdownOpen;
    public final ui focusListener;
    public long lastTouchTime;

    public DropdownMenuEndIconDelegate(lw layout) {
        super(layout);
        this.clickListener = new ti(this, 1);
        this.focusListener = new ui(this, 1);
        this.dismissListener = new ig(this, 1);
        // Starting at Long.MAX_VALUE makes the elapsed time in toggleDropdown negative, so the
        // first toggle is never skipped.
        this.lastTouchTime = Long.MAX_VALUE;
        this.openDuration = et1.c(layout.getContext(), R.attr.motionDurationShort3, 67);
        this.closeDuration = et1.c(layout.getContext(), R.attr.motionDurationShort3, 50);
        this.easing = et1.d(layout.getContext(), R.attr.motionEasingLinearInterpolator, AnimationUtils.LINEAR_INTERPOLATOR);
    }

    @Override
    public final int c() {
        return R.string.exposed_dropdown_menu_content_description;
    }

    @Override
    public final int d() {
        return R.drawable.mtrl_dropdown_arrow;
    }

    @Override
    public final View.OnFocusChangeListener e() {
        return this.focusListener;
    }

    @Override
    public final View.OnClickListener f() {
        return this.clickListener;
    }

    @Override
    public final ig h() {
        return this.dismissListener;
    }

    @Override
    public final boolean i(int flags) {
        // Any nonzero value returns true.
        return flags != 0;
    }

    @Override
    public final boolean k() {
        return this.dropdownOpen;
    }

    /**
     * q must run before this method, because the accessibility manager is read here.
     */
    @Override
    public final void l(EditText editText) {
        if (editText instanceof AutoCompleteTextView) {
            this.autoCompleteTextView = (AutoCompleteTextView) editText;
            this.autoCompleteTextView.setOnTouchListener(new TouchHandler(this, 1));
            this.autoCompleteTextView.setOnDismissListener(new zt(this));
            // A threshold of 0 lets suggestions show even when the field is empty.
            this.autoCompleteTextView.setThreshold(0);
            TextInputLayout endLayout = this.a;
            endLayout.setErrorIconDrawable(null);
            if (editText.getInputType() == 0 && this.accessibilityManager.isTouchExplorationEnabled()) {
                // Value 2 is IMPORTANT_FOR_ACCESSIBILITY_NO. It applies to a non-editable field
                // while touch exploration is on.
                this.d.setImportantForAccessibility(2);
            }
            endLayout.setEndIconVisible(true);
            return;
        }
        // Any other EditText type fails immediately.
        throw new RuntimeException("EditText needs to be an AutoCompleteTextView if an Exposed Dropdown Menu is being used.");
    }

    @Override
    public final void m(o1 info) {
        AccessibilityNodeInfo nodeInfo = info.a;
        // A non-editable field is reported as a Spinner, so accessibility services treat it as a
        // picker.
        if (this.autoCompleteTextView.getInputType() == 0) {
            nodeInfo.setClassName(Spinner.class.getName());
        }
        if (nodeInfo.isShowingHintText()) {
            nodeInfo.setHintText(null);
        }
    }

    @Override
    public final void n(AccessibilityEvent event) {
        if (this.accessibilityManager.isEnabled() && this.autoCompleteTextView.getInputType() == 0) {
            // Event types 1, 32768 and 8 are view clicked, accessibility focused and view focused.
            // The last two toggle only when the menu is marked open but its popup is no longer
            // showing.
            if (event.getEventType() == 1 || ((event.getEventType() == 32768 || event.getEventType() == 8) && this.dropdownOpen && !this.autoCompleteTextView.isPopupShowing())) {
                toggleDropdown();
                // The mark and timestamp make the next toggle within 300 ms be skipped once.
                this.clickPending = true;
                this.lastTouchTime = System.currentTimeMillis();
            }
        }
    }

    @Override
    public final void a() {
        if (this.accessibilityManager.isTouchExplorationEnabled() && this.autoCompleteTextView.getInputType() != 0 && !this.d.hasFocus()) {
            this.autoCompleteTextView.dismissDropDown();
        }
        // Runs after the current message is handled, once the text view has settled.
        this.autoCompleteTextView.post(new a3(this, 8));
    }

    @Override
    public final void q() {
        // Both animators share the same easing and update listener and differ only in direction
        // and duration.
        ValueAnimator animator = ValueAnimator.ofFloat(0.0f, 1.0f);
        animator.setInterpolator(this.easing);
        animator.setDuration(this.openDuration);
        animator.addUpdateListener(new yt(this, 0));
        this.openAnimator = animator;
        ValueAnimator ofFloat = ValueAnimator.ofFloat(1.0f, 0.0f);
        ofFloat.setInterpolator(this.easing);
        ofFloat.setDuration(this.closeDuration);
        ofFloat.addUpdateListener(new yt(this, 0));
        this.closeAnimator = ofFloat;
        ofFloat.addListener(new i2(this, 2));
        // Other methods read this manager, so q must run before l, m, n or a.
        this.accessibilityManager = (AccessibilityManager) this.c.getSystemService("accessibility");
    }

    @Override
    public final void r() {
        // The null check covers the case where l never ran or was given a field of another type.
        if (this.autoCompleteTextView != null) {
            this.autoCompleteTextView.setOnTouchListener(null);
            this.autoCompleteTextView.setOnDismissListener(null);
        }
    }

    public final void setDropdownOpen(boolean open) {
        if (this.dropdownOpen != open) {
            this.dropdownOpen = open;
            this.openAnimator.cancel();
            this.closeAnimator.start();
        }
    }

    public final void toggleDropdown() {
        if (this.autoCompleteTextView != null) {
            // a toggle right after an accessibility-triggered one is skipped once
            long elapsed = System.currentTimeMillis() - this.lastTouchTime;
            // A mark older than 300 ms, or a clock that has moved backwards, is cleared. The
            // toggle then proceeds.
            if (elapsed < 0 || elapsed > 300) {
                this.clickPending = false;
            }
            if (!this.clickPending) {
                setDropdownOpen(!this.dropdownOpen);
                if (this.dropdownOpen) {
                    this.autoCompleteTextView.requestFocus();
                    this.autoCompleteTextView.showDropDown();
                    return;
                }
                this.autoCompleteTextView.dismissDropDown();
                return;
            }
            // The mark is consumed, so only one toggle is skipped.
            this.clickPending = false;
        }
    }
}

/**
 * The base of an end-icon delegate: the text input layout (a), its context (c) and the end icon
 * view (d), with the hooks the layout calls.
 */
abstract class mw {
    final TextInputLayout a;
    final android.content.Context c;
    final View d;

    mw(lw layout) {
        this.a = layout.textInputLayout;
        this.c = layout.getContext();
        this.d = layout.endIconView;
    }

    // content description of the icon
    public abstract int c();

    // drawable of the icon
    public abstract int d();

    public abstract View.OnFocusChangeListener e();

    public abstract View.OnClickListener f();

    public abstract ig h();

    // whether a box background mode is supported
    public abstract boolean i(int flags);

    // whether the icon is activated
    public abstract boolean k();

    // the edit text was attached
    public abstract void l(EditText editText);

    public abstract void m(o1 info);

    public abstract void n(AccessibilityEvent event);

    // after the edit text changed
    public abstract void a();

    // set up
    public abstract void q();

    // tear down
    public abstract void r();
}

// The end part of a text input layout: the layout and its end icon.
final class lw {
    final TextInputLayout textInputLayout;
    final View endIconView;

    lw(TextInputLayout textInputLayout, View endIconView) {
        this.textInputLayout = textInputLayout;
        this.endIconView = endIconView;
    }

    android.content.Context getContext() {
        return textInputLayout.getContext();
    }
}

// An accessibility node, with the platform node in a.
final class o1 {
    final AccessibilityNodeInfo a;

    o1(AccessibilityNodeInfo a) {
        this.a = a;
    }
}

// A click on the end icon toggles the dropdown.
final class ti implements View.OnClickListener {
    final DropdownMenuEndIconDelegate delegate;
    final int kind;

    ti(Object delegate, int kind) {
        this.delegate = (DropdownMenuEndIconDelegate) delegate;
        this.kind = kind;
    }

    @Override
    public void onClick(View view) {
        delegate.toggleDropdown();
    }
}

// Losing focus closes the dropdown.
final class ui implements View.OnFocusChangeListener {
    final DropdownMenuEndIconDelegate delegate;
    final int kind;

    ui(Object delegate, int kind) {
        this.delegate = (DropdownMenuEndIconDelegate) delegate;
        this.kind = kind;
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        delegate.focused = hasFocus;
        if (!hasFocus) {
            delegate.setDropdownOpen(false);
        }
    }
}

// With touch exploration on, a non-editable field hides the end icon from accessibility.
final class ig implements androidx.core.view.accessibility.AccessibilityManagerCompat.TouchExplorationStateChangeListener {
    final DropdownMenuEndIconDelegate delegate;
    final int kind;

    ig(Object delegate, int kind) {
        this.delegate = (DropdownMenuEndIconDelegate) delegate;
        this.kind = kind;
    }

    @Override
    public void onTouchExplorationStateChanged(boolean enabled) {
        if (delegate.autoCompleteTextView != null && delegate.autoCompleteTextView.getInputType() == 0) {
            delegate.d.setImportantForAccessibility(enabled ? 2 : 1);
        }
    }
}

// Lifting a finger on the field toggles the dropdown.
// A dismissed popup closes the dropdown; a click right after it must not reopen it.
final class zt implements AutoCompleteTextView.OnDismissListener {
    final DropdownMenuEndIconDelegate delegate;

    zt(Object delegate) {
        this.delegate = (DropdownMenuEndIconDelegate) delegate;
    }

    @Override
    public void onDismiss() {
        delegate.clickPending = true;
        delegate.lastTouchTime = System.currentTimeMillis();
        delegate.setDropdownOpen(false);
    }
}

// After a text change, the dropdown state follows the popup.
final class a3 implements Runnable {
    final DropdownMenuEndIconDelegate delegate;
    final int kind;

    a3(Object delegate, int kind) {
        this.delegate = (DropdownMenuEndIconDelegate) delegate;
        this.kind = kind;
    }

    @Override
    public void run() {
        boolean showing = delegate.autoCompleteTextView.isPopupShowing();
        delegate.setDropdownOpen(showing);
        delegate.clickPending = showing;
    }
}

// The arrow icon follows the animated value.
final class yt implements ValueAnimator.AnimatorUpdateListener {
    final DropdownMenuEndIconDelegate delegate;
    final int kind;

    yt(Object delegate, int kind) {
        this.delegate = (DropdownMenuEndIconDelegate) delegate;
        this.kind = kind;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        delegate.d.setAlpha((Float) animation.getAnimatedValue());
    }
}

// At the end of the animation the icon shows whether the dropdown is open.
final class i2 extends android.animation.AnimatorListenerAdapter {
    final DropdownMenuEndIconDelegate delegate;
    final int kind;

    i2(Object delegate, int kind) {
        this.delegate = (DropdownMenuEndIconDelegate) delegate;
        this.kind = kind;
    }

    @Override
    public void onAnimationEnd(android.animation.Animator animation) {
        delegate.d.setActivated(delegate.dropdownOpen);
    }
}

// Theme values for motion: c a duration attribute, d an interpolator attribute, each with a default.
final class et1 {
    static int c(android.content.Context context, int attribute, int defaultValue) {
        android.util.TypedValue value = new android.util.TypedValue();
        if (context.getTheme().resolveAttribute(attribute, value, true) && value.type == android.util.TypedValue.TYPE_INT_DEC) {
            return value.data;
        }
        return defaultValue;
    }

    static TimeInterpolator d(android.content.Context context, int attribute, TimeInterpolator defaultValue) {
        android.util.TypedValue value = new android.util.TypedValue();
        if (context.getTheme().resolveAttribute(attribute, value, false) && value.type == android.util.TypedValue.TYPE_REFERENCE) {
            return android.view.animation.AnimationUtils.loadInterpolator(context, value.data);
        }
        return defaultValue;
    }
}
