/*
 * The constructor starts an AsyncTask at once: background runs on a worker thread, and finish runs
 * on the main thread only after background returns.
 */
package ir.braderex.novinvisit.utils;

import android.os.AsyncTask;

public class MyAsync {
    public  MyAsync(final Runnable background, final Runnable finish){
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... arg0) {
                background.run();

                return null;
            }

            @Override
            protected void onPostExecute(Void result) {

                finish.run();

                super.onPostExecute(result);
            };
        }.execute();
    }
}
