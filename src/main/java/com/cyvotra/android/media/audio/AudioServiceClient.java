/*
 * Keeps one MediaPlayer for the whole process in static fields guarded by the class lock, together
 * with the client that started it as owner. init() binds a client and, when given a url, play()
 * releases any current player, installs a new one and prepares it asynchronously. The player's
 * listeners pass prepare, progress, buffering, seek, completion and error events to the starting
 * client's callback. That callback is read at event time, so unbind() silences them. release()
 * finishes the watcher, frees the player and sends onRelease to the previous owner outside the
 * lock.
 */
package com.cyvotra.android.media.audio;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;

import com.cyvotra.android.error.ErrorHandler;
import com.cyvotra.android.media.MediaPlayerWatcher;
import com.cyvotra.android.systems.LogSystem;

/**
 * A screen's handle on the app's one audio stream. All clients share the same player, so a
 * release from any screen stops what another started. The player's events go to the callback of
 * the client that started the stream, while that client is bound.
 */
public class AudioServiceClient {

	/**
	 * Shared by every instance. It is null when nothing is loaded, and isPlaying() and release()
	 * treat null as stopped.
	 */
	private static MediaPlayer player;

	private static MediaPlayerWatcher watcher;

	/**
	 * The client whose play() created the current player; release() clears it and notifies only
	 * this client.
	 */
	private static AudioServiceClient owner;

	private IAudioServiceClientCallback callback;

	/**
	 * Events reach the callback only while this is true, through boundCallback().
	 */
	private boolean bound = false;

	public AudioServiceClient() {
	}

	/**
	 * Binds this client and, when a url is given, plays it in place of whatever was playing.
	 */
	public void init(Context context, String url, String title, String author, String imageUrl, IAudioServiceClientCallback callback) {
		this.callback = callback;
		doBindService();
		if (url != null) {
			LogSystem.getLogger().info("Playing audio [" + title + "] by [" + author + "] from [" + url + "], art [" + imageUrl + "]");
			play(url);
		}
	}

	public void doBindService() {
		bound = true;
		// A client bound with a callback hears onReady at once, even when no url follows.
		IAudioServiceClientCallback cb = boundCallback();
		if (cb != null) {
			cb.onReady();
		}
	}

	public void doUnbindService() {
		bound = false;
	}

	/**
	 * Leaves the stream playing but stops sending its events to this client.
	 */
	public void unbind() {
		doUnbindService();
		callback = null;
	}

	public boolean isPlaying() {
		synchronized (AudioServiceClient.class) {
			return player != null && player.isPlaying();
		}
	}

	/**
	 * Stops and frees the stream, whichever client started it.
	 */
	public void release() {
		AudioServiceClient previous;
		synchronized (AudioServiceClient.class) {
			if (player == null) {
				return;
			}
			if (watcher != null) {
				watcher.finish();
				watcher = null;
			}
			player.release();
			player = null;
			previous = owner;
			owner = null;
		}
		// The callback runs after the lock is let go, so other threads waiting on the class lock
		// are not held up by it.
		IAudioServiceClientCallback cb = previous == null ? null : previous.boundCallback();
		if (cb != null) {
			cb.onRelease();
		}
	}

	private IAudioServiceClientCallback boundCallback() {
		return bound ? callback : null;
	}

	private void play(String url) {
		// Releasing first means the old owner gets onRelease before this client becomes the owner.
		release();
		final MediaPlayer mp = new MediaPlayer();
		synchronized (AudioServiceClient.class) {
			player = mp;
			owner = this;
		}
		mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
		mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			public void onPrepared(MediaPlayer prepared) {
				IAudioServiceClientCallback cb = boundCallback();
				if (cb != null) {
					cb.onPrepared();
				}
				// onPrepared reaches the callback before start(), and onStart comes once the
				// watcher is running; both use the callback read at the top of this method.
				prepared.start();
				synchronized (AudioServiceClient.class) {
					// The watcher's position changes go on as onProgressUpdate while this client
					// stays bound.
					watcher = new MediaPlayerWatcher(prepared) {
						public void onPositionChange(float position) {
							IAudioServiceClientCallback cb = boundCallback();
							if (cb != null) {
								cb.onProgressUpdate(position);
							}
						}
					};
					watcher.start();
				}
				if (cb != null) {
					cb.onStart();
				}
			}
		});
		mp.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
			public void onBufferingUpdate(MediaPlayer buffering, int percent) {
				IAudioServiceClientCallback cb = boundCallback();
				if (cb != null) {
					cb.onBufferUpdate(percent);
				}
			}
		});
		mp.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
			public void onSeekComplete(MediaPlayer seeked) {
				IAudioServiceClientCallback cb = boundCallback();
				if (cb != null) {
					cb.onSeekComplete();
				}
			}
		});
		mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			public void onCompletion(MediaPlayer completed) {
				IAudioServiceClientCallback cb = boundCallback();
				if (cb != null) {
					cb.onComplete();
				}
			}
		});
		mp.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			public boolean onError(MediaPlayer failed, int what, int extra) {
				fail("Audio player error " + what + "/" + extra);
				// Returning true marks the error as handled, so MediaPlayer does not also call the
				// completion listener.
				return true;
			}
		});
		try {
			mp.setDataSource(url);
			// prepareAsync returns at once, and playback begins only in the prepared listener
			// above.
			mp.prepareAsync();
		} catch (Exception e) {
			ErrorHandler.handleException(e);
			fail("Unable to play " + url);
		}
	}

	private void fail(String message) {
		// The callback is read before release(). When this client owns the player, release() sends
		// onRelease first, so an owner sees onRelease and then onError.
		IAudioServiceClientCallback cb = boundCallback();
		release();
		if (cb != null) {
			cb.onError(message);
		}
	}
}
