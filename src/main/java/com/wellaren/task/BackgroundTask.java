package com.wellaren.task;

import android.os.AsyncTask;

/**
 * Runs doInBackground off the main thread, after onPreExecute, and hands its result to
 * onPostExecute on the main thread. Tasks run one after another, in the order they are started.
 */
public abstract class BackgroundTask {
	public enum Status {
		PENDING, RUNNING, FINISHED
	}

	public volatile Status status = Status.PENDING;

	public final void execute() {
		status = Status.RUNNING;
		new AsyncTask<Void, Void, Object>() {
			@Override
			protected void onPreExecute() {
				BackgroundTask.this.onPreExecute();
			}

			@Override
			protected Object doInBackground(Void... unused) {
				return BackgroundTask.this.doInBackground();
			}

			@Override
			protected void onPostExecute(Object result) {
				status = BackgroundTask.Status.FINISHED;
				BackgroundTask.this.onPostExecute(result);
			}
		}.execute();
	}

	protected void onPreExecute() {
	}

	protected abstract Object doInBackground();

	protected void onPostExecute(Object result) {
	}

	protected void onCancelled() {
	}
}
