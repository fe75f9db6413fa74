package com.ixtabex.app.flow.files2.player;

import android.net.Uri;
import android.view.SurfaceView;

import com.ixtabex.app.flow.viewfinder.VlcPreviewPlayer;
import com.ixtabex.app.util.AppLogger;

import org.videolan.libvlc.Media;
import org.videolan.libvlc.MediaPlayer;

/**
 * VLC-backed player for a single media path that reports progress to a PlaybackListener.
 */
final class VideoPlayer extends VlcPreviewPlayer {

    private final String mediaPath;
    private final PlaybackListener listener;

    VideoPlayer(SurfaceView surfaceView, String mediaPath, PlaybackListener listener) {
        super(surfaceView);

        this.mediaPath = mediaPath;
        this.listener = listener;

        startPlayback(false);
        prepareMedia();
    }

    private void prepareMedia() {
        Media media = new Media(getLibVlc(), Uri.parse(mediaPath));
        // Hardware decoding is enabled but not forced.
        media.setHWDecoderEnabled(true, false);
        getMediaPlayer().setMedia(media);
        // The player keeps its own reference to the media once it is attached.
        media.release();
    }

    boolean isPlaying() {
        // This check returns false when there is no media player. pause, play and seekTo assume
        // one exists.
        if (getMediaPlayer() == null) return false;
        return getMediaPlayer().isPlaying();
    }

    void pause() {
        if (getMediaPlayer().isPlaying()) {
            getMediaPlayer().pause();
        }
    }

    void play() {
        if (!getMediaPlayer().isPlaying()) {
            getMediaPlayer().play();
        }
    }

    /**
     * milli is in ms. shalPause only matters when the player is not already playing.
     */
    void seekTo(int milli, boolean shalPause) {
        if(!isPlaying() && shalPause) {
            // the player is started briefly so that the new time is applied, then paused again
            try {
                getMediaPlayer().play();
                getMediaPlayer().setTime(milli);
                getMediaPlayer().pause();
            } catch (NullPointerException e) {
                AppLogger.YKN.error(e.getLocalizedMessage());
            }
        } else {
            getMediaPlayer().setTime(milli);
        }
    }

    @Override protected MediaPlayer.EventListener createEventListener() {
        return new MediaPlayer.EventListener() {

            private boolean durationReported = false;

            // The duration is reported once, at the first event where the media has a positive
            // length.
            @Override public void onEvent(MediaPlayer.Event event) {
                long duration = getMediaPlayer().getMedia().getDuration();

                if (!durationReported && duration > 0) {
                    listener.onDurationChanged((int) duration);
                    durationReported = true;
                }

                switch (event.type) {
                    case MediaPlayer.Event.EndReached : {
                        listener.onPlaybackEnded();
                        break;
                    }

                    case MediaPlayer.Event.TimeChanged:
                        // Reports VLC's time as is, in the same ms scale that seekTo uses.
                        listener.onTimeChanged((int) event.getTimeChanged());
                        break;
                }
            }
        };
    }
}
