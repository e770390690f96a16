/*
 * Runs a task's background work on a fixed pool of three shared daemon threads and hands the
 * result to the main looper. Each instance is meant to run once: execute stores the single Future
 * that cancel later acts on. Progress is a type parameter only, and nothing here publishes
 * progress.
 */
package com.pelrotix.apps.utils.LruCacheUtils;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadFactory;

/**
 * The project's own AsyncTask for image loading: doInBackground runs on a small shared pool of
 * daemon threads, and onPostExecute runs on the main thread unless cancel was called first.
 */
public abstract class AsyncTask<Params, Progress, Result> {

	/**
	 * Three threads serve all tasks; further tasks wait in the pool's queue. Daemon threads do not
	 * keep the process's JVM alive.
	 */
	private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(3, new ThreadFactory() {
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "image-loader");
			t.setDaemon(true);
			return t;
		}
	});
	private static final Handler HANDLER = new Handler(Looper.getMainLooper());

	/**
	 * volatile because cancel writes it on one thread while the pool thread and the main looper
	 * read it.
	 */
	private volatile boolean mCancelled = false;
	private Future<?> mFuture;

	protected abstract Result doInBackground(Params... params);

	protected void onPostExecute(Result result) {
	}

	public final AsyncTask<Params, Progress, Result> execute(final Params... params) {
		mFuture = EXECUTOR.submit(new Runnable() {
			public void run() {
				// A task cancelled while still queued skips doInBackground entirely.
				if (mCancelled) {
					return;
				}
				// An exception thrown here is captured by the Future and never reported, and no
				// onPostExecute follows.
				final Result result = doInBackground(params);
				HANDLER.post(new Runnable() {
					public void run() {
						// Checked again on the main thread, because cancel may come after
						// doInBackground finished but before this post runs.
						if (!mCancelled) {
							onPostExecute(result);
						}
					}
				});
			}
		});
		return this;
	}

	/**
	 * Marks the task cancelled, so onPostExecute is not called; with mayInterruptIfRunning a
	 * running doInBackground is also interrupted.
	 */
	public final boolean cancel(boolean mayInterruptIfRunning) {
		mCancelled = true;
		if (mFuture != null) {
			mFuture.cancel(mayInterruptIfRunning);
		}
		// Always true, whatever the Future's own cancel reported.
		return true;
	}

	public final boolean isCancelled() {
		return mCancelled;
	}
}
