/*
 * Adds stop to AsyncTask as a named wrapper around cancel.
 */
package lib.photo.kit.core.task;

import android.os.AsyncTask;

/**
 * Work off the UI thread: onPreExecute and onPostExecute run on the UI thread, doInBackground
 * on a worker.
 */
public abstract class BackgroundTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {
    /**
     * Stops the task: it is cancelled, and its worker interrupted when mayInterrupt.
     */
    public void stop(boolean mayInterrupt) {
        // Once cancelled, AsyncTask calls onCancelled instead of onPostExecute.
        cancel(mayInterrupt);
    }
}
