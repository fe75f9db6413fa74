/*
 * Callbacks through which the video player reports time, duration and the end of playback.
 */
package com.ixtabex.app.flow.files2.player;

interface PlaybackListener {
    void onTimeChanged(int time);
    void onDurationChanged(int duration);
    void onPlaybackEnded();
}
