/*
 * Loads bitmaps from files or streams and scales them, with getAsThumbnail turning a dp box into
 * pixel dimensions that keep the source aspect ratio before resize does the scaling.
 */
package com.cyvotra.android.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;

import com.cyvotra.android.SystemManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Image utilities
 *
 */
public final class ImageUtils {
    public final static Bitmap getAsThumbnail(final Bitmap bmp, final int width, final int height) {
	// convert dp into px
	int currW = bmp.getWidth();
	int currH = bmp.getHeight();
	int newWidth = width;
	int newHeight = height;
	float sf = 1;
	DisplayMetrics dm = SystemManager.getInstance().getDeviceSystem().getDisplayMetrics();
	if(dm != null) {
	    sf = dm.density;
	    currW = bmp.getScaledWidth(dm);
	    currH = bmp.getScaledHeight(dm);
	}
	// Example: a 50x50 dp request at density 2 becomes 100x100 px; ceil rounds any fractional
	// pixel up.
	newWidth = (int) Math.ceil((newWidth * sf));
	newHeight = (int) Math.ceil((newHeight * sf));
	// Calculate a target thumbnail size based on density and aspect ratio
	float ar = ((float) currW) / currH;

	// Landscape shrinks height, portrait shrinks width, square keeps both: a 200x100 source gives
	// ar 2, so 100x100 becomes 100x50.
	if(currW > currH) {
	    newHeight = (int) (newHeight / ar);
	} else if(currH > currW) {
	    newWidth = (int) (newWidth * ar);
	}
	return resize(bmp, newWidth, newHeight);
    }


    /**
     * Resize bitmap to width and height.
     */
    public final static Bitmap resize(final Bitmap bmp, final int width, final int height) {
	return Bitmap.createScaledBitmap(bmp, width, height, true);
    }

    /**
     * Load image from a file on device.
     */
    public final static Bitmap load(final File file) throws IOException {
	InputStream is = null;
	Bitmap bmp = null;
	try {
	    // A missing file yields null without opening anything; the finally closes the stream even
	    // when decoding throws.
	    if(file.exists()) {
		is = new FileInputStream(file);
		bmp = load(is);
	    }
	} finally {
	    if(null != is) {
		is.close();
	    }
	}
	return bmp;
    }
    
    /**
     * Load image from an InputStream
     */
    public final static Bitmap load(final InputStream is) {
	Bitmap bmp = null;
	// decodeStream returns null for data it cannot decode.
	bmp = BitmapFactory.decodeStream(is);
	return bmp;
    }
}
