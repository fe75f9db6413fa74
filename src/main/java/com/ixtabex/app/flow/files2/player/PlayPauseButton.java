/*
 * Image button that shows a play or pause icon and fades in and out. Showing it schedules an
 * automatic fade-out 1.5 s later on the main thread. toggleAppearing flips the shown state, and
 * cancelHide drops a pending fade-out, for example when the screen goes away.
 */
package com.ixtabex.app.flow.files2.player;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.ixtabex.app.R;

public final class PlayPauseButton extends AppCompatImageView {

    /**
     * Holds the last requested state, not the alpha partway through an animation.
     */
    private boolean visible;
    private final Handler handler;

    private final Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            setAppearing(false);
        }
    };

    public PlayPauseButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setPlaying(false);
        handler = new Handler(Looper.getMainLooper());
    }

    void cancelHide() {
        handler.removeCallbacks(hideRunnable);
    }

    void setVisibility(boolean visibility) {
        setAppearing(visibility);
    }

    void setPlaying(boolean playing) {
        setImageResource(playing ? R.drawable.ic_files_player_pause : R.drawable.ic_files_player_play);
    }

    void toggleAppearing() {
        setAppearing(!visible);
    }

    /**
     * Clickability follows visibility, so a faded-out button takes no taps. Showing the button
     * again restarts the timer: shown at 0 ms and again at 1000 ms, it fades out at 2500 ms.
     */
    private void setAppearing(boolean visible) {
        animate().alpha(visible ? 1f : 0f);
        this.visible = visible;
        setClickable(this.visible);

        if (this.visible) {
            cancelHide();
            handler.postDelayed(hideRunnable, 1500);
        } else {
            cancelHide();
        }
    }
}
