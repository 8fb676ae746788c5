/*
 * Drives the dropdown arrow at the end of a TextInputLayout whose field is an
 * AutoCompleteTextView. Clicks on the icon, focus loss, popup dismissals, text changes and
 * accessibility events all go through toggleDropdown or setDropdownOpen, which keep the
 * dropdownOpen flag and animate the icon's alpha. setUp must run first, because it builds the
 * animators and fetches the accessibility manager. onEditTextAttached then installs the touch and
 * dismiss listeners, and tearDown removes them. clickPending and lastTouchTime together drop one
 * toggle that arrives within 300 ms of a dismissal or an accessibility click, so a single gesture
 * does not close and then reopen the popup.
 */
package unnamed;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.core.view.accessibility.AccessibilityManagerCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;

import com.google.android.material.animation.AnimationUtils;
import com.google.android.material.textfield.TextInputLayout;

import xyz.m300.app.R;

public final class DropdownMenuEndIconDelegate extends EndIconDelegate {
    public AutoCompleteTextView autoCompleteTextView;
    public final TouchExplorationListener touchExplorationListener;
    public final int closeDuration;
    public ValueAnimator closeAnimator;
    public AccessibilityManager accessibilityManager;
    /**
     * Set by DropdownDismissListener, by PopupStateUpdate and by accessibility clicks, and
     * consumed by toggleDropdown, which either skips one toggle or clears it as stale.
     */
    public boolean clickPending;
    public boolean focused;
    public final int openDuration;
    public ValueAnimator openAnimator;
    public final TimeInterpolator easing;
    public final EndIconClickListener clickListener;
    public boolean dropdownOpen;
    public final EditTextFocusListener focusListener;
    /**
     * Starts at Long.MAX_VALUE, so before any event is recorded the current time minus this value
     * is negative, and toggleDropdown treats the pending flag as stale and clears it.
     */
    public long lastTouchTime;

    public DropdownMenuEndIconDelegate(EndCompoundLayout layout) {
        super(layout);
        this.clickListener = new EndIconClickListener(this);
        this.focusListener = new EditTextFocusListener(this);
        this.touchExplorationListener = new TouchExplorationListener(this);
        this.lastTouchTime = Long.MAX_VALUE;
        // Both durations read the same theme attribute, so a theme that defines it gives them
        // equal values; otherwise opening falls back to 67 ms and closing to 50 ms.
        this.openDuration = MotionUtils.resolveThemeDuration(layout.getContext(), R.attr.motionDurationShort3, 67);
        this.closeDuration = MotionUtils.resolveThemeDuration(layout.getContext(), R.attr.motionDurationShort3, 50);
        this.easing = MotionUtils.resolveThemeInterpolator(layout.getContext(), R.attr.motionEasingLinearInterpolator, AnimationUtils.LINEAR_INTERPOLATOR);
    }

    @Override
    public final int getIconContentDescriptionResId() {
        return R.string.exposed_dropdown_menu_content_description;
    }

    @Override
    public final int getIconDrawableResId() {
        return R.drawable.mtrl_dropdown_arrow;
    }

    @Override
    public final View.OnFocusChangeListener getOnEditTextFocusChangeListener() {
        return this.focusListener;
    }

    @Override
    public final View.OnClickListener getOnIconClickListener() {
        return this.clickListener;
    }

    @Override
    public final TouchExplorationListener getTouchExplorationStateChangeListener() {
        return this.touchExplorationListener;
    }

    @Override
    public final boolean isBoxBackgroundModeSupported(int flags) {
        // Any nonzero box background mode is accepted; only 0 is rejected.
        return flags != 0;
    }

    @Override
    public final boolean isIconActivated() {
        return this.dropdownOpen;
    }

    /**
     * setUp must run before this method, because the accessibility manager is read here.
     */
    @Override
    public final void onEditTextAttached(EditText editText) {
        // Any other EditText type falls through to the exception below, so this end icon works
        // only with an AutoCompleteTextView.
        if (editText instanceof AutoCompleteTextView) {
            this.autoCompleteTextView = (AutoCompleteTextView) editText;
            this.autoCompleteTextView.setOnTouchListener(new TouchHandler(this, 1));
            this.autoCompleteTextView.setOnDismissListener(new DropdownDismissListener(this));
            this.autoCompleteTextView.setThreshold(0);
            TextInputLayout endLayout = this.textInputLayout;
            endLayout.setErrorIconDrawable(null);
            // The accessibility manager is dereferenced here, so it throws if setUp has not run
            // yet.
            if (editText.getInputType() == 0 && this.accessibilityManager.isTouchExplorationEnabled()) {
                // It applies to a non-editable field while touch exploration is on.
                this.endIconView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
            }
            endLayout.setEndIconVisible(true);
            return;
        }
        throw new RuntimeException("EditText needs to be an AutoCompleteTextView if an Exposed Dropdown Menu is being used.");
    }

    @Override
    public final void onInitializeAccessibilityNodeInfo(AccessibilityNodeInfoCompat info) {
        AccessibilityNodeInfo nodeInfo = info.unwrap();
        // A field with input type 0 cannot be typed into, so accessibility services are told it is
        // a Spinner.
        if (this.autoCompleteTextView.getInputType() == 0) {
            nodeInfo.setClassName(Spinner.class.getName());
        }
        // The hint is cleared from the node whenever it is currently showing as hint text.
        if (nodeInfo.isShowingHintText()) {
            nodeInfo.setHintText(null);
        }
    }

    @Override
    public final void onPopulateAccessibilityEvent(AccessibilityEvent event) {
        // Nothing happens unless accessibility is enabled and the field is non-editable.
        if (this.accessibilityManager.isEnabled() && this.autoCompleteTextView.getInputType() == 0) {
            // Accessibility focus and view focus toggle only when the menu is marked open but its
            // popup is no longer showing.
            if (event.getEventType() == AccessibilityEvent.TYPE_VIEW_CLICKED || ((event.getEventType() == AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED || event.getEventType() == AccessibilityEvent.TYPE_VIEW_FOCUSED) && this.dropdownOpen && !this.autoCompleteTextView.isPopupShowing())) {
                toggleDropdown();
                // The toggle above has already acted, so the click is marked pending with a fresh
                // timestamp; a matching icon click within 300 ms is then swallowed instead of
                // toggling a second time.
                this.clickPending = true;
                this.lastTouchTime = System.currentTimeMillis();
            }
        }
    }

    @Override
    public final void afterEditTextChanged() {
        // With touch exploration on, an edit in an editable field dismisses the popup unless the
        // end icon itself holds focus.
        if (this.accessibilityManager.isTouchExplorationEnabled() && this.autoCompleteTextView.getInputType() != 0 && !this.endIconView.hasFocus()) {
            this.autoCompleteTextView.dismissDropDown();
        }
        // Posting defers PopupStateUpdate until the view has processed the change, so it reads the
        // popup's settled showing state.
        this.autoCompleteTextView.post(new PopupStateUpdate(this));
    }

    @Override
    public final void setUp() {
        // The opening animator runs alpha from 0 to 1 and the closing one from 1 to 0; both write
        // to the end icon view through IconAlphaUpdateListener.
        ValueAnimator opening = ValueAnimator.ofFloat(0.0f, 1.0f);
        opening.setInterpolator(this.easing);
        opening.setDuration(this.openDuration);
        opening.addUpdateListener(new IconAlphaUpdateListener(this));
        this.openAnimator = opening;
        ValueAnimator closing = ValueAnimator.ofFloat(1.0f, 0.0f);
        closing.setInterpolator(this.easing);
        closing.setDuration(this.closeDuration);
        closing.addUpdateListener(new IconAlphaUpdateListener(this));
        this.closeAnimator = closing;
        // Only the closing animator gets the end listener, so the icon's activated state is
        // refreshed when that animation finishes.
        closing.addListener(new IconActivationListener(this));
        // Other methods read this manager, so setUp must run before onEditTextAttached,
        // onInitializeAccessibilityNodeInfo, onPopulateAccessibilityEvent or afterEditTextChanged.
        this.accessibilityManager = (AccessibilityManager) this.context.getSystemService(Context.ACCESSIBILITY_SERVICE);
    }

    @Override
    public final void tearDown() {
        // The null check covers the case where onEditTextAttached never ran or was given a field of
        // another type.
        if (this.autoCompleteTextView != null) {
            this.autoCompleteTextView.setOnTouchListener(null);
            this.autoCompleteTextView.setOnDismissListener(null);
        }
    }

    public final void setDropdownOpen(boolean open) {
        // When the flag already holds the requested value nothing runs, so repeated calls with the
        // same state never restart an animation.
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
            // Worked example: a dismissal at t=1000 ms followed by an icon click at t=1150 gives
            // elapsed 150, so the pending flag survives and this toggle is skipped; a click at
            // t=1400 gives 400, so the flag is cleared and the dropdown toggles.
            if (elapsed < 0 || elapsed > 300) {
                this.clickPending = false;
            }
            if (!this.clickPending) {
                setDropdownOpen(!this.dropdownOpen);
                if (this.dropdownOpen) {
                    // Focus is requested before showing, so the popup opens on a focused field.
                    this.autoCompleteTextView.requestFocus();
                    this.autoCompleteTextView.showDropDown();
                    return;
                }
                // Reached when the flag has just turned false.
                this.autoCompleteTextView.dismissDropDown();
                return;
            }
            // The skipped toggle uses up the pending flag, so the next click toggles normally.
            this.clickPending = false;
        }
    }
}

/**
 * The base of an end-icon delegate: the text input layout, its context and the end icon view, with
 * the hooks the layout calls.
 */
abstract class EndIconDelegate {
    final TextInputLayout textInputLayout;
    final Context context;
    final View endIconView;

    EndIconDelegate(EndCompoundLayout layout) {
        // The layout, its context and its end icon view are taken once at construction and shared
        // by every subclass hook.
        this.textInputLayout = layout.textInputLayout;
        this.context = layout.getContext();
        this.endIconView = layout.endIconView;
    }

    // content description of the icon
    public abstract int getIconContentDescriptionResId();

    // drawable of the icon
    public abstract int getIconDrawableResId();

    public abstract View.OnFocusChangeListener getOnEditTextFocusChangeListener();

    public abstract View.OnClickListener getOnIconClickListener();

    public abstract TouchExplorationListener getTouchExplorationStateChangeListener();

    // whether a box background mode is supported
    public abstract boolean isBoxBackgroundModeSupported(int flags);

    // whether the icon is activated
    public abstract boolean isIconActivated();

    // the edit text was attached
    public abstract void onEditTextAttached(EditText editText);

    public abstract void onInitializeAccessibilityNodeInfo(AccessibilityNodeInfoCompat info);

    public abstract void onPopulateAccessibilityEvent(AccessibilityEvent event);

    // after the edit text changed
    public abstract void afterEditTextChanged();

    // set up
    public abstract void setUp();

    // tear down
    public abstract void tearDown();
}

// The end part of a text input layout: the layout and its end icon.
final class EndCompoundLayout {
    final TextInputLayout textInputLayout;
    final View endIconView;

    EndCompoundLayout(TextInputLayout textInputLayout, View endIconView) {
        this.textInputLayout = textInputLayout;
        this.endIconView = endIconView;
    }

    Context getContext() {
        // The context comes from the text input layout, so theme lookups use that layout's theme.
        return textInputLayout.getContext();
    }
}

// A click on the end icon toggles the dropdown.
final class EndIconClickListener implements View.OnClickListener {
    final DropdownMenuEndIconDelegate delegate;
    EndIconClickListener(DropdownMenuEndIconDelegate delegate) {
        this.delegate = delegate;
    }

    @Override
    public void onClick(View view) {
        delegate.toggleDropdown();
    }
}

// Losing focus closes the dropdown.
final class EditTextFocusListener implements View.OnFocusChangeListener {
    final DropdownMenuEndIconDelegate delegate;
    EditTextFocusListener(DropdownMenuEndIconDelegate delegate) {
        this.delegate = delegate;
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        // Only losing focus changes the dropdown; gaining focus opens nothing by itself.
        delegate.focused = hasFocus;
        if (!hasFocus) {
            delegate.setDropdownOpen(false);
        }
    }
}

// With touch exploration on, a non-editable field hides the end icon from accessibility.
final class TouchExplorationListener implements AccessibilityManagerCompat.TouchExplorationStateChangeListener {
    final DropdownMenuEndIconDelegate delegate;
    TouchExplorationListener(DropdownMenuEndIconDelegate delegate) {
        this.delegate = delegate;
    }

    @Override
    public void onTouchExplorationStateChanged(boolean enabled) {
        // Editable fields are left alone, and so is the case before a field is attached.
        if (delegate.autoCompleteTextView != null && delegate.autoCompleteTextView.getInputType() == 0) {
            // Touch exploration on hides the icon from accessibility; turning it off makes the
            // icon important again.
            delegate.endIconView.setImportantForAccessibility(enabled ? View.IMPORTANT_FOR_ACCESSIBILITY_NO : View.IMPORTANT_FOR_ACCESSIBILITY_YES);
        }
    }
}

// A dismissed popup closes the dropdown; a click right after it must not reopen it.
final class DropdownDismissListener implements AutoCompleteTextView.OnDismissListener {
    final DropdownMenuEndIconDelegate delegate;

    DropdownDismissListener(DropdownMenuEndIconDelegate delegate) {
        this.delegate = delegate;
    }

    @Override
    public void onDismiss() {
        // The pending flag and timestamp are set before the state changes. If the dismissal was
        // caused by a tap on the icon, the click that follows within 300 ms finds the flag and is
        // skipped.
        delegate.clickPending = true;
        delegate.lastTouchTime = System.currentTimeMillis();
        delegate.setDropdownOpen(false);
    }
}

// After a text change, the dropdown state follows the popup.
final class PopupStateUpdate implements Runnable {
    final DropdownMenuEndIconDelegate delegate;
    PopupStateUpdate(DropdownMenuEndIconDelegate delegate) {
        this.delegate = delegate;
    }

    @Override
    public void run() {
        // The dropdown flag is set to match the popup's actual visibility.
        boolean showing = delegate.autoCompleteTextView.isPopupShowing();
        delegate.setDropdownOpen(showing);
        // Whether this flag suppresses a later toggle still depends on the age of lastTouchTime,
        // which this update does not refresh.
        delegate.clickPending = showing;
    }
}

// The arrow icon follows the animated value.
final class IconAlphaUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    final DropdownMenuEndIconDelegate delegate;
    IconAlphaUpdateListener(DropdownMenuEndIconDelegate delegate) {
        this.delegate = delegate;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        // The animators are built with ofFloat, so the animated value is a boxed Float.
        delegate.endIconView.setAlpha((Float) animation.getAnimatedValue());
    }
}

// At the end of the animation the icon shows whether the dropdown is open.
final class IconActivationListener extends AnimatorListenerAdapter {
    final DropdownMenuEndIconDelegate delegate;
    IconActivationListener(DropdownMenuEndIconDelegate delegate) {
        this.delegate = delegate;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        // Reads dropdownOpen when the animation ends, not when it starts, so a state change during
        // the animation is reflected.
        delegate.endIconView.setActivated(delegate.dropdownOpen);
    }
}

// Theme values for motion: a duration attribute and an interpolator attribute, each with a default.
final class MotionUtils {
    static int resolveThemeDuration(Context context, int attribute, int defaultValue) {
        TypedValue value = new TypedValue();
        // Resolves references and accepts only a decimal integer result; any other type or a
        // missing attribute yields the default.
        if (context.getTheme().resolveAttribute(attribute, value, true) && value.type == TypedValue.TYPE_INT_DEC) {
            return value.data;
        }
        return defaultValue;
    }

    static TimeInterpolator resolveThemeInterpolator(Context context, int attribute, TimeInterpolator defaultValue) {
        TypedValue value = new TypedValue();
        // References are not resolved, so a TYPE_REFERENCE result keeps the interpolator's
        // resource id in data, which is then loaded.
        if (context.getTheme().resolveAttribute(attribute, value, false) && value.type == TypedValue.TYPE_REFERENCE) {
            return android.view.animation.AnimationUtils.loadInterpolator(context, value.data);
        }
        return defaultValue;
    }
}
