/*
 * Runs viewfinder commands off the main thread and reports back through a callback: each public
 * method picks a Command, and a fresh CommandTask calls onStarted, evaluates that command's
 * availability check against the DeviceStatus in the background, then passes the boolean to
 * onResult. The result of a command is therefore the outcome of its status check.
 */
package com.ixtabex.app.flow.viewfinder.mode;

import android.os.AsyncTask;

import com.ixtabex.app.flow.device.api2.DeviceStatus;

final class DeviceCommander {
    private final DeviceStatus deviceApi;

    DeviceCommander(final DeviceStatus deviceApi) {
        this.deviceApi = deviceApi;
    }

    void takePhoto(final ResultCallback listener) {
        execute(Command.MAKE_PHOTO, listener);
    }

    void startVideo(final ResultCallback listener) {
        execute(Command.START_VIDEO, listener);
    }

    void stopVideo(final ResultCallback listener) {
        execute(Command.STOP_VIDEO, listener);
    }

    void switchToPhoto(final ResultCallback listener) {
        execute(Command.SWITCH_TO_PHOTO, listener);
    }

    void switchToVideo(final ResultCallback listener) {
        execute(Command.SWITCH_TO_VIDEO, listener);
    }

    private void execute(final Command command, final ResultCallback listener) {
        // A new task is built per call, since an AsyncTask instance can be executed only once.
        new CommandTask(listener, deviceApi).execute(command);
    }

    boolean isViewfinderDevice() {
        // True only when the wrapped DeviceStatus is a LocalCameraManager instance;
        // VideoRecordingMode uses this to decide whether the timer is shown.
        return deviceApi instanceof LocalCameraManager;
    }

    /**
     * Both methods run on the main thread: onStarted before the background check, onResult after
     * it.
     */
    interface ResultCallback {
        void onResult(boolean isSuccess);
        void onStarted();
    }

    enum Command {
        MAKE_PHOTO {
            @Override
            boolean isAvailable(final DeviceStatus status) {
                return status.isOnline();
            }
        },
        START_VIDEO {
            @Override
            boolean isAvailable(final DeviceStatus status) {
                return status.isSupported();
            }
        },
        STOP_VIDEO {
            @Override
            boolean isAvailable(final DeviceStatus status) {
                return status.isUpdating();
            }
        },
        SWITCH_TO_VIDEO {
            @Override
            boolean isAvailable(final DeviceStatus status) {
                return status.isReady();
            }
        },
        SWITCH_TO_PHOTO {
            @Override
            boolean isAvailable(final DeviceStatus status) {
                return status.isLocked();
            }
        };

        /**
         * Each constant maps to one DeviceStatus query, whose value becomes the command's result.
         */
        abstract boolean isAvailable(DeviceStatus status);
    }

    private static class CommandTask extends AsyncTask<Command, Void, Boolean> {
        private DeviceStatus deviceApi;
        private ResultCallback listener;

        @Override
        protected Boolean doInBackground(final Command... commands) {
            // Only the first argument is read; execute always passes exactly one command.
            return commands[0].isAvailable(deviceApi);
        }

        @Override
        protected void onPreExecute() {
            if (listener != null) {
                listener.onStarted();
            }
        }

        private CommandTask(final ResultCallback listener, final DeviceStatus deviceApi) {
            this.listener = listener;
            this.deviceApi = deviceApi;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            if (listener != null) {
                listener.onResult(success);
            }
        }
    }
}
