/*
 * Sends a firmware file to the device on an AsyncTask and reports progress and outcome to one
 * UpdateCallback. UpdateTask first asks the device to accept an update. It then writes the file in
 * chunks on the NetworkService output channel, optionally waits for an ACK after each chunk, and
 * reads the closing replies. A non-null task means an update is running, and clearState ends it.
 * cancel, or a chunk stalled for 30 seconds, notifies the listener at once, while the background
 * loop stops at its next cancellation check.
 */
package com.ixtabex.app.flow.device.api2.network;

import android.os.AsyncTask;
import android.os.Handler;

import com.ixtabex.app.flow.device.api2.FirmwareUpdater;
import com.ixtabex.app.flow.device.api2.NetworkClient;
import com.ixtabex.app.util.AppLogger;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

final class FirmwareUpdaterImpl implements FirmwareUpdater {

    private final NetworkService networkService;
    /**
     * RegularDevice sets this from DeviceInfo.hasNoParameters(); when it is true, each chunk must
     * be acknowledged.
     */
    private final Boolean ackRequired;
    private UpdateCallback listener;
    private UpdateTask task;

    FirmwareUpdaterImpl(NetworkService networkService, Boolean needAck) {
        this.networkService = networkService;
        this.ackRequired = needAck;
    }

    private void clearState() {
        task = null;
        listener = null;
    }

    @Override
    public boolean isRunning() {
        return task != null;
    }

    @Override
    public void start(String firmwarePath, UpdateCallback callback) {
        // A start call while an update runs is ignored, and its callback is dropped.
        if (!isRunning()) {
            listener = callback;
            // UpdateTask creates a Handler in its constructor, so start must run on a thread that
            // has a Looper.
            task = new UpdateTask(firmwarePath, ackRequired);
            task.execute();
        }
    }

    @Override
    public void cancel() {
        abort(true);
    }

    private void abort(boolean byUser) {
        if (isRunning()) {
            // cancel(false) does not interrupt the transfer; the loop notices isCancelled() only
            // after the current chunk.
            task.cancel(false);
            if (byUser) {
                listener.onCanceled();
            } else {
                listener.onAborted();
            }
            // Clearing here means onCancelled later finds task no longer equal to itself, and a
            // new start can begin before the old task exits.
            this.clearState();
        }
    }

    private enum UpdateResult {
        FIRMWARE_HAS_SENT,
        DEVICE_HAS_UPDATED,
        ERROR,
        CANCELLED
    }

    private final class UpdateTask extends AsyncTask<Void, Integer, UpdateResult> {

        private final AppLogger log = new AppLogger("Updates");

        private final Boolean ackRequired;

        private final String firmwarePath;

        private final Handler handler;

        /**
         * Runs abort(false), and so onAborted, on the handler's thread if a single chunk's read,
         * write and ACK take longer than 30 seconds.
         */
        private final Runnable timeoutRunnable = new Runnable() {
            @Override
            public void run() {
                abort(false);
            }
        };

        private UpdateTask(String firmwarePath, Boolean needAck) {
            this.ackRequired = needAck;
            this.firmwarePath = firmwarePath;
            this.handler = new Handler();
        }

        private UpdateResult transfer() {
            File file = new File(firmwarePath);
            long fileSize = file.length();
            int lastReportedPercentage = 0;
            long bytesSent = 0;
            byte[] buffer = new byte[8192];
            String response;
            UpdateResult result = UpdateResult.ERROR;
            NetworkClient.OutputChannel outputChannel = null;
            FileInputStream fileInputStream = null;

            try {
                outputChannel = networkService.getOutputChannel();
                // The device must accept the firmwareUpdate command before any bytes are sent; a
                // rejection ends with ERROR.
                if (!networkService.queryBoolean(CommandSource.firmwareUpdate())) {
                    return UpdateResult.ERROR;
                }
                fileInputStream = new FileInputStream(file);

                // Example: a 20000-byte file goes out as chunks of 8192, 8192 and 3616 bytes.
                while (bytesSent != fileSize) {
                    // aborts the update if a chunk is not handled within 30 seconds
                    handler.postDelayed(timeoutRunnable, 30_000);
                    int read = fileInputStream.read(buffer);
                    bytesSent += read;
                    outputChannel.write(buffer, read);
                    log.error("chunk sent");

                    // the device acknowledges every chunk when required
                    if (ackRequired) {
                        response = outputChannel.read();
                        log.error("got " + response);
                        if (response == null || !containsToken("ACK", response)) {
                            log.error("non-ACK after a chunk of firmware");
                            result = UpdateResult.ERROR;
                            break;
                        }
                    }

                    if (isCancelled()) {
                        log.error("operation was canceled");
                        result = UpdateResult.CANCELLED;
                        break;
                    }

                    // lastReportedPercentage is passed as 0, so every chunk above 0 percent is
                    // published: 40, 81 and 100 for the 20000-byte file.
                    reportProgress(fileSize, bytesSent, lastReportedPercentage);
                    // verifyFinish returns ERROR until the last chunk, so result carries the
                    // outcome of the final chunk only.
                    result = verifyFinish(fileSize, bytesSent, outputChannel);
                    handler.removeCallbacks(timeoutRunnable);
                }
            } catch (Exception ex) {
                AppLogger.YKN.logException(ex);
                result = UpdateResult.ERROR;
            } finally {
                if (outputChannel != null) {
                    outputChannel.close();
                }
                if (fileInputStream != null) {
                    try {
                        fileInputStream.close();
                    } catch (IOException ignored) {
                    }
                }
                handler.removeCallbacks(timeoutRunnable);
            }

            return result;
        }

        private UpdateResult verifyFinish(long fileSize, long bytesSent, NetworkClient.OutputChannel outputChannel) {
            // After the last chunk the device must reply END. A following OK maps to
            // DEVICE_HAS_UPDATED, END then OK maps to FIRMWARE_HAS_SENT, and anything else maps to
            // ERROR.
            if (bytesSent == fileSize && containsToken("END", outputChannel.read())) {
                String response = outputChannel.read();

                if (containsToken("OK", response)) {
                    return UpdateResult.DEVICE_HAS_UPDATED;
                }

                if (containsToken("END", response) && containsToken("OK", outputChannel.read())) {
                    return UpdateResult.FIRMWARE_HAS_SENT;
                }
            }

            return UpdateResult.ERROR;
        }

        private void reportProgress(double fileSize, long bytesSent, int lastReportedPercentage) {
            // Example: 8192 of 20000 bytes gives 40.96, which is truncated to 40.
            int percentage = (int) ((double) bytesSent / fileSize * 100);

            if (percentage > lastReportedPercentage) {
                publishProgress(percentage);
            }
        }

        private boolean containsToken(String token, String response) {
            // A plain substring match; a null reply never matches.
            return response != null && response.contains(token);
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            // listener may already be null if abort cleared state while the task was still
            // running.
            if(listener!=null){
                listener.onProgress(values[0]);
            }
        }

        @Override
        protected UpdateResult doInBackground(Void... voids) {
            return transfer();
        }

        @Override
        protected void onPostExecute(UpdateResult result) {
            if(listener!=null){
                switch (result) {
                    case FIRMWARE_HAS_SENT:
                        listener.onFirmwareSent();
                        break;
                    case DEVICE_HAS_UPDATED:
                        listener.onDeviceUpdated();
                        break;
                    case ERROR:
                    // Both failures reach the caller as onAborted.
                    case CANCELLED:
                        listener.onAborted();
                        break;
                }
            }

            clearState();
        }

        @Override
        protected void onCancelled() {
            // State is cleared only if it still belongs to this task, so a task started after an
            // abort is not wiped.
            if (task == UpdateTask.this) {
                clearState();
            }
        }
    }
}
