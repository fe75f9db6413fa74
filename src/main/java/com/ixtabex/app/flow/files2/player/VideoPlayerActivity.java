/*
 * Full-screen activity that plays one video file given by its path. onResume builds a fresh
 * VideoPlayer on the surface and starts it, and onPause pauses and releases it, so each
 * pause-resume cycle uses a new player. The player reports back through PlaybackListener in
 * milliseconds, while the seek bar and labels work in whole seconds. Taps on the overlay show or
 * hide the play/pause button, and taps on that button toggle playback.
 */
package com.ixtabex.app.flow.files2.player;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.SurfaceView;
import android.view.WindowManager;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.ixtabex.app.R;
import com.ixtabex.app.base.BaseActivity;
import com.ixtabex.app.util.TimeFormatter;

public final class VideoPlayerActivity extends BaseActivity implements PlaybackListener {

    @BindView(R.id.theSurface)      SurfaceView surfaceView;
    @BindView(R.id.currentTimeLabel)TextView currentTimeLabel;
    @BindView(R.id.totalTimeLabel)  TextView totalTimeLabel;
    @BindView(R.id.videoSeekBar)    SeekBar videoSeekBar;
    @BindView(R.id.playPauseButton) PlayPauseButton playPauseButton;

    private VideoPlayer player;

    private void setFullscreen() {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /**
     * The path travels as an intent extra under key_path_to_video, which onResume and
     * onPlaybackEnded read back.
     */
    public static void start(Activity activity, String pathToVideo) {
        Intent intent = new Intent(activity, VideoPlayerActivity.class);
        intent.putExtra("key_path_to_video", pathToVideo);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setFullscreen();
        setContentViewAndBind(R.layout.activity_video_player);
    }

    @Override
    protected void onPause() {
        player.pause();
        player.releasePlayer();
        // The hide timer is cancelled too, so the button's pending fade-out does not run while the
        // activity is paused.
        playPauseButton.cancelHide();
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        player = new VideoPlayer(surfaceView, getIntent().getStringExtra("key_path_to_video"),this);
        player.play();

        playPauseButton.setPlaying(true);
        playPauseButton.setVisibility(true);
        // The listener is set again on each resume. Only user drags seek, because the setProgress
        // calls from onTimeChanged also reach onProgressChanged, with fromUser false. Progress is
        // in seconds: 42 becomes seekTo(42000), which, if the player is stopped, applies the time
        // and leaves it paused.
        videoSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress
                , boolean fromUser) {
                if (player != null && fromUser) {
                    player.seekTo(progress * 1000, true);
                }
            }
        });
    }

    @OnClick(R.id.theSurfaceOverlay)
    void onVideoSurfaceClick() {
        playPauseButton.toggleAppearing();
    }

    @OnClick(R.id.playPauseButton)
    void onPlayPauseClick() {
        // The new icon state is taken before toggling: while playing, shalPlay is false, so the
        // player pauses and the play icon is shown.
        boolean shalPlay = !player.isPlaying();
        if (player.isPlaying()) player.pause();
        else player.play();

        playPauseButton.setPlaying(shalPlay);
    }

    /**
     * Converts milliseconds to whole seconds for whichever label is passed in; for example, 65400
     * ms passes 65.
     */
    private void updateTimeLabel(int time,  TextView totalTimeLabel) {
        TimeFormatter.showRecordingTime(time / 1000, totalTimeLabel);
    }

    @Override public void onPlaybackEnded() {
        currentTimeLabel.setText(totalTimeLabel.getText());
        videoSeekBar.setProgress(videoSeekBar.getMax());
        onTimeChanged(0);
        // The finished player is released, and a new one is attached to the same file and surface
        // at time 0 with the play icon showing. The next tap on the button then starts the video
        // again.
        player.releasePlayer();
        player = new VideoPlayer(surfaceView, getIntent().getStringExtra("key_path_to_video"),this);
        player.seekTo(0, false);
        playPauseButton.setPlaying(false);
        playPauseButton.setVisibility(true);
    }

    @Override public void onTimeChanged(int time) {
        videoSeekBar.setProgress(time / 1000);
        updateTimeLabel(time, currentTimeLabel);
    }

    @Override public void onDurationChanged(int duration) {
        // Durations and times share the same seconds scale: a 90500 ms video gives a maximum of
        // 90, and a position of 45000 ms gives a progress of 45.
        videoSeekBar.setMax(duration / 1000);
        updateTimeLabel(duration, totalTimeLabel);
    }

}
