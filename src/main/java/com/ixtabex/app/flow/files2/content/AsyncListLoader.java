/*
 * Loads a folder list in the background through the subclass's loadItems and reports to
 * FileListCallbacks: onRefresh before starting, then showFiles with the list, or onLoadFailed when
 * loading threw or returned null. execute starts a new ListTask only if none is pending. cancel
 * stops unfinished tasks, sends onLoadCancelled once and drops the callback. After that, any
 * result, including one from a later execute, is never delivered.
 */
package com.ixtabex.app.flow.files2.content;

import android.os.AsyncTask;

import com.ixtabex.app.flow.files2.content.adapter.FolderItem;
import com.ixtabex.app.util.AppLogger;

import java.util.List;

public abstract class AsyncListLoader {

    private FileListCallbacks callback;
    private AsyncTask<Void, Void, List<FolderItem>> loadTask;
    private AsyncTask<Void, Void, Void> refreshTask;

    AsyncListLoader(FileListCallbacks callback) {
        this.callback = callback;
    }

    void cancel() {
        if (loadTask != null && loadTask.getStatus() != AsyncTask.Status.FINISHED) {
            // cancel(true) may interrupt loadItems; a cancelled task skips onPostExecute.
            loadTask.cancel(true);
            loadTask = null;
        }
        if (refreshTask != null && refreshTask.getStatus() != AsyncTask.Status.FINISHED) {
            refreshTask.cancel(true);
            refreshTask = null;
        }
        if (callback != null) {
            callback.onLoadCancelled();
            callback = null;
        }
    }

    final void execute() {
        if (loadTask == null || loadTask.getStatus() == AsyncTask.Status.FINISHED) {
            loadTask = new ListTask();
            loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    protected abstract List<FolderItem> loadItems();

    private final class ListTask extends AsyncTask<Void, Void, List<FolderItem>> {
        @Override
        protected List<FolderItem> doInBackground(Void... voids) {
            try {
                return loadItems();
            } catch (Exception e) {
                AppLogger.YKN.logException(e);
            }
            // Null here is how onPostExecute tells failure from an empty list.
            return null;
        }

        @Override
        protected void onPreExecute() {
            if (callback != null) {
                callback.onRefresh();
            }
        }

        protected void onPostExecute(List<FolderItem> files) {
            if (callback != null) {
                if (files == null) {
                    callback.onLoadFailed();
                } else {
                    callback.showFiles(files);
                }
            }
            // Clearing the task lets the next execute start a fresh load.
            loadTask = null;
        }
    }
}
