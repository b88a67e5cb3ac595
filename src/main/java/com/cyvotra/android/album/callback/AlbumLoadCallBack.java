/*
 * Runs once for each finished thumbnail load. The cache entry and the result code are ignored, so
 * a failed load sends the same message as a successful one.
 */
package com.cyvotra.android.album.callback;

import android.content.Context;

import com.cyvotra.android.activity.BaseActivity;
import com.cyvotra.android.image.cache.ImageCacheRef;
import com.cyvotra.android.image.callback.ThumbnailLoadCallBack;

/**
 * Callback that sends message 10005 to the source activity's message handler once an album
 * thumbnail has loaded, so the grid redraws.
 */
public class AlbumLoadCallBack extends ThumbnailLoadCallBack {

	public AlbumLoadCallBack(Context source) {
		super(source);
	}

	@Override
	public void onCompleteImmediate(ImageCacheRef object, Integer result) {
		// Any other context, such as an application context, gets no message.
		if (source instanceof BaseActivity) {
			((BaseActivity) source).getMessageHandler().sendEmptyMessage(10005);
		}
	}
}
