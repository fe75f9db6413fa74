// Stand-in for libVLC's org.videolan.libvlc.LibVLC (org.videolan.android:libvlc-all): its natives
// can't load on the JVM. It keeps the options it was made with; the players built on it do the work.
package org.videolan.libvlc;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class LibVLC {
    private final Context context;
    private final List<String> options;

    public LibVLC(Context context) {
        this(context, new ArrayList<String>());
    }

    public LibVLC(Context context, List<String> options) {
        this.context = context;
        this.options = options != null ? new ArrayList<>(options) : new ArrayList<String>();
    }

    public void release() {
        options.clear();
    }
}
