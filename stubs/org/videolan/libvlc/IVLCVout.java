// Stand-in for libVLC's org.videolan.libvlc.IVLCVout (org.videolan.android:libvlc-all): the video
// output of a MediaPlayer. Only the members the app calls.
package org.videolan.libvlc;

import android.view.SurfaceView;

public interface IVLCVout {
    interface Callback {
        void onSurfacesCreated(IVLCVout vlcVout);

        void onSurfacesDestroyed(IVLCVout vlcVout);
    }

    interface OnNewVideoLayoutListener {
        void onNewVideoLayout(IVLCVout vlcVout, int width, int height, int visibleWidth, int visibleHeight, int sarNum, int sarDen);
    }

    void setVideoView(SurfaceView videoSurfaceView);

    void setWindowSize(int width, int height);

    void addCallback(Callback callback);

    void removeCallback(Callback callback);

    void attachViews(OnNewVideoLayoutListener onNewVideoLayoutListener);

    void detachViews();
}
