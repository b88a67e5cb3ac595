package com.cyvotra.android.media;

import android.media.MediaPlayer;

import com.cyvotra.android.error.ErrorHandler;
import com.cyvotra.android.systems.LogSystem;

/**
 * 
 * An abstract class that encapsulates periodic continuous calls
 * to MediaPlayer.getCurrentPosition(). It is a daemon, so it
 * does not prevent the program from exiting.
 */
public abstract class MediaPlayerWatcher extends Thread {
	private boolean running = true;
	/**
	 * Poll interval in milliseconds while not paused.
	 */
	private long sleepTime = 500;
	private MediaPlayer mp;
	private int length;
	private int lastPosition = -1;
	private boolean paused = false;

	/** Constructor for this class */
	public MediaPlayerWatcher(MediaPlayer mp) {
		this.mp = mp;
		// Duration is read once. A zero duration makes the position ratio infinite, or NaN at
		// position 0.
		length = mp.getDuration();
		setDaemon(true);
	}

	public void run() {
		while (running) {
			try {
				if (mp.isPlaying()) {
					int current = mp.getCurrentPosition();
					if (lastPosition != current) {
						LogSystem.getLogger().debug("MediaPlayer current position is " + current);
						onPositionChange((float)current / (float)length);
						lastPosition = current;
					}
				}
			} catch (IllegalStateException e) {
				// IllegalStateException stops the watcher. Other exceptions are reported and
				// polling goes on.
				ErrorHandler.handleException(e);
				running = false;
			} catch (Exception e) {
				ErrorHandler.handleException(e);
			}
			synchronized(this) {
				// Checked under the lock, so finish() cannot run its notifyAll between this check
				// and the wait.
				if (running) {
					try {
						// Paused waits until notified. An interrupt is swallowed and the loop
						// rechecks running.
						if (paused) wait();
						else wait(sleepTime);
					} catch (InterruptedException e) {}
				}	
			}
		}	
	}
	
	/** Call this method to let the MediaPlayerWatcher finish. */
	public final synchronized void finish() {
		running = false;
		notifyAll();
	}
	
	/** This method indicates the present state of the thread. */
	public final boolean isRunning() {
		return running;
	}
	
	/** This will be called from the watcher thread. position is the ratio of the duration
	 *  that has passed (from 0 to 1). Note that this isn't called from
	 *  the GUI thread, so changing UI things from it needs runOnUiThread or post.
	 */
	public abstract void onPositionChange(float position);
}
