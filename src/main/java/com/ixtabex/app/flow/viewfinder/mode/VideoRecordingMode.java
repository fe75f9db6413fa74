/*
 * Video mode while recording: it sets up the TimerView from its constructor state and forwards
 * resume and pause to the timer. A click, or a return to the foreground, asks the device to stop
 * video, then switches to VideoMode and clears the saved record time. Only the icon is re-enabled
 * by this mode, so the label stays disabled.
 */
package com.ixtabex.app.flow.viewfinder.mode;

import android.view.View;

import com.ixtabex.app.R;
import com.ixtabex.app.flow.device.api2.model.RecordMode;
import com.ixtabex.app.util.AppLogger;

final class VideoRecordingMode extends ViewfinderMode {
    private final boolean timerRunning;
    private long elapsedTime;
    private boolean showTimer;

    VideoRecordingMode(boolean timerRunning, long elapsedTime, boolean showTimer) {
        this.timerRunning = timerRunning;
        this.elapsedTime = elapsedTime;
        this.showTimer = showTimer;
    }

    @Override
    public RecordMode getMode() {
        return RecordMode.VIDEO_RECORDING;
    }

    @Override
    public void triggerPrimaryAction() {}

    @Override
    public void onResume() {
        timerView.refresh();
    }

    @Override
    public void onPause() {
        timerView.pause();
    }

    @Override
    public void attachClickListener() {
        super.attachClickListener();
        icon.setImageResource(R.drawable.ic_viewfinder_stop_rec);
        ViewfinderMode.setTopDrawable(R.drawable.ic_visor_mode_video_vector_proxy, label);
        label.setEnabled(false);
        timerView.setState(timerRunning, elapsedTime);
        // Hidden only when the device is not a viewfinder device and the timer was not requested;
        // for example a LocalCameraManager device shows it even with showTimer false.
        if (!commander.isViewfinderDevice() && !showTimer) {
            timerView.setVisibility(View.INVISIBLE);
        } else {
            timerView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onVisibilityChanged(final boolean isForeground) {
        // Stopping first means the timer no longer runs whether or not a stop command follows.
        timerView.stop();
        if (isForeground) {
            performAction();
        }
    }

    @Override
    void performAction() {
        commander.stopVideo(new ModeSwitchListener(this, new VideoMode()) {
            @Override
            protected void onSwitchSucceeded() {
                super.onSwitchSucceeded();
                final LocalSavingPrefs savingPrefs =
                    new LocalSavingPrefs(icon.getContext());
                savingPrefs.clearRecordTime();
                // getParent is null once the timer view has been removed from its layout, and then
                // it is not refreshed.
                if (timerView.getParent() != null) {
                    timerView.refresh();
                }
            }
        });
    }

    @Override
    protected void setControlsEnabled(final boolean enabled) {
        AppLogger.YKN.error("setControlsEnabled " + enabled);
        icon.setEnabled(enabled);
    }
}
