/*
 * After each layout pass the view hands its listener a new Rect built from the left, top, right
 * and bottom it was given, which are coordinates relative to its parent.
 */
package com.cyvotra.android.ui;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView that reports its bounds to a listener each time it is laid out.
 */
public class CustomImageView extends ImageView {

    public interface OnLayoutListener {
	void onLayout(Rect bounds);
    }

    private OnLayoutListener onLayoutListener;

    public CustomImageView(Context context, AttributeSet attrs) {
	super(context, attrs);
    }

    public final void setOnLayoutListener(OnLayoutListener listener) {
	this.onLayoutListener = listener;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
	// The listener runs only after the superclass has laid out, and gets a fresh Rect each time
	// that it may keep.
	super.onLayout(changed, left, top, right, bottom);
	if (onLayoutListener != null) {
	    onLayoutListener.onLayout(new Rect(left, top, right, bottom));
	}
    }
}
