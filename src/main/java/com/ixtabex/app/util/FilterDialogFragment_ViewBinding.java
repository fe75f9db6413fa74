/*
 * Puts the list view with id filters_listView into the dialog fragment's listView field and clears
 * it on unbind. The stored target also records the bound state, so a second unbind throws.
 */
package com.ixtabex.app.util;

import android.view.View;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ixtabex.app.R;

public final class FilterDialogFragment_ViewBinding implements Unbinder {
    private FilterDialogFragment target;

    public FilterDialogFragment_ViewBinding(FilterDialogFragment target, View source) {
        this.target = target;
        // The view must exist and be a ListView, or binding fails at construction.
        target.listView = Utils.findRequiredViewAsType(source, R.id.filters_listView, "field 'listView'", ListView.class);
    }

    @Override
    public void unbind() {
        FilterDialogFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.listView = null;
    }
}
