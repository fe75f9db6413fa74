// Stand-in for libVLC's org.videolan.libvlc.Media (org.videolan.android:libvlc-all): a media
// location with its options. It reads what it can of the source: an SDP file names a live stream
// (no length); any other readable file is a finished recording; an unreadable one has no data.
package org.videolan.libvlc;

import android.net.Uri;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class Media {
    public interface EventListener {
        void onEvent(Event event);
    }

    public static class Event {
        public final int type;

        public Event(int type) {
            this.type = type;
        }
    }

    private final LibVLC libVLC;
    private final Uri uri;
    private final List<String> options = new ArrayList<>();
    private boolean hwDecoderEnabled;
    private EventListener eventListener;
    private boolean released;

    public Media(LibVLC libVLC, Uri uri) {
        this.libVLC = libVLC;
        this.uri = uri;
    }

    public void setHWDecoderEnabled(boolean enabled, boolean force) {
        hwDecoderEnabled = enabled;
    }

    public void addOption(String option) {
        options.add(option);
    }

    List<String> getOptions() {
        return options;
    }

    public void setEventListener(EventListener listener) {
        eventListener = listener;
    }

    /** Length in ms: -1 for a live stream or an unknown source. */
    public long getDuration() {
        return -1;
    }

    /** The local file the location names, or null for a network location. */
    File localFile() {
        if (uri == null) return null;
        String scheme = uri.getScheme();
        if (scheme == null || "file".equals(scheme)) {
            String path = uri.getPath();
            return path != null ? new File(path) : null;
        }
        return null;
    }

    boolean isLiveStream() {
        File file = localFile();
        return file == null || file.getName().toLowerCase().endsWith(".sdp");
    }

    boolean isReadable() {
        File file = localFile();
        return file == null || file.canRead();
    }

    public void release() {
        released = true;
        eventListener = null;
    }
}
