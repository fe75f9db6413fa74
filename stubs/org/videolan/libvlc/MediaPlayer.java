// Stand-in for libVLC's org.videolan.libvlc.MediaPlayer (org.videolan.android:libvlc-all): its
// natives can't load on the JVM. It decodes nothing; it reports to the listener on the main thread
// what a player of the source would: Opening and Playing on play(), then EndReached when the
// source ends (a finished recording at once, an unreadable source after EncounteredError; a live
// SDP stream plays until stopped). A ":sout=...access=file" option creates its destination file;
// a ":sout=...access=rtmp" one (restreaming) is recorded: lastNetworkOutput() gives its address.
package org.videolan.libvlc;

import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MediaPlayer {
    public interface EventListener {
        void onEvent(Event event);
    }

    public static class Event {
        public static final int Opening = 0x102;
        public static final int Playing = 0x104;
        public static final int Paused = 0x105;
        public static final int Stopped = 0x106;
        public static final int EndReached = 0x109;
        public static final int EncounteredError = 0x10a;
        public static final int TimeChanged = 0x10b;

        public final int type;
        private final long timeChanged;

        public Event(int type) {
            this(type, 0);
        }

        public Event(int type, long timeChanged) {
            this.type = type;
            this.timeChanged = timeChanged;
        }

        public long getTimeChanged() {
            return timeChanged;
        }
    }

    private static final Pattern FILE_SOUT = Pattern.compile("dst='([^']*)',access=file");
    private static final Pattern RTMP_SOUT = Pattern.compile("dst='([^']*)',access=rtmp");
    private static volatile String lastNetworkOutput;

    /** The address of the last network stream output a player started sending to, or null. */
    public static String lastNetworkOutput() {
        return lastNetworkOutput;
    }

    private final LibVLC libVLC;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Vout vout = new Vout();
    private EventListener eventListener;
    private Media media;
    private boolean playing;
    private int volume = 100;
    private long time;

    public MediaPlayer(LibVLC libVLC) {
        this.libVLC = libVLC;
    }

    public void setEventListener(EventListener listener) {
        eventListener = listener;
    }

    public IVLCVout getVLCVout() {
        return vout;
    }

    public Media getMedia() {
        return media;
    }

    public void setMedia(Media media) {
        this.media = media;
    }

    public int getVolume() {
        return volume;
    }

    public int setVolume(int volume) {
        this.volume = volume;
        return 0;
    }

    public boolean isPlaying() {
        return playing;
    }

    public void play() {
        if (media == null || playing) return;
        playing = true;
        post(new Event(Event.Opening));
        createFileOutput(media);
        for (String option : media.getOptions()) {
            Matcher matcher = RTMP_SOUT.matcher(option);
            if (option.startsWith(":sout=") && matcher.find()) lastNetworkOutput = matcher.group(1);
        }
        if (!media.isReadable()) {
            playing = false;
            post(new Event(Event.EncounteredError));
            post(new Event(Event.EndReached));
            return;
        }
        post(new Event(Event.Playing));
        post(new Event(Event.TimeChanged, time));
        if (!media.isLiveStream()) {
            playing = false;
            post(new Event(Event.EndReached));
        }
    }

    public void pause() {
        if (!playing) return;
        playing = false;
        post(new Event(Event.Paused));
    }

    public void stop() {
        boolean wasPlaying = playing;
        playing = false;
        time = 0;
        if (wasPlaying) post(new Event(Event.Stopped));
    }

    /**
     * This only records the position and posts one TimeChanged, and play() posts a single
     * TimeChanged, so time never advances, unlike libVLC, which keeps reporting the time while
     * media plays.
     */
    public void setTime(long time) {
        this.time = time;
        post(new Event(Event.TimeChanged, time));
    }

    public void release() {
        stop();
        eventListener = null;
        media = null;
    }

    private void post(final Event event) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                EventListener listener = eventListener;
                if (listener != null) listener.onEvent(event);
            }
        });
    }

    // Recording to a file: the destination named by the stream output is created.
    private static void createFileOutput(Media media) {
        for (String option : media.getOptions()) {
            if (!option.startsWith(":sout=")) continue;
            Matcher matcher = FILE_SOUT.matcher(option);
            if (!matcher.find()) continue;
            File file = new File(matcher.group(1));
            File parent = file.getParentFile();
            if (parent != null) parent.mkdirs();
            try {
                file.createNewFile();
            } catch (IOException ignored) {
            }
        }
    }

    private final class Vout implements IVLCVout {
        private final List<Callback> callbacks = new ArrayList<>();
        private SurfaceView videoView;
        private boolean attached;

        @Override
        public void setVideoView(SurfaceView videoSurfaceView) {
            videoView = videoSurfaceView;
        }

        /**
         * The size is ignored in this stub; libVLC uses it to lay out its video output.
         */
        @Override
        public void setWindowSize(int width, int height) {
        }

        @Override
        public void addCallback(Callback callback) {
            if (!callbacks.contains(callback)) callbacks.add(callback);
        }

        @Override
        public void removeCallback(Callback callback) {
            callbacks.remove(callback);
        }

        /**
         * The layout listener is never called here, since nothing is decoded; libVLC calls it once
         * the video's dimensions are known.
         */
        @Override
        public void attachViews(OnNewVideoLayoutListener onNewVideoLayoutListener) {
            if (attached || videoView == null) return;
            attached = true;
            for (Callback callback : new ArrayList<>(callbacks)) callback.onSurfacesCreated(this);
        }

        @Override
        public void detachViews() {
            if (!attached) return;
            attached = false;
            for (Callback callback : new ArrayList<>(callbacks)) callback.onSurfacesDestroyed(this);
        }
    }
}
