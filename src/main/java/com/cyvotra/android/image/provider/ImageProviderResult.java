package com.cyvotra.android.image.provider;

import android.graphics.Bitmap;

import com.cyvotra.android.provider.ProviderResult;

/**
 * Provider result to wrap a stream url result as an image.
 */
public final class ImageProviderResult extends ProviderResult<Bitmap> {
	/**
	 * Decoded bitmap. It stays null when decoding failed.
	 */
	private Bitmap image;

	public Bitmap getData() {
		return image;
	}

	public void setData(Bitmap image) {
		this.image = image;
	}

}
