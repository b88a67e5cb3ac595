/*
 * Notifies the source activity's message handler when an image reference finishes loading; the UI
 * completion and message hooks are empty, so the only notice comes from onCompleteImmediate.
 */
package com.cyvotra.android.image.callback;

import android.content.Context;

import com.cyvotra.android.activity.BaseActivity;
import com.cyvotra.android.error.ErrorHandler;
import com.cyvotra.android.event.ICallback;
import com.cyvotra.android.image.cache.ImageCacheRef;

/**
 * Callback that sends message 10004 to the source activity's message
 * handler once a thumbnail has loaded.
 */
public class ThumbnailLoadCallBack implements ICallback<ImageCacheRef> {	
	protected Context source;
	
	public ThumbnailLoadCallBack (Context source) {
		this.source = source;
	}
	
	@Override
	public void onCompleteUI(ImageCacheRef object, Integer result) { }

	@Override
	public final void onMessage(String message) { }

	@Override
	public void onError(Exception e, Integer result) {
		// onMessage is final and empty here, so this call has no effect; the exception itself goes
		// to ErrorHandler.
		onMessage("Error");
		ErrorHandler.handleException(e);
	}

	@Override
	public void onCompleteImmediate(ImageCacheRef object, Integer result) {
		// Any other kind of Context is ignored, so nothing is posted.
		if (source instanceof BaseActivity) {
			((BaseActivity)source).getMessageHandler().sendEmptyMessage(10004);
		}
	}
}
