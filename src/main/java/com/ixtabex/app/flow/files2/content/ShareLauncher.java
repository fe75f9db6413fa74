/*
 * Shares a file through the system share chooser, probing internet access first while a stored
 * "need_warning" flag is set. shareOrWarn reads the flag from the private "sharing.pref"
 * preferences, where it defaults to true. While the flag is set, shareOrWarn starts a
 * ConnectionCheckTask, which shows a progress dialog and probes a URL in the background. If the
 * probe succeeds the task shares the file; if it fails it shows a warning and clears the flag, so
 * later calls share directly. checkTask and progressDialog are shared between the outer class and
 * the task, and cancel() stops a pending check and dismisses the dialog.
 */
package com.ixtabex.app.flow.files2.content;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ShareCompat;

import com.ixtabex.app.R;
import com.ixtabex.app.util.extensions.UiExtensionsKt;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

public final class ShareLauncher {
    /**
     * Callers fetch the activity with get(), which returns null once the activity has been
     * collected; share and onPostExecute then do nothing with it.
     */
    private final WeakReference<Activity> activityRef;
    private ProgressDialog progressDialog;
    /**
     * Non-null only while a probe is pending; shareOrWarn uses it to drop repeat requests, and
     * onPostExecute and cancel clear it.
     */
    private ConnectionCheckTask checkTask;

    public ShareLauncher(Activity activity) {
        activityRef = new WeakReference<>(activity);
    }

    private void showProgressDialog(Context context) {
        // The returned dialog is kept so hideProgressDialog can dismiss it later.
        progressDialog = UiExtensionsKt.showProgressDialog(context, null, context.getString(R.string.General_PleaseWait));
    }

    private void showWarningDialog(Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(R.string.FileManager_Actions_Share_InternetMessage);
        // A null listener means OK just closes the dialog.
        builder.setPositiveButton(android.R.string.ok, null);
        builder.show();
    }

    public void share(String title, Uri fileUri) {
        Activity activity = activityRef.get();
        if (activity != null) {
            ShareCompat.IntentBuilder builder = ShareCompat.IntentBuilder.from(activity);
            // The MIME type is derived from the title, so the title is expected to carry the file
            // name.
            builder.setType(FileOpener.getMimeType(title));
            builder.setStream(fileUri);

            // The chooser wrapper lets the user pick the target app instead of a default one being
            // used.
            activity.startActivity(builder.createChooserIntent());
        }
    }

    /**
     * While a probe is pending, a second call is ignored, including its title and URI, so only the
     * first file gets shared.
     */
    void shareOrWarn(String title, Uri fileUri) {
        Activity activity = activityRef.get();

        if (isWarningNeeded(activity)) {
            if (checkTask == null) {
                checkTask = new ConnectionCheckTask(title, fileUri);
                checkTask.execute();
            }
        } else {
            share(title, fileUri);
        }
    }

    /**
     * Non-static inner class, so it can use the launcher's dialog helpers, share() and checkTask.
     */
    class ConnectionCheckTask extends AsyncTask<Void, Void, Boolean> {
        private final String text;
        private final Uri fileUri;

        public ConnectionCheckTask(String text, Uri fileUri) {
            this.text = text;
            this.fileUri = fileUri;
        }

        // Checks internet access by requesting a well-known host, bounded by a timeout
        @Override
        protected Boolean doInBackground(Void... voids) {
            // Stays false on timeout, interruption or any exception, so every failure path reads
            // as "no access".
            Boolean result = false;
            // The probe runs on a separate single-thread pool so that get() below can put a time
            // limit on it.
            ExecutorService executor = Executors.newFixedThreadPool(1);

            try {
                FutureTask<Boolean> futureTask = new FutureTask<>(new Callable<Boolean>() {
                    @Override
                    public Boolean call() throws Exception {
                        // The probed address is a setting (the cloud stand-in answers it in runs)
                        String connectionUrl = System.getProperty("ixtabex.check.url", "http://www.google.com");

                        HttpURLConnection urlConnection = null;
                        try {
                            urlConnection = (HttpURLConnection) new URL(connectionUrl).openConnection();
                            urlConnection.setRequestProperty("User-Agent", "Test");
                            urlConnection.setRequestProperty("Connection", "close");
                            // These bound the connect and read phases; the get() below caps the whole
                            // wait at the same 1500 ms.
                            urlConnection.setConnectTimeout(1500);
                            urlConnection.setReadTimeout(1500);
                            urlConnection.connect();

                            // Only status 200 counts as access; any other code, such as 503, is
                            // treated like a failure.
                            return urlConnection.getResponseCode() == 200;
                        } catch (IOException e) {
                            return false;
                        } finally {
                            if (urlConnection != null) {
                                urlConnection.disconnect();
                            }
                        }
                    }
                });

                executor.execute(futureTask);
                // Connect plus read can take up to 3000 ms, so this 1500 ms limit can expire
                // first; the TimeoutException is swallowed below and result stays false.
                result = futureTask.get(1500, TimeUnit.MILLISECONDS);
            } catch (Exception ignored) {}

            // shutdown() does not interrupt a probe still running; it only stops the pool from
            // taking new work once that probe ends.
            executor.shutdown();

            return result;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the UI thread before doInBackground, so the dialog is visible for the whole
            // probe.
            showProgressDialog(activityRef.get());
        }

        @Override
        protected void onPostExecute(Boolean result) {
            hideProgressDialog();
            // Cleared before sharing or warning so that the next shareOrWarn call can start a
            // fresh probe.
            checkTask = null;

            if (result) {
                share(text, fileUri);
            } else {
                Activity activity = activityRef.get();

                if (activity != null) {
                    showWarningDialog(activity);
                    // After one failed probe the flag is false, so from then on shareOrWarn shares
                    // without probing.
                    setWarningNeeded(activity, false);
                }
            }
        }
    }

    private void hideProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * After cancel(true), AsyncTask does not call onPostExecute, so the dialog must be dismissed
     * here instead.
     */
    public void cancel() {
        if (checkTask != null) {
            checkTask.cancel(true);
            checkTask = null;
        }

        hideProgressDialog();
    }

    private static boolean isWarningNeeded(Context context) {
        // Defaults to true, so the first share on a fresh install runs the probe.
        return getPreferences(context).getBoolean("need_warning", true);
    }

    public static void setWarningNeeded(Context context, boolean need) {
        getPreferences(context).edit().putBoolean("need_warning", need).apply();
    }

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences("sharing.pref", Context.MODE_PRIVATE);
    }
}
