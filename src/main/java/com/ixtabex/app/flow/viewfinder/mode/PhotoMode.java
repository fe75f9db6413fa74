/*
 * Photo record mode of the viewfinder: clicking the icon bounces it and asks the device to take a
 * photo, staying in photo mode afterwards, while the primary action requests a switch to video.
 * attachClickListener sets the photo icon and label and hides the timer.
 */
package com.ixtabex.app.flow.viewfinder.mode;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.ixtabex.app.R;
import com.ixtabex.app.flow.device.api2.model.RecordMode;
import com.ixtabex.app.flow.functions.IconTinter;

final class PhotoMode extends ViewfinderMode {

    @Override
    public RecordMode getMode() {
        return RecordMode.PHOTO;
    }

    @Override
    public void triggerPrimaryAction() {
        // The change to VideoMode happens only when the device accepted the switch.
        commander.switchToVideo(new ModeSwitchListener(this, new VideoMode()));
    }

    @Override
    public void attachClickListener() {
        super.attachClickListener();
        icon.setImageResource(R.drawable.ic_viewfinder_photo);
        ViewfinderMode.setTopDrawable(R.drawable.ic_visor_mode_photo_vector_proxy, label);
        label.setEnabled(true);
        // The timer stays hidden in this mode, unlike VideoRecordingMode, which can show it.
        timerView.setVisibility(View.INVISIBLE);
    }

    @Override
    void performAction() {
        playBounceAnimation();
        // The listener has no next mode, so on either outcome the controls are only re-enabled and
        // the mode stays PhotoMode.
        commander.takePhoto(new ViewfinderMode.ModeSwitchListener(this));

    }

    private void playBounceAnimation() {
        final Animation animation = AnimationUtils.loadAnimation(icon.getContext(), R.anim.bounce);
        final Animation.AnimationListener listener = new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(final Animation animation) {
                // The pressed image is shown for the length of the bounce, then replaced in
                // onAnimationEnd.
                icon.setImageResource(R.drawable.img_viewfinder_rec_pressed);
            }

            @Override
            public void onAnimationEnd(final Animation animation) {
                // After the bounce, the icon returns to a resting image that depends on whether
                // night mode is on.
                int id = IconTinter.Companion.isNightModeEnabled(icon.getContext())
                    ? R.drawable.img_viewfinder_rec : R.drawable.ic_viewfinder_photo_normal;
                icon.setImageResource(id);
            }

            @Override
            public void onAnimationRepeat(final Animation animation) {

            }
        };
        animation.setAnimationListener(listener);
        // The animation runs independently of the photo command, so the icon can settle back
        // before the device result arrives.
        icon.startAnimation(animation);
    }

    @Override
    public boolean isPhotoMode() {
        return true;
    }
}
