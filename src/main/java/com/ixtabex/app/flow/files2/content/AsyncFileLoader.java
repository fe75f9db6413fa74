/*
 * Runs one file operation at a time on the AsyncTask thread pool and relays its progress and
 * outcome to a FileTaskListener on the main thread. Subclasses supply the task through createTask.
 * Its background work walks the user's selection with iterateFiles and reports through
 * publishName/publishFile and publishIndex, which wrap values in tagged messages decoded in
 * onProgressUpdate. execute does nothing while currentTask is set. Only cancel clears it, so after
 * a task completes, execute starts nothing new until cancel has been called.
 */
package com.ixtabex.app.flow.files2.content;

import android.os.AsyncTask;

import com.ixtabex.app.flow.files2.content.adapter.FileModel;
import com.ixtabex.app.flow.files2.content.adapter.FileSelection;
import com.ixtabex.app.util.IteratorConcat;

import java.util.Iterator;
import java.util.List;

public abstract class AsyncFileLoader {

    protected final FileTaskListener listener;
    protected final FileSelection adapterData;

    /**
     * Non-null from execute until cancel; a task reaching onPostExecute does not reset it.
     */
    private LoadTask currentTask;

    public AsyncFileLoader(FileTaskListener listener, FileSelection adapterData) {
        this.listener = listener;
        this.adapterData = adapterData;
    }

    final void cancel() {
        if (currentTask != null) {
            // cancel(false) does not interrupt a running doInBackground, so the task must poll
            // isCancelled itself; AsyncTask then calls onCancelled instead of onPostExecute, which
            // reaches the listener as onCanceled.
            currentTask.cancel(false);
            currentTask = null;
        }
    }

    final void execute() {
        if (currentTask == null) {
            currentTask = createTask();
            currentTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    protected abstract LoadTask createTask();

    /**
     * Type 1 carries a String name and type 2 an Integer index, matching the cases in
     * onProgressUpdate.
     */
    private static final class ProgressMessage {

        final Object payload;
        final int type;

        public ProgressMessage(int type, Object payload) {
            this.payload = payload;
            this.type = type;
        }
    }

    protected abstract class LoadTask extends AsyncTask<Void, ProgressMessage, Boolean> {
        protected final void publishIndex(int index) {
            publishProgress(new ProgressMessage(2, index));
        }

        public final void publishFile(FileModel file){
            publishName(file.getFile().getName());
        }

        protected final void publishName(String name) {
            publishProgress(new ProgressMessage(1, name));
        }

        @Override
        protected final void onProgressUpdate(ProgressMessage... values) {
            // Only the first message is read; both publish helpers pass exactly one.
            ProgressMessage message = values[0];

            switch (message.type) {
                case 1:
                    listener.onNameProgress((String) message.payload);
                    break;
                case 2:
                    listener.onIndexProgress((int) message.payload);
                    break;
            }
        }

        @Override
        protected final void onPostExecute(Boolean result) {
            if (result) {
                listener.onSucceeded();
            } else {
                listener.onFailed();
            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();

            listener.onCanceled();
        }

        /**
         * Chains the checked folders' files (when asked) and then every checked-files list into
         * one iterator. For example, two folders and one list give concat(concat(folder0,
         * folder1), list). Returns null when nothing is selected, so callers must check.
         */
        protected final Iterator<FileModel> iterateFiles(boolean includeChecketFolders) {
            Iterator<FileModel> result = null;

            if (includeChecketFolders) {
                if (adapterData.checkedFolders.size() > 0) {
                    result = adapterData.checkedFolders.get(0).getFiles().iterator();
                }
                // Starts at 1 because folder 0 already seeded result; with no folders the loop
                // does not run.
                for (int i = 1; i < adapterData.checkedFolders.size(); i++) {
                    Iterator<FileModel> next = adapterData.checkedFolders.get(i).getFiles().iterator();
                    result = IteratorConcat.concat(result, next);
                }
            }

            for (List<FileModel> value : adapterData.checkedFiles.values()) {
                Iterator<FileModel> other = value.iterator();
                if (result == null)
                    result = other;
                else
                    result = IteratorConcat.concat(result, other);
            }

            return result;
        }

    }

    public interface FileTaskListener {
        void onFailed();

        void onNameProgress(String name);

        void onIndexProgress(int index);

        void onSucceeded();

        void onCanceled();
    }
}
