/*
 * Wires StreamPreviewFragment's view fields to views in the inflated layout and routes clicks on
 * the options, lock and record-image views to the fragment's handlers; unbind undoes all of it.
 * Each clickable view is also kept in a field of this class, so unbind can detach its listener
 * after the fragment's own references are cleared.
 */
package com.ixtabex.app.flow.restreaming.preview;

import android.view.View;
import android.widget.ImageView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ixtabex.app.R;
import com.ixtabex.app.flow.viewfinder.ModeAwareVisorControlFragment_ViewBinding;
import com.ixtabex.app.view.TimerView;

public final class StreamPreviewFragment_ViewBinding extends ModeAwareVisorControlFragment_ViewBinding {
    private StreamPreviewFragment target;
    /**
     * These three view fields exist only so unbind can detach the click listeners; viewRecImage
     * has no counterpart field on the fragment.
     */
    private View viewLockScreen;
    private View viewShowOptions;
    private View viewRecImage;

    public StreamPreviewFragment_ViewBinding(final StreamPreviewFragment target, View source) {
        super(target, source);
        this.target = target;
        // Each lookup is required: a missing id or a wrong view type fails at bind time with a
        // message naming the field, rather than later as a null reference.
        target.timerView = Utils.findRequiredViewAsType(source, R.id.timerView, "field 'timerView'", TimerView.class);
        target.microphoneView = Utils.findRequiredViewAsType(source, R.id.microphone, "field 'microphoneView'", ImageView.class);
        target.timerContainer = Utils.findRequiredView(source, R.id.timer_container, "field 'timerContainer'");
        target.oneLineSeparator = Utils.findRequiredView(source, R.id.one_line_separator, "field 'oneLineSeparator'");
        target.recTimeMarker = Utils.findRequiredView(source, R.id.viewfinderRecTimeView, "field 'recTimeMarker'");
        View view = Utils.findRequiredView(source, R.id.showOptions, "field 'showOptions' and method 'onOptionsButtonClick$Real_Stream_4_5_13_prodFullRelease'");
        target.showOptions = view;
        this.viewShowOptions = view;
        // DebouncingOnClickListener drops clicks that arrive in quick succession, so a fast double
        // tap calls the handler only once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onOptionsButtonClick$Real_Stream_4_5_13_prodFullRelease();
            }
        });
        target.fileViewModeLabel = Utils.findRequiredView(source, R.id.fileMode_viewGroup, "field 'fileViewModeLabel'");
        View view2 = Utils.findRequiredView(source, R.id.lockScreen, "field 'lockScreenView' and method 'onLockClick$Real_Stream_4_5_13_prodFullRelease'");
        target.lockScreenView = view2;
        this.viewLockScreen = view2;
        view2.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onLockClick$Real_Stream_4_5_13_prodFullRelease();
            }
        });
        // The record-image view is bound only for its click, which calls the fragment's
        // stop-stream handler.
        View view3 = Utils.findRequiredView(source, R.id.viewfinderRecImage, "method 'onStopStreamClick$Real_Stream_4_5_13_prodFullRelease'");
        this.viewRecImage = view3;
        view3.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onStopStreamClick$Real_Stream_4_5_13_prodFullRelease();
            }
        });
    }

    @Override
    public void unbind() {
        // Calling unbind twice throws, because target is null after the first call.
        StreamPreviewFragment target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;
        target.timerView = null;
        target.microphoneView = null;
        target.timerContainer = null;
        target.oneLineSeparator = null;
        target.recTimeMarker = null;
        target.showOptions = null;
        target.fileViewModeLabel = null;
        target.lockScreenView = null;
        // Removing the listeners stops the views from holding the anonymous listeners, which
        // reference the fragment.
        this.viewShowOptions.setOnClickListener(null);
        this.viewShowOptions = null;
        this.viewLockScreen.setOnClickListener(null);
        this.viewLockScreen = null;
        this.viewRecImage.setOnClickListener(null);
        this.viewRecImage = null;
        super.unbind();
    }
}
