package com.game.net;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A named background task. execute runs doInBackground off the UI thread; tasks run in parallel,
 * each on a thread of a shared pool named after the task.
 */
public abstract class AsyncTaskEx<Params, Progress, Result> {

	/**
	 * Daemon threads, so queued tasks never keep the JVM alive. The cached pool grows by one
	 * thread for each task that finds no idle thread.
	 */
	private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(runnable -> {
		Thread thread = new Thread(runnable);
		thread.setDaemon(true);
		return thread;
	});

	private final String mTaskName;

	public AsyncTaskEx(String taskName) {
		mTaskName = taskName;
	}

	/**
	 * Whatever this returns, execute drops it.
	 */
	protected abstract Result doInBackground(Params... params);

	protected void onCancelled() {
	}

	@SafeVarargs
	public final void execute(final Params... params) {
		EXECUTOR.execute(() -> {
			// Pool threads are reused, so each run renames its thread to the current task.
			Thread.currentThread().setName(mTaskName);
			doInBackground(params);
		});
	}
}
