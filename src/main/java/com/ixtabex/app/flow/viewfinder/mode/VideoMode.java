/*
 * Video record mode while not recording: an icon click saves a record time and asks the device to
 * start video, moving to a recording mode on success, while the primary action requests a switch
 * back to photo.
 */
package com.ixtabex.app.flow.viewfinder.mode;

import android.view.View;

import com.ixtabex.app.R;
import com.ixtabex.app.flow.device.api2.model.RecordMode;

final class VideoMode extends ViewfinderMode {

    @Override
    public RecordMode getMode() {
        return RecordMode.VIDEO;
    }

    @Override
    public void triggerPrimaryAction() {
        commander.switchToPhoto(new ModeSwitchListener(this, new PhotoMode()));
    }

    @Override
    void performAction() {
        final LocalSavingPrefs prefs = new LocalSavingPrefs(icon.getContext());
        prefs.saveRecordTime();
        // The recording mode starts with its timer running from zero and receives timerVisible
        // here, because transferTo does not copy that field.
        commander.startVideo(new ModeSwitchListener(this,
            new VideoRecordingMode(true, 0, timerVisible)));
    }

    @Override
    public void attachClickListener() {
        super.attachClickListener();
        icon.setImageResource(R.drawable.ic_viewfinder_rec);
        ViewfinderMode.setTopDrawable(R.drawable.ic_visor_mode_video_vector_proxy, label);
        label.setEnabled(true);
        timerView.setVisibility(View.INVISIBLE);
    }

    @Override
    public boolean isVideoMode() {
        return true;
    }
}
