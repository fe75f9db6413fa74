/*
 * Binds the views of a folder header row to a FilesParentViewHolder. The folder name, period and
 * file count text views are looked up by id and stored in the holder's fields. The arrow gets a
 * debounced click routed to onArrowClick, and the root gets a debounced click and a long click.
 * unbind clears the holder's fields, detaches those listeners and throws if it is called again.
 */
package com.ixtabex.app.flow.files2.content.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ixtabex.app.R;
import com.ixtabex.app.view.CheckableLinearLayout;

public final class FilesParentViewHolder_ViewBinding implements Unbinder {
    private FilesParentViewHolder target;

    /**
     * Kept so unbind can detach the arrow's listener after the holder's field has been cleared.
     */
    private View arrowView;

    private View rootView;

    public FilesParentViewHolder_ViewBinding(final FilesParentViewHolder target, View source) {
        this.target = target;

        View view;
        target.folderName = Utils.findRequiredViewAsType(source, R.id.folderName, "field 'folderName'", TextView.class);
        target.folderPeriod = Utils.findRequiredViewAsType(source, R.id.folderPeriod, "field 'folderPeriod'", TextView.class);
        target.filesCount = Utils.findRequiredViewAsType(source, R.id.filesCount, "field 'filesCount'", TextView.class);
        view = Utils.findRequiredView(source, R.id.arrow, "field 'arrowButton' and method 'onArrowClick'");
        // castView throws if the view with the arrow id is not an ImageView.
        target.arrowButton = Utils.castView(view, R.id.arrow, "field 'arrowButton'", ImageView.class);
        arrowView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onArrowClick();
            }
        });
        // The same root id is used as in the file row, and here too it gets both a click and a
        // long click.
        view = Utils.findRequiredView(source, R.id.theRoot, "field 'theRoot', method 'onRootClick', and method 'onLongRootClick'");
        target.theRoot = Utils.castView(view, R.id.theRoot, "field 'theRoot'", CheckableLinearLayout.class);
        rootView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onRootClick();
            }
        });
        view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View p0) {
                // The holder's return value decides whether the long press is consumed.
                return target.onLongRootClick();
            }
        });
    }

    @Override
    public void unbind() {
        FilesParentViewHolder target = this.target;
        // A second unbind throws instead of clearing fields that are already null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.folderName = null;
        target.folderPeriod = null;
        target.filesCount = null;
        target.arrowButton = null;
        target.theRoot = null;

        // The listeners capture target, so they are removed here along with the view references.
        arrowView.setOnClickListener(null);
        arrowView = null;
        rootView.setOnClickListener(null);
        rootView.setOnLongClickListener(null);
        rootView = null;
    }
}
