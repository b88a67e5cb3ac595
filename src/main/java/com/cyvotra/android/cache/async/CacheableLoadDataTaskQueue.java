package com.cyvotra.android.cache.async;

import com.cyvotra.android.error.ErrorHandler;
import com.cyvotra.android.event.ICallback;

import java.util.concurrent.CancellationException;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutionException;

/**
 * Runs loads strictly one at a time. The runner starts an AsyncTask for each task and blocks until
 * it finishes.
 */
public final class CacheableLoadDataTaskQueue<T extends IAsyncCacheable<K>, C extends ICallback<T>, K extends Comparable<K>> {

	private AsyncCacheableLoadTask<T, K, C> asyncTask;
	
	private volatile boolean running = false;

	private boolean dead = false;

	/**
	 * The runner
	 */
	private Runner runner;

	/**
	 * Queue for tasks
	 */
	private ConcurrentLinkedQueue<CacheableLoadDataTask<T, C, K>> queue;

	public CacheableLoadDataTaskQueue() {
		queue = new ConcurrentLinkedQueue<CacheableLoadDataTask<T, C, K>>();
	}

	/**
	 * Adds a task to the queue and notifies the runner
	 * 
	 * @param command the command to enqueue
	 * @return true if the command was added
	 */
	public final boolean enqueue(CacheableLoadDataTask<T, C, K> command) {
		// notifyAll must hold the runner's monitor, the same one run() waits on.
		synchronized (runner) {
			boolean ret = queue.add(command);

			runner.notifyAll();

			return ret;
		}
	}

	/**
	 * Starts the queue runner
	 */
	public final void start() {
		// If the old runner is still running, stop clears pending tasks, cancels the current one
		// and waits for that runner to end before a new thread replaces it.
		this.stop();

		runner = new Runner();
		// Daemon, so this thread does not keep the process alive.
		runner.setDaemon(true);
		runner.start();
	}
	
	public boolean isDead() {
		return dead;
	}

	/**
	 * Stops the queue runner
	 */
	public final void stop() {
		if (running) {
			synchronized (runner) {
				// The runner rechecks this after waking, leaves its loop and sets dead.
				running = false;

				this.cancelAll();

				runner.notifyAll();
			}

			try {
				runner.join();
			} catch (InterruptedException e) {
				ErrorHandler.handleException(e);
			}
		}
	}
	
	public final void cancelLast() {
		if (asyncTask != null) {
			// true allows the running load to be interrupted.
			asyncTask.cancel(true);
		}
	}

	/**
	 * Attempts to cancel all scheduled callbacks
	 */
	public final void cancelAll() {
		queue.clear();
		cancelLast();
	}

	/**
	 * Queue runner
	 */
	private final class Runner extends Thread {

		public Runner() {
			super("CacheableLoadDataTaskQueue");
		}

		/*
		 * The callback runner
		 * @see java.lang.Runnable#run()
		 */
		public void run() {
			// Reset here so isDead reports false again after a restart.
			running = true;
			dead = false;
			
			@SuppressWarnings("unchecked")
			CacheableLoadDataTask<T, C, K> task;

			while (running) {
				// Process the queue without being
				// interrupted
				while (!queue.isEmpty()) {
					task = queue.poll();
					asyncTask = new AsyncCacheableLoadTask<T, K, C>();
					asyncTask.execute(task);
					try {
						// Waiting here keeps tasks from overlapping. Cancellation or interruption
						// just moves on to the next task.
						asyncTask.get();
					} catch (InterruptedException ie) {
					} catch (CancellationException ce) {
					} catch (ExecutionException e) {
						ErrorHandler.handleException(e);
					} catch (Exception e) {
						ErrorHandler.handleException(e);
					}
				}

				// If the queue is still supposed
				// to run, wait and stay alive
				if (running) {
					// Race condition check here
					// between VM and this thread

					synchronized (this) {
						// Rechecked under the lock, so a stop or an enqueue since the outer checks
						// keeps this thread from waiting.
						if (running && queue.isEmpty()) {
							try {
								wait();
							} catch (InterruptedException e) {
								// Nothing
							}
						}
					}
				}
			}
			
			dead = true;
		}
	}
}
