/*
 * Downloads an update file for a device, checks its CRC32, and reports each stage to a
 * DownloadListener. startDownload prepares an empty target file and runs a DownloadTask, while a
 * Timer polls that task's progress every 300 ms. On success the Timer stops and a CrcCheckTask
 * checks the file against the expected hash. Both tasks report back through TaskCallback on the
 * main thread, and cancelTasks or cancel stop the Timer and whichever task is still held.
 */
package com.ixtabex.app.flow.updating;

import android.content.Context;
import android.os.AsyncTask;

import com.ixtabex.app.flow.device.api2.DeviceEssential;
import com.ixtabex.app.flow.files2.content.StreamUtils;
import com.ixtabex.app.flow.firmwares.UpdateManager;
import com.ixtabex.app.flow.firmwares.statuses.UpdateExistsStatus;
import com.ixtabex.app.util.AppLogger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Timer;
import java.util.TimerTask;

public final class DownloadUpdateProcess {
    private final DeviceEssential device;
    private DownloadTask downloadTask;
    private CrcCheckTask crcTask;
    private final Timer progressTimer = new Timer();
    private final Context context;
    private final DownloadListener listener;

    /**
     * Maps the AsyncTask result onto TaskCallback: true is success and false is error, while a
     * cancelled task gets onCanceled instead of either.
     */
    private abstract static class CallbackTask extends AsyncTask<Void, Void, Boolean> {
        final private TaskCallback callback;

        CallbackTask(TaskCallback callback) {
            this.callback = callback;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (result) callback.onSuccess();
            else callback.onError();
        }

        @Override
        protected void onCancelled() {
            callback.onCanceled();
        }
    }

    private class DownloadTask extends CallbackTask {
        final private long totalSize;
        final private String url;
        /**
         * Written by the background thread and read by the progress Timer's thread, hence
         * volatile.
         */
        private volatile int progress;
        final private File destFile;

        public DownloadTask(TaskCallback callback, long totalSize, File destFile, String url) {
            super(callback);
            this.totalSize = totalSize;
            this.destFile = destFile;
            this.url = url;
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            InputStream in = null;
            FileOutputStream out = null;
            try {
                URL link = new URL(url);
                URLConnection conn = link.openConnection();
                in = conn.getInputStream();
                out = new FileOutputStream(destFile);
                StreamUtils.copy(in, out, new StreamUtils.ProgressListener() {
                    private long totalRead = 0;

                    @Override
                    public void onProgress(long bytes) {
                        totalRead += bytes;
                        // A percentage of the expected size; for example, 500,000 of 2,000,000
                        // bytes gives 25.
                        progress = (int) (totalRead / ((float) totalSize) * 100);
                    }
                });
            } catch (IOException e) {
                AppLogger.YKN.logException(e);
                // An I/O failure ends in onError via onPostExecute, and the finally block closes
                // both streams in either case.
                return false;
            } finally {
                StreamUtils.closeQuietly(in);
                StreamUtils.closeQuietly(out);
            }
            return true;
        }
    }

    private static class CrcCheckTask extends CallbackTask {
        final private File file;
        final private String expectedCrc;

        CrcCheckTask(TaskCallback callback, File file, String expectedCrc) {
            super(callback);
            this.file = file;
            this.expectedCrc = expectedCrc;
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            try {
                final int crc32 = FileCrc.computeCrc32(file.getAbsolutePath());
                // Compared as numbers, so leading zeros and letter case in the expected hex do not
                // matter.
                return (crc32 & 0xFFFFFFFFL) == Long.parseLong(expectedCrc.trim(), 16);
            } catch (Exception e) {
                AppLogger.YKN.logException(e);
                return false;
            }
        }
    }

    public DownloadUpdateProcess(DeviceEssential device, Context context, DownloadListener listener) {
        this.device = device;
        this.context = context;
        this.listener = listener;
    }

    /**
     * Stops progress polling and interrupts any running task. The fields are nulled, so a later
     * call does not cancel the same task again.
     */
    void cancelTasks() {
        progressTimer.cancel();
        progressTimer.purge();
        if (downloadTask != null) {
            downloadTask.cancel(true);
            downloadTask = null;
        }
        if (crcTask != null) {
            crcTask.cancel(true);
            crcTask = null;
        }
    }

    public void startDownload() {
        // The cast assumes the manager currently reports an update for this device; any other
        // status type throws ClassCastException.
        final UpdateExistsStatus status = (UpdateExistsStatus) UpdateManager.getInstance(context)
                .getStatusOf(device);
        final File file =
                UpdateManager.getUpdateFileFor(context, device, status.newVersion);

        // Any earlier file is deleted and a fresh empty one is created, so the download starts
        // from zero bytes. If creation fails, the listener gets onDownloadError and no task
        // starts.
        if (file.exists()) {
            file.delete();
        }
        file.getParentFile().mkdirs();
        try {
            file.createNewFile();
        } catch (IOException e) {
            AppLogger.YKN.logException(e);
            listener.onDownloadError();
            return;
        }

        downloadTask = new DownloadTask(new TaskCallback() {
            @Override
            public void onError() {
                cancelTasks();
                listener.onDownloadError();
            }

            @Override
            public void onCanceled() {
                // A cancelled download only stops polling; the listener learns of cancellation
                // only from cancel().
                progressTimer.cancel();
            }

            @Override
            public void onSuccess() {
                progressTimer.cancel();
                startCrcCheck(file, status);
            }
        }, status.sizeInBytes,  file, UpdateManager.getUrlForUpdate(device, status));

        downloadTask.execute();
        // The timer keeps its own reference because the field is cleared when the CRC check starts
        // or when the tasks are cancelled.
        final DownloadTask task = downloadTask;
        progressTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Runs on the Timer's thread, not the main thread, so the listener must handle
                // that; the first report comes 300 ms after the start.
                listener.onDataReceived(task.progress);
            }
        }, 300, 300);
    }

    private void startCrcCheck(File file, UpdateExistsStatus status) {
        // The finished download is dropped, so from here on cancelTasks touches only the CRC task.
        downloadTask = null;
        listener.onCrcCheckStarted();
        crcTask = new CrcCheckTask(new TaskCallback() {
            @Override
            public void onError() {
                cancelTasks();
                listener.onCheckError();
            }

            @Override
            public void onCanceled() {
                // no-op
            }

            @Override
            public void onSuccess() {
                // cancelTasks clears crcTask and the Timer before success is reported.
                cancelTasks();
                listener.onSuccess();
            }
        }, file, status.crcHash);
        crcTask.execute();
    }

    public void cancel() {
        cancelTasks();
        listener.onCanceled();
    }

    interface TaskCallback {
        void onSuccess();
        void onError();
        void onCanceled();
    }

    public interface DownloadListener {
        void onDataReceived(int progress);
        void onCrcCheckStarted();
        void onCanceled();
        void onDownloadError();
        void onCheckError();
        void onSuccess();
    }
}
