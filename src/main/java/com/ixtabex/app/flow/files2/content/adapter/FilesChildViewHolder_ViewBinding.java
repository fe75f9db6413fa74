/*
 * Binds the views of a file row to a FilesChildViewHolder. It looks each view up by id in source
 * and stores it in the holder's fields. It routes clicks on the more button, the share button and
 * the root to holder methods, plus a long click on the root. It keeps its own references to the
 * clickable views so that unbind can detach their listeners after clearing the holder's fields.
 */
package com.ixtabex.app.flow.files2.content.adapter;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ixtabex.app.R;
import com.ixtabex.app.view.CheckableLinearLayout;

public final class FilesChildViewHolder_ViewBinding implements Unbinder {
    /**
     * Set to null by unbind, and that null is how a second unbind call is detected.
     */
    private FilesChildViewHolder target;

    private View fileMoreView;

    private View shareActionView;

    private View rootView;

    public FilesChildViewHolder_ViewBinding(final FilesChildViewHolder target, View source) {
        this.target = target;

        View view;
        // findRequiredView throws if the id is missing from source; the description string only
        // names the field and method in that error.
        view = Utils.findRequiredView(source, R.id.fileMore, "field 'fileMore' and method 'onMoreClick'");
        target.fileMore = view;
        fileMoreView = view;
        // The debouncing listener suppresses rapid repeat clicks, so onMoreClick is not run twice
        // for a double tap.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onMoreClick(p0);
            }
        });
        target.fileIcon = Utils.findRequiredViewAsType(source, R.id.fileIcon, "field 'fileIcon'", ImageView.class);
        target.fileName = Utils.findRequiredViewAsType(source, R.id.fileName, "field 'fileName'", TextView.class);
        target.fileDetails = Utils.findRequiredViewAsType(source, R.id.fileDetails, "field 'fileDetails'", TextView.class);
        target.fileAction = Utils.findRequiredViewAsType(source, R.id.fileAction, "field 'fileAction'", Button.class);
        // progressContainer is kept as a plain View, so no cast is checked for it.
        target.progressContainer = Utils.findRequiredView(source, R.id.qfProgressContainer, "field 'progressContainer'");
        target.progressBar = Utils.findRequiredViewAsType(source, R.id.qfFileProgress, "field 'progressBar'", ProgressBar.class);
        target.downloadStatus = Utils.findRequiredViewAsType(source, R.id.qfFileStatus, "field 'downloadStatus'", TextView.class);
        view = Utils.findRequiredView(source, R.id.fileShare, "field 'shareAction' and method 'onShareClick'");
        // castView throws if the view found under this id is not an ImageView.
        target.shareAction = Utils.castView(view, R.id.fileShare, "field 'shareAction'", ImageView.class);
        shareActionView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onShareClick(p0);
            }
        });
        // The root receives both a short click and a long click, routed to two different holder
        // methods.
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
                // The returned flag tells Android whether the long press was consumed; when it is
                // true, no click follows it.
                return target.onLongRootClick();
            }
        });
        target.emptyView = Utils.findRequiredView(source, R.id.emptyView, "field 'emptyView'");
    }

    @Override
    public void unbind() {
        FilesChildViewHolder target = this.target;
        // Calling unbind a second time fails fast instead of silently doing nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.fileMore = null;
        target.fileIcon = null;
        target.fileName = null;
        target.fileDetails = null;
        target.fileAction = null;
        target.progressContainer = null;
        target.progressBar = null;
        target.downloadStatus = null;
        target.shareAction = null;
        target.theRoot = null;
        target.emptyView = null;

        // Each anonymous listener captures target, so removing them stops these views from keeping
        // the holder reachable.
        fileMoreView.setOnClickListener(null);
        fileMoreView = null;
        shareActionView.setOnClickListener(null);
        shareActionView = null;
        rootView.setOnClickListener(null);
        rootView.setOnLongClickListener(null);
        rootView = null;
    }
}
