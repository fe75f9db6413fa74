/*
 * Stores the list view with id filters_listView, the same id the filter dialog binds, in the
 * result-units dialog fragment's listView field and clears it on unbind.
 */
package com.ixtabex.app.util;

import android.view.View;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ixtabex.app.R;

public final class ResultUnitsDialogFragment_ViewBinding implements Unbinder {
    private ResultUnitsDialogFragment target;

    public ResultUnitsDialogFragment_ViewBinding(ResultUnitsDialogFragment target, View source) {
        this.target = target;
        target.listView = Utils.findRequiredViewAsType(source, R.id.filters_listView, "field 'listView'", ListView.class);
    }

    @Override
    public void unbind() {
        ResultUnitsDialogFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Clearing the stored target first makes a repeated unbind hit the null check and throw.
        this.target = null;

        target.listView = null;
    }
}
