/*
 * Reports true for a null map or one without entries, otherwise false.
 */
package com.cyvotra.android.util;

import java.util.Map;

public final class EmptyUtil {
    public static boolean isEmpty(Map<?, ?> map) {
	boolean isEmpty = false;
	if(map != null) {
	    if(map.size() <= 0) {
		isEmpty = true;
	    }
	} else {
	    isEmpty = true;
	}
	return isEmpty;
    }
}
