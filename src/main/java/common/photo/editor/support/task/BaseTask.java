/*
 * Runs work off the main thread with AsyncTask-style hooks: onPreExecute runs at once,
 * doInBackground runs on a new thread for each execute call, and its result is posted to
 * onPostExecute through a handler on the main looper.
 */
package common.photo.editor.support.task;

import android.os.Handler;
import android.os.Looper;

/**
 * A task in the manner of AsyncTask: onPreExecute on the calling thread, doInBackground on a
 * worker thread, then onPostExecute with its result on the main thread.
 */
public abstract class BaseTask<Params, Progress, Result> {
    public static final Handler MAIN = new Handler(Looper.getMainLooper());

    public abstract Result doInBackground(Params... params);

    public void onPreExecute() {
    }

    public void onPostExecute(Result result) {
    }

    @SafeVarargs
    public final BaseTask<Params, Progress, Result> execute(final Params... params) {
        onPreExecute();
        new Thread(() -> {
            final Result result = doInBackground(params);
            MAIN.post(() -> onPostExecute(result));
        }).start();
        return this;
    }
}
