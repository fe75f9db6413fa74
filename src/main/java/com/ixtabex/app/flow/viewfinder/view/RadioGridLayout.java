/*
 * A GridLayout that tracks selection among its RadioButton children by registering each one with a
 * RadioGroupManager. It passes clear, checked-id and listener calls straight through to that
 * manager.
 */
package com.ixtabex.app.flow.viewfinder.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

import androidx.gridlayout.widget.GridLayout;

import com.ixtabex.app.util.RadioGroupManager;

public final class RadioGridLayout extends GridLayout {

    private final RadioGroupManager selection;

    public RadioGridLayout(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        selection = new RadioGroupManager();
    }

    public void clearSelection() {
        selection.clearSelection();
    }

    @Override
    public void addView(View child, ViewGroup.LayoutParams params) {
        // Only direct RadioButton children that pass through this overload are registered. Other
        // views are laid out but are not seen by the selection.
        super.addView(child, params);
        if (child instanceof RadioButton)
            selection.register((RadioButton) child);
    }

    public int getCheckedId() {
        return selection.getSelectedId();
    }

    public void setListener(RadioGroupManager.SelectionListener listener) {
        selection.setListener(listener);
    }
}
