/*
 * Plays a LibVLC stream into a SurfaceView and resizes the view to fit the video's aspect ratio.
 * Subclasses supply the event listener, may override the LibVLC options and may react to size
 * changes. startPlayback builds the LibVLC instance and the player, applies the mute state and
 * attaches the surface. After that, LibVLC calls onNewVideoLayout to fit the view. releasePlayer
 * tears both down and nulls the fields, so a repeated release does nothing until playback starts
 * again.
 */
package com.ixtabex.app.flow.viewfinder;

import android.content.Context;
import android.graphics.PixelFormat;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

import org.videolan.libvlc.IVLCVout;
import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.Media;
import org.videolan.libvlc.MediaPlayer;

public abstract class VlcPreviewPlayer implements IVLCVout.Callback, IVLCVout.OnNewVideoLayoutListener {
    private final SurfaceView surfaceView;
    private final SurfaceHolder surfaceHolder;

    private int savedVolume = 100;
    private LibVLC libVlc;
    private MediaPlayer mediaPlayer;

    public VlcPreviewPlayer(SurfaceView surfaceView) {
        this.surfaceView = surfaceView;
        this.surfaceHolder = surfaceView.getHolder();
    }

    /**
     * muted is unboxed when passed on, so it must not be null. The window size comes from the
     * surface's size at the moment of the call.
     */
    protected final void startPlayback(Boolean muted) {
        surfaceHolder.setKeepScreenOn(true);
        surfaceHolder.setFormat(PixelFormat.RGBX_8888);
        Context context = surfaceView.getContext();
        libVlc = new LibVLC(context.getApplicationContext(), createLibVlcOptions());
        mediaPlayer = new MediaPlayer(libVlc);
        mediaPlayer.setEventListener(createEventListener());
        setMuted(muted);
        IVLCVout vout = mediaPlayer.getVLCVout();
        vout.setVideoView(surfaceView);
        vout.setWindowSize(surfaceView.getWidth(), surfaceView.getHeight());
        vout.addCallback(this);
        vout.attachViews(this);
    }

    protected final LibVLC getLibVlc() {
        return libVlc;
    }

    protected final MediaPlayer getMediaPlayer() {
        return mediaPlayer;
    }

    protected abstract MediaPlayer.EventListener createEventListener();

    protected ArrayList<String> createLibVlcOptions() {
        ArrayList<String> options = new ArrayList<>();
        options.add("--audio-time-stretch");
        options.add("-vvv");
        options.add("--vout=android-display");
        return options;
    }

    /**
     * Muting stores the current volume before setting it to zero. Unmuting restores the saved
     * value, which is 100 until something is stored, so an unmuted fresh player plays at 100.
     */
    private void setMuted(boolean muted) {
        if (muted) {
            savedVolume = mediaPlayer.getVolume();
        }
        mediaPlayer.setVolume(muted ? 0 : savedVolume);
    }

    @Override
    public final void onNewVideoLayout(IVLCVout ivlcVout, int width, int height, int visibleWidth, int visibleHeight, int sarNum, int sarDen) {
        Log.e("NewVideoLayout", "width " + width + " height " + height + " visibleWidth " + visibleWidth +
                " visibleHeight " + visibleHeight + " sarNum " + sarNum + " sarDen " + sarDen);
        updateLayoutSize(width, height);
    }

    protected void onVideoSizeChanged(int width, int height) {

    }

    // Fits the surface into its parent while keeping the video aspect ratio.
    private void updateLayoutSize(int videoWidth, int videoHeight) {
        View container = (View) surfaceView.getParent();
        int screenHeight = container.getHeight();
        int screenWidth = container.getWidth();
        // A parent that has not been measured yet, with a zero side, is skipped.
        if (screenWidth * screenHeight <= 0) {
            return;
        }
        float videoArg = videoWidth / (float) videoHeight;
        // This is the height the video needs at full parent width. Example: a 1920x1200 parent and
        // 640x480 video need 1920/640*480=1440, which exceeds 1200, so the width becomes
        // round(1200*1.333)=1600. A 1920x1080 parent with 1280x720 video needs exactly 1080, so it
        // keeps the full width.
        float screenVideoWidth = screenWidth / (float) videoWidth * videoHeight;
        if (screenVideoWidth > screenHeight) {
            screenWidth = Math.round(screenHeight * videoArg);
        } else {
            screenHeight = Math.round(screenWidth / videoArg);
        }
        ViewGroup.LayoutParams lp = surfaceView.getLayoutParams();
        // Layout params are written, and the subclass hook fires, only when the fitted size
        // differs from the current size.
        if (lp.width != screenWidth || lp.height != screenHeight) {
            lp.width = screenWidth;
            lp.height = screenHeight;
            surfaceView.setLayoutParams(lp);
            onVideoSizeChanged(screenWidth, screenHeight);
        }
    }

    /**
     * A null libVlc means nothing was started or it was already released. In the first block, if
     * getMedia returns null the next call throws, and the swallowed exception skips the rest of
     * that block. The finally clauses always null both fields.
     */
    public final void releasePlayer() {
        if (libVlc == null) {
            return;
        }
        try {
            Media media = mediaPlayer.getMedia();
            media.setEventListener(null);
            mediaPlayer.setEventListener(null);
            mediaPlayer.stop();
            mediaPlayer.setMedia(null);
            mediaPlayer.getVLCVout().removeCallback(this);
            mediaPlayer.getVLCVout().detachViews();
            media.release();
        } catch (NullPointerException ignore) {
        }
        try {
            mediaPlayer.release();
        } catch (NullPointerException ignore) {
        } finally {
            mediaPlayer = null;
        }
        try {
            libVlc.release();
        } catch (NullPointerException ignore) {
        } finally {
            libVlc = null;
        }
    }

    @Override
    public final void onSurfacesCreated(IVLCVout ivlcVout) {
    }

    @Override
    public final void onSurfacesDestroyed(IVLCVout ivlcVout) {
    }
}
