/*
 * Forwards a finished image load, whether it succeeded or failed, to the activity's message
 * handler. Unlike the album thumbnail callback, it passes the result code along so the receiver
 * can tell success from failure.
 */
package com.cyvotra.android.album.callback;

import android.content.Context;
import android.os.Message;

import com.cyvotra.android.activity.BaseActivity;
import com.cyvotra.android.image.cache.ImageCacheRef;
import com.cyvotra.android.image.callback.ThumbnailLoadCallBack;

/**
 * Callback that sends message 10002, with the load result in arg1, to the album image screen once
 * its image has loaded.
 */
public class ImageLoadCallback extends ThumbnailLoadCallBack {

	public ImageLoadCallback(Context source) {
		super(source);
	}

	@Override
	public void onCompleteImmediate(ImageCacheRef object, Integer result) {
		if (source instanceof BaseActivity) {
			// Message.obtain takes a message from the shared pool instead of allocating a new one.
			Message msg = Message.obtain();
			msg.what = 10002;
			// The Integer result is unboxed into arg1, so it must not be null.
			msg.arg1 = result;
			((BaseActivity) source).getMessageHandler().sendMessage(msg);
		}
	}
}
