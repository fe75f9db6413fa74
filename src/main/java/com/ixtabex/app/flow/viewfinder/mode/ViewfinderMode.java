/*
 * Base of a small state machine for the viewfinder record controls: initialize wires the icon,
 * label, timer, listener and a DeviceCommander, create builds the mode for a RecordMode, and each
 * subclass turns icon clicks into device commands. ModeSwitchListener disables the controls while
 * a command runs and, on success, calls transferTo, which hands the shared views and commander to
 * the next mode and reports it to the ModeListener.
 */
package com.ixtabex.app.flow.viewfinder.mode;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixtabex.app.flow.device.api2.DeviceStatus;
import com.ixtabex.app.flow.device.api2.model.RecordMode;
import com.ixtabex.app.view.TimerView;

import java.lang.ref.WeakReference;

/**
 * Holds the state of the viewfinder record mode controls and hands over to another mode
 * once a device command has been processed.
 */
public abstract class ViewfinderMode implements View.OnClickListener {

    /**
     * Weak, so a mode does not keep its listener alive; once the listener is cleared, transferTo
     * skips the switch.
     */
    protected WeakReference<ModeListener> listener;

    protected ImageView icon;
    protected TextView label;
    protected TimerView timerView;
    protected boolean timerVisible;

    protected DeviceCommander commander;

    /**
     * Must run, or transferTo must fill the fields, before attachClickListener or any action,
     * since those dereference icon, label, timerView and commander.
     */
    public void initialize(final ModeListener listener, final ImageView icon, final TextView label,
                           final TimerView timerView, final DeviceStatus deviceApi, boolean timerVisible) {
        this.listener = new WeakReference<>(listener);
        this.icon = icon;
        this.label = label;
        this.timerView = timerView;
        this.commander = new DeviceCommander(deviceApi);
        this.timerVisible = timerVisible;
    }

    public abstract RecordMode getMode();

    protected void setControlsEnabled(final boolean enabled) {
        icon.setEnabled(enabled);
        label.setEnabled(enabled);
    }

    public abstract void triggerPrimaryAction();

    public interface ModeListener {
        void onModeChanged(ViewfinderMode mode);
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void attachClickListener() {
        icon.setOnClickListener(this);
    }

    public void onVisibilityChanged(boolean isForeground) {
    }

    @Override
    public void onClick(final View v) {
        // Clicks from any other view registered with this listener are ignored.
        if (v == icon) {
            performAction();
        }
    }

    abstract void performAction();

    protected static void setTopDrawable(final int drawableRes, final TextView target) {
        // Zeros mean no drawable on the left, right and bottom, so only the top icon is shown
        // above the text.
        target.setCompoundDrawablesWithIntrinsicBounds(0, drawableRes, 0, 0);
    }

    /**
     * Replace current mode with new mode.
     */
    protected final void transferTo(final ViewfinderMode newMode) {
        final ModeListener listener = this.listener.get();

        if (listener != null) {
            // Views and commander are shared by reference rather than re-created; timerVisible is
            // not among the copied fields, so it reaches the new mode only through a constructor.
            newMode.listener = this.listener;
            newMode.icon = this.icon;
            newMode.label = this.label;
            newMode.timerView = this.timerView;
            newMode.commander = this.commander;

            listener.onModeChanged(newMode);
        }
    }

    public static ViewfinderMode create(final RecordMode mode, final Context context, boolean timerVisible) {
        switch (mode) {
            case PHOTO: return new PhotoMode();
            case VIDEO: return new VideoMode();
            // A restored recording starts with the timer stopped at the elapsed time saved in
            // preferences.
            case VIDEO_RECORDING:
                final LocalSavingPrefs prefs = new LocalSavingPrefs(context);
                return new VideoRecordingMode(false, prefs.getRecordTime(), timerVisible);
            // Any other RecordMode value returns null.
            default:    return null;
        }
    }

    public boolean isVideoMode() {
        return false;
    }

    public boolean isPhotoMode() {
        return false;
    }

    /**
     * Disables the current mode's controls while a command runs and re-enables them on either
     * outcome. If a next mode was given, it switches to that mode when the command succeeded.
     */
    static class ModeSwitchListener implements DeviceCommander.ResultCallback {
        private final ViewfinderMode nextMode;
        private final ViewfinderMode currentMode;

        ModeSwitchListener(final ViewfinderMode currentMode) {
            this(currentMode, null);
        }

        ModeSwitchListener(final ViewfinderMode currentMode, final ViewfinderMode nextMode) {
            this.nextMode = nextMode;
            this.currentMode = currentMode;
        }

        @Override
        public void onStarted() {
            currentMode.setControlsEnabled(false);

        }

        @Override
        public final void onResult(final boolean isSuccess) {
            // onResult is final, so subclasses react through onSwitchSucceeded and onSwitchFailed
            // instead.
            if (isSuccess) {
                onSwitchSucceeded();
            } else {
                onSwitchFailed();
                // Re-enabling here as well keeps the controls usable on failure even if an
                // override of onSwitchFailed skips super.
                currentMode.setControlsEnabled(true);
            }
        }

        protected void onSwitchFailed() {
            currentMode.setControlsEnabled(true);
        }

        protected void onSwitchSucceeded() {
            // The mode being left gets its controls back before transferTo hands the views to the
            // next mode.
            currentMode.setControlsEnabled(true);
            if (nextMode != null) {
                currentMode.transferTo(nextMode);
            }
        }
    }
}
