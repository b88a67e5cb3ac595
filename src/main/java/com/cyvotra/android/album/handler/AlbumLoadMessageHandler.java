/*
 * Handles the image-loaded message for the full-size album screen. It frees any bitmap it showed
 * before, reads the image for its url from the shared image cache, then shows it with the caption
 * and flips to the content page. The handler owns the drawable it creates, and dispose does
 * nothing when no drawable is held.
 */
package com.cyvotra.android.album.handler;

import android.graphics.Bitmap;
import android.os.Message;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.cyvotra.android.SystemManager;
import com.cyvotra.android.activity.BaseActivity;
import com.cyvotra.android.image.cache.ImageCacheRef;
import com.cyvotra.android.message.IMessageHandler;
import com.cyvotra.android.ui.SafeBitmapDrawable;

/**
 * Shows a loaded album image, full size from the image cache's file, with its caption, and frees
 * the bitmap on dispose.
 */
public class AlbumLoadMessageHandler implements IMessageHandler {

	private ViewFlipper flipper;
	private ImageView image;
	private TextView captionView;
	private String url;
	private String caption;
	private SafeBitmapDrawable drawable;

	public AlbumLoadMessageHandler(ViewFlipper flipper, ImageView image, TextView captionView, String url, String caption) {
		this.flipper = flipper;
		this.image = image;
		this.captionView = captionView;
		this.url = url;
		this.caption = caption;
	}

	@Override
	public void handleMessage(BaseActivity activity, Message message) {
		// The previous bitmap is freed first, so a repeated message never leaves two full-size
		// bitmaps in memory.
		dispose();
		ImageCacheRef ref = SystemManager.getInstance().getCacheSystem().getImageCache().get(url);
		// A url missing from the cache gives a null drawable. The image is then cleared, but the
		// caption and the content page are still shown.
		drawable = ref == null ? null : ref.getImage(activity);
		image.setImageDrawable(drawable);
		captionView.setText(caption);
		// the first child is the loading page, the second the image with its caption
		flipper.setDisplayedChild(1);
	}

	public void dispose() {
		if (drawable != null) {
			// The view drops the drawable before its bitmap is recycled, so it never draws a
			// recycled bitmap.
			image.setImageDrawable(null);
			Bitmap bitmap = drawable.getBitmap();
			if (bitmap != null) {
				bitmap.recycle();
			}
			drawable = null;
		}
	}
}
