package com.cyvotra.android.ui;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;

/**
 * BitmapDrawable that will not attempt to draw (no-op, i.e. safe) when its
 * underlying Bitmap is null or recycled.
 * This is used to trap cases where Views are trying to touch Bitmaps owned by
 * other views (and which those other views may or may not have recycled).
 */
public class SafeBitmapDrawable extends BitmapDrawable {
    /**
     * Kept separately so draw and isRecycled check the same bitmap that was handed to the
     * superclass.
     */
    private Bitmap bmp;
    
    public SafeBitmapDrawable(Resources res, Bitmap bitmap) {
	super(res, bitmap);
	bmp = bitmap;
    }
    
    /**
     * Draws nothing when the bitmap is null or recycled, since drawing a recycled bitmap throws.
     */
    public void draw(Canvas canvas) {
	// Don't even think about it!
	if (bmp != null) {
	    if (!bmp.isRecycled()) {
		super.draw(canvas);
	    }
	}
    }
    
    /**
     * A null bitmap counts as recycled, so callers can treat both cases alike.
     */
    public boolean isRecycled() {
	return bmp == null ? true : bmp.isRecycled();
    }
}
