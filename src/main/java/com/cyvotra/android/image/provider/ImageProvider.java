/*
 * Supplies bitmaps to image cache entries by decoding the InputStream handed to loadFromStream,
 * then records the bitmap and a result code in an ImageProviderResult made by createResult.
 */
package com.cyvotra.android.image.provider;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.cyvotra.android.error.ErrorHandler;
import com.cyvotra.android.image.cache.ImageCacheRef;
import com.cyvotra.android.io.PatchInputStream;
import com.cyvotra.android.net.IDownloader;
import com.cyvotra.android.provider.UrlDataProvider;

import java.io.InputStream;

/**
 * Provides image data by decoding downloaded streams into bitmaps.
 */

public class ImageProvider extends UrlDataProvider<Bitmap, ImageCacheRef, ImageProviderResult> {

	public ImageProvider (IDownloader downloader) {
		super(downloader);
	}
	
	@Override
	public ImageProviderResult createResult () {
		return new ImageProviderResult();
	}

	@Override
	public void loadFromStream (Context context, 
									ImageProviderResult result,
									ImageCacheRef ref, 
									InputStream is) throws Exception {
		String url = ref.getUrl().toLowerCase();

		try {
			Bitmap bitmap;
			
			// The check runs on the lowercased URL, so both "a.JPG" and "a.jpg" take the
			// PatchInputStream path, while "a.jpeg" ends in "jpeg" and does not.
			if (url.endsWith("jpg")) 
				bitmap = BitmapFactory.decodeStream(new PatchInputStream(is));
			else {
				bitmap = BitmapFactory.decodeStream(is);
			}

			// A null decode leaves the data unset and reports 0x10000001.
			if (bitmap != null) {
				result.setData(bitmap);
				result.setResult(0x01000001);
			}
			else
				result.setResult(0x10000001);

		} catch (OutOfMemoryError e) {
			// OutOfMemoryError is caught and reported as 0x10000010 with no data set; other
			// exceptions from decoding propagate to the caller.
			ErrorHandler.handleException(e);
			result.setResult(0x10000010);
		}
	}
}
