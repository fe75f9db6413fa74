/*
 * An EditText that shows a clear icon in its left or right compound-drawable slot while it holds
 * text, and empties itself when that icon is tapped. The view registers itself as its own touch
 * and focus listener and as the callback of a ClearTextWatcher. Listeners that callers set are
 * stored and run after the view's own handling. The icon is read from the chosen slot, or from a
 * default resource, and cached; it is then removed from or put back into that slot as text appears
 * and disappears.
 */
package com.ixtabex.app.flow.maps.commonview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.ixtabex.app.R;

public class ClearableEditText extends AppCompatEditText implements View.OnFocusChangeListener, View.OnTouchListener, ClearTextWatcher.Callback {
    private Drawable clearIconDrawable;
    /**
     * Holds the caller's listener; the setOnTouchListener override stores it here, so the
     * framework keeps calling this view.
     */
    private View.OnTouchListener userTouchListener;
    private View.OnFocusChangeListener userFocusListener;
    private OnClearListener clearListener;
    private IconLocation iconLocation = IconLocation.RIGHT;

    public ClearableEditText(Context context) {
        super(context);
        initialize();
    }

    public ClearableEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    public ClearableEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize();
    }

    public void setListener(OnClearListener onClearTextListener) {
        this.clearListener = onClearTextListener;
    }

    public void setIconLocation(IconLocation iconLocation) {
        this.iconLocation = iconLocation;
        refreshIconDrawable();
    }

    @Override
    public void setOnTouchListener(View.OnTouchListener onTouchListener) {
        this.userTouchListener = onTouchListener;
    }

    @Override
    public void setOnFocusChangeListener(View.OnFocusChangeListener onFocusChangeListener) {
        this.userFocusListener = onFocusChangeListener;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        final Drawable displayedDrawable = getDisplayedDrawable();
        if (displayedDrawable != null) {
            int x = (int) motionEvent.getX();
            int y = (int) motionEvent.getY();

            // The hit area covers the icon plus the padding on its side. For RIGHT, with width
            // 600, paddingRight 16 and a 48-px icon, x must lie between 536 and 600; for LEFT it
            // runs from 0 to paddingLeft + 48. y must fall within the view's height.
            int left = (iconLocation == IconLocation.LEFT) ? 0 : (getWidth() - getPaddingRight() - clearIconDrawable.getIntrinsicWidth());
            final int right = (iconLocation == IconLocation.LEFT) ? (getPaddingLeft() + clearIconDrawable.getIntrinsicWidth()) : getWidth();

            boolean tappedX = x >= left && x <= right && y >= 0 && y <= (getBottom() - getTop());
            if (tappedX) {
                // Every event inside the icon area is consumed, but the text is cleared only on
                // ACTION_UP. So a tap on the icon clears once and never reaches the caller's
                // listener.
                if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    setText("");
                    if (clearListener != null) {
                        clearListener.onClear();
                    }
                }
                return true;
            }
        }
        if (userTouchListener != null) {
            return userTouchListener.onTouch(view, motionEvent);
        }
        return false;
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        setClearIconVisible(hasText(getText()));

        if (userFocusListener != null) {
            userFocusListener.onFocusChange(view, hasFocus);
        }
    }

    private boolean hasText(Editable editable) {
        return !editable.toString().isEmpty();
    }

    private boolean hasText(String text) {
        return !text.isEmpty();
    }

    @Override
    public void onTextChanged(final EditText editText, final String currentText) {
        // The icon changes only while the field has focus, so text set in code on an unfocused
        // field leaves the icon as it was.
        if (isFocused()) {
            setClearIconVisible(hasText(currentText));
        }
    }

    @Override
    public void setCompoundDrawables(final Drawable left, final Drawable top,
                                     final Drawable right, final Drawable bottom) {
        super.setCompoundDrawables(left, top, right, bottom);
        // The slot is read again after any change, so a drawable a caller places there becomes the
        // clear icon.
        refreshIconDrawable();
    }

    private void initialize() {
        // These calls go to super because the overrides would store this view as the caller's
        // listener instead of registering it.
        super.setOnTouchListener(this);
        super.setOnFocusChangeListener(this);

        addTextChangedListener(new ClearTextWatcher(this, this));
        // The icon is captured from the slot before setClearIconVisible(false) empties that slot,
        // so a drawable given in XML is kept.
        refreshIconDrawable();
        setClearIconVisible(false);
    }

    private void refreshIconDrawable() {
        clearIconDrawable = null;
        if (iconLocation != null) {
            clearIconDrawable = getCompoundDrawables()[iconLocation.iconIndex];
        }
        if (clearIconDrawable == null) {
            clearIconDrawable = getResources().getDrawable(R.drawable.icon_clear_gray);
        }
        // setCompoundDrawables draws each drawable within its bounds, so the bounds are set to the
        // intrinsic size.
        clearIconDrawable.setBounds(0, 0, clearIconDrawable.getIntrinsicWidth(), clearIconDrawable.getIntrinsicHeight());
        // The field must stay tall enough for the icon: top and bottom padding of 8 with a 48-px
        // icon give a minimum height of 64.
        final int minHeight = getPaddingTop() + clearIconDrawable.getIntrinsicHeight() + getPaddingBottom();
        if (getSuggestedMinimumHeight() < minHeight) {
            setMinimumHeight(minHeight);
        }
    }

    private Drawable getDisplayedDrawable() {
        return (iconLocation != null) ? getCompoundDrawables()[iconLocation.iconIndex] : null;
    }

    /**
     * @param shown Whether to show the clear drawable
     */
    protected void setClearIconVisible(final boolean shown) {
        final Drawable[] existingCompoundDrawables = getCompoundDrawables();
        final boolean alreadyShowing = getDisplayedDrawable() != null;
        final boolean shouldShowAlready = shown == alreadyShowing;
        if (shouldShowAlready) {
            return; // no action required
        }
        final Drawable clearIconDrawable = (shown) ? this.clearIconDrawable : null;
        // This goes to super so refreshIconDrawable does not run; otherwise hiding the icon would
        // empty the slot and swap the cached icon for the default. The other slots keep their
        // drawables, and with a null location nothing changes.
        super.setCompoundDrawables(
                (iconLocation == IconLocation.LEFT) ? clearIconDrawable : existingCompoundDrawables[0],
                existingCompoundDrawables[1],
                (iconLocation != IconLocation.RIGHT) ? existingCompoundDrawables[2] : clearIconDrawable,
                existingCompoundDrawables[3]);
    }

    public interface OnClearListener {
        void onClear();
    }

    public enum IconLocation {
        LEFT(0), RIGHT(2);

        /**
         * Index into getCompoundDrawables(), which is ordered left, top, right, bottom.
         */
        final int iconIndex;

        IconLocation(final int iconMatrixIndex) {
            iconIndex = iconMatrixIndex;
        }
    }
}
