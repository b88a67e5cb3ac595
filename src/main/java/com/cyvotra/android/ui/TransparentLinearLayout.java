/*
 * Lays out children like a LinearLayout but fades its background drawable to a stored alpha, read
 * from the layoutAlpha XML attribute and applied at each dispatchDraw before the children are
 * drawn.
 */
package com.cyvotra.android.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.cyvotra.android.R;

/**
 * LinearLayout that allows alpha.
 */
public class TransparentLinearLayout  extends LinearLayout {
    private int alpha = 255;
    
    public TransparentLinearLayout(Context context) {
        super(context);
    }
    
    public TransparentLinearLayout(Context context, AttributeSet attrs) {
	super(context, attrs);
	// The array must be recycled after reading.
	TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TransparentLinearLayout);
	// A missing attribute gives 0xff, fully opaque.
	alpha = a.getInteger(R.styleable.TransparentLinearLayout_layoutAlpha, 0xff);
	a.recycle();
    }
    
    public final float getAlpha() {
	return alpha;
    }
    
    public final void setAlpha(int alpha) {
	this.alpha = alpha;
    }
    
    protected void dispatchDraw(Canvas canvas) {
	// Only the background is faded; the children still draw at full opacity.
	if (getBackground() != null) {
	    getBackground().setAlpha(alpha);
	}
	super.dispatchDraw(canvas);
    }
}
