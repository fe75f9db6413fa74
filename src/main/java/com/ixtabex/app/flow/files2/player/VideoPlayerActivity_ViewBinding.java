/*
 * Wires VideoPlayerActivity to its layout. The constructor finds five views by id, stores them in
 * the activity's fields, and hooks clicks on the play/pause button and on the surface overlay to
 * the activity's handlers. The clicked views are kept here so that unbind, which may run only
 * once, can remove their listeners and drop every view reference the activity holds.
 */
package com.ixtabex.app.flow.files2.player;

import android.view.SurfaceView;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ixtabex.app.R;

public final class VideoPlayerActivity_ViewBinding implements Unbinder {
  private VideoPlayerActivity target;

  /**
   * Kept only for unbind; the overlay is stored in no activity field.
   */
  private View playPauseClickView;
  private View overlayClickView;

  public VideoPlayerActivity_ViewBinding(final VideoPlayerActivity target, View source) {
    this.target = target;

    View view;
    target.surfaceView = Utils.findRequiredViewAsType(source, R.id.theSurface, "field 'surfaceView'", SurfaceView.class);
    target.currentTimeLabel = Utils.findRequiredViewAsType(source, R.id.currentTimeLabel, "field 'currentTimeLabel'", TextView.class);
    target.totalTimeLabel = Utils.findRequiredViewAsType(source, R.id.totalTimeLabel, "field 'totalTimeLabel'", TextView.class);
    target.videoSeekBar = Utils.findRequiredViewAsType(source, R.id.videoSeekBar, "field 'videoSeekBar'", SeekBar.class);
    // The play/pause button is both a field and a click target, so it is looked up once as a plain
    // view and then cast to PlayPauseButton.
    view = Utils.findRequiredView(source, R.id.playPauseButton, "field 'playPauseButton' and method 'onPlayPauseClick'");
    target.playPauseButton = Utils.castView(view, R.id.playPauseButton, "field 'playPauseButton'", PlayPauseButton.class);
    playPauseClickView = view;
    // ButterKnife's DebouncingOnClickListener filters rapid repeated clicks before calling
    // doClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onPlayPauseClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.theSurfaceOverlay, "method 'onVideoSurfaceClick'");
    overlayClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onVideoSurfaceClick();
      }
    });
  }

  @Override
  public void unbind() {
    VideoPlayerActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.surfaceView = null;
    target.currentTimeLabel = null;
    target.totalTimeLabel = null;
    target.videoSeekBar = null;
    target.playPauseButton = null;

    // Removing the listeners stops the views from referencing the activity after unbinding.
    playPauseClickView.setOnClickListener(null);
    playPauseClickView = null;
    overlayClickView.setOnClickListener(null);
    overlayClickView = null;
  }
}
