/*
 * Contract for objects that can turn their state into a string map and rebuild it from one.
 */
package com.cyvotra.android.cache.store;

import android.content.Context;

import java.util.Map;

public interface IPersistable {

	void init(Context context);
	
	Map<String, String> serialize(Context context);
	
	void deserialize(Context context, Map<String, String> data);
	
}
