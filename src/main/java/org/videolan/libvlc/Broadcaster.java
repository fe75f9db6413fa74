package org.videolan.libvlc;

import android.content.Context;

/**
 * Broadcasts a stream to an RTMP destination through native VLC.
 *
 * @deprecated This class is deprecated.
 */
@Deprecated
public final class Broadcaster
{
    /**
     * Fixed output chain: H.264 video at 512 kbit/s and 23.97 fps, MP3 audio at 128 kbit/s with 2
     * channels at 44100 Hz, muxed as FLV over RTMP. %s takes the destination.
     */
    private static final String SOUT_PATTERN = "#transcode{vcodec=h264,vb=512,fps=23.97,scale=1,acodec=mp3,ab=128,channels=2,samplerate=44100}:standard{mux=flv,dst=%s,access=rtmp}";
    private final String name;

    /**
     * Creates Broadcaster
     * @param context
     * @param streamName
     * @param auth
     * @param destination RTMP destination inserted into the stream output chain
     */
    public Broadcaster(Context context, String streamName, String auth, String destination)
    {
        name = streamName;
        // The LibVLC instance is created before the native call and not kept.
        new LibVLC(context);
        nativeCreateBroadcast(name, auth, String.format(SOUT_PATTERN, destination));
    }

    /**
     * Performs start on broadcasting
     */
    public void start()
    {
        // Every native call gets only the stream name as its key.
        nativeStart(name);
    }

    /**
     * Performs stop on broadcasting
     */
    public void stop()
    {
        nativeStop(name);
    }

    /**
     * Releases broadcast resources
     */
    public void release()
    {
        nativeRelease(name);
    }

    private native void nativeCreateBroadcast(String name, String auth, String param);
    private native void nativeStart(String name);
    private native void nativeStop(String name);
    private native void nativeRelease(String name);
}
