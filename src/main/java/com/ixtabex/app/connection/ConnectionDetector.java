/*
 * Base for detectors that find a device at an address on a background AsyncTask and report the
 * result to a listener. startDetection stores the listener and calls the subclass's runDetection,
 * and a subclass passes its DetectionTask to executeTask. The task's onPostExecute then reports
 * success or failure on the main thread and clears the task.
 */
package com.ixtabex.app.connection;

import android.content.Context;
import android.os.AsyncTask;

import com.ixtabex.app.flow.device.api2.network.RegularDevice;
import com.ixtabex.app.util.AppLogger;

public abstract class ConnectionDetector {

    private final Context appContext;
    private DetectionTask task;
    private DetectionListener listener;
    private String deviceAddress;

    ConnectionDetector(Context context) {
        // Only the application context is kept, so the detector does not hold on to the activity
        // or service that was passed in.
        appContext = context.getApplicationContext();
    }

    void cancel() {
        if (task != null) {
            AppLogger.YKN_CNCT.debug("Connection detector cancelled for " + deviceAddress);
            ConnectorService.LOG.error("Canceling task");
            // cancel(true) interrupts a running task, and a cancelled AsyncTask calls onCancelled
            // instead of onPostExecute, so the nulled listener is not called.
            task.cancel(true);
            task = null;
        }
        listener = null;
    }

    protected final DetectionListener getListener() {
        return listener;
    }

    protected abstract void runDetection();

    final void startDetection(DetectionListener detectionListener) {
        ConnectorService.LOG.error(getClass().getSimpleName() + "#startDeviceGetting " + this.toString());
        listener = detectionListener;
        runDetection();
    }

    final void executeTask(DetectionTask task, String deviceAddress) {
        this.task = task;
        this.deviceAddress = deviceAddress;
        // The thread-pool executor lets several detection tasks run at once instead of queuing on
        // the serial executor.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    RegularDevice.RegularDeviceBuilder detectDevice(String address) {
        try {
            // An interrupt during this one-second wait, such as the one from cancel(true), makes
            // the method return null.
            Thread.sleep(1000);
        } catch (InterruptedException e) {
            AppLogger.YKN.logException(e);
            return null;
        }

        return RegularDevice.RegularDeviceBuilder.create(NetworkClient.create(address, appContext));
    }

    protected abstract class DetectionTask
            extends AsyncTask<Void, Void, RegularDevice.RegularDeviceBuilder> {

        @Override
        protected final void onPostExecute(RegularDevice.RegularDeviceBuilder deviceBuilder) {
            ConnectorService.LOG.error(getClass().getSimpleName() + "#onPostExecute() device = " + deviceBuilder + " " + this.toString());
            if (deviceBuilder == null) {
                getListener().onDetectionFailed();
            } else {
                getListener().onDeviceDetected(deviceBuilder);
            }

            task = null;
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            ConnectorService.LOG.error(getClass().getSimpleName() + "#onCanceled() " + this.toString());
        }

    }

    interface DetectionListener {

        void onDeviceDetected(RegularDevice.RegularDeviceBuilder deviceBuilder);

        void onDetectionFailed();
    }
}
