/*
 * Formats a second count as recording time and shows it in a TextView, including hours only when
 * they are nonzero.
 */
package com.ixtabex.app.util;

import android.content.res.Resources;
import android.widget.TextView;

import com.ixtabex.app.R;

public final class TimeFormatter {

    public static void showRecordingTime(int seconds, TextView timeView) {
        // Counts wrap every 36000 seconds. For example, 3725 gives payload 62, then sec 5, min 2
        // and hour 1, while 36061 wraps to 61 and shows 1 minute 1 second.
        final int normalizedTime = seconds % 36000;

        final int payload = normalizedTime / 60;
        final int sec = normalizedTime % 60;
        final int min = payload % 60;
        final int hour = payload / 60;

        setTimeText(hour, min, sec, timeView);
    }

    public static void setTimeText(int hour, int min, int sec, TextView timeView) {
        final Resources resources = timeView.getResources();
        // A zero hour selects the shorter format, which takes only minutes and seconds.
        final String timeText = hour > 0
                ? resources.getString(R.string.viewfinder_rec_time_with_hours, hour, min, sec)
                : resources.getString(R.string.viewfinder_rec_time_no_hours, min, sec);

        timeView.setText(timeText);
    }
}
