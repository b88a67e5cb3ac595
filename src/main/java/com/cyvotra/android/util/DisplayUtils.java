package com.cyvotra.android.util;

import com.cyvotra.android.SystemManager;

/**
 * UI utilities.
 *
 */
public class DisplayUtils {
    /**
     * Convert density independent pixels (dip) to pixels by scaling with the
     * display density.  Needed for consistency across different displays.
     */
    public static int getDIP(final int pixels) {
	int dip = pixels;
	if(pixels != 0) {
	    // Truncates toward zero: 10 at density 1.5 gives 15, 3 at 0.75 gives 2. Zero skips the
	    // density lookup.
	    dip = (int) (pixels * SystemManager.getInstance().getDeviceSystem().getDisplayMetrics().density);
	}
	return dip;
    }
}
