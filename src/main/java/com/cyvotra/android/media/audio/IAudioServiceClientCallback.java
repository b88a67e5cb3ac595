/*
 * Callbacks for one screen's view of the shared audio player; AudioServiceClient calls them only
 * while that client is bound.
 */
package com.cyvotra.android.media.audio;

/**
 * Events of the app's audio player as seen by one screen.
 */
public interface IAudioServiceClientCallback {
	public void onReady();

	public void onPrepared();

	public void onStart();

	public void onPause();

	public void onResume();

	public void onSeekComplete();

	/**
	 * @param flPercent position as a fraction of the duration, from 0 to 1
	 */
	public void onProgressUpdate(float flPercent);

	/**
	 * @param flPercent buffered part, from 0 to 100
	 */
	public void onBufferUpdate(float flPercent);

	public void onComplete();

	public void onRelease();

	public void onError(String message);
}
