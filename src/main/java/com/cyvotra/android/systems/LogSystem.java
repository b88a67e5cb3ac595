package com.cyvotra.android.systems;

import android.content.Context;

import com.cyvotra.android.SystemManager;
import com.cyvotra.android.log.AndroidLogger;
import com.cyvotra.android.log.Logger;

public class LogSystem extends BaseSystem {

	private AndroidLogger logger = new AndroidLogger();

	public LogSystem() {
	}

	@Override
	protected boolean doOnCreate(Context ctx) throws Exception {
		if (this.logger != null) {
			// Level 1 applies from create on; before that the logger keeps its default level.
			this.logger.setLogLevel(1);
		}
		return true;
	}

	/**
	 * Provides access to logging methods via the global system manager object.
	 * 
	 * @see com.cyvotra.android.SystemManager
	 * 
	 * @return The common log system.
	 */

	public static final Logger getLogger() {
		// The logger field is set at construction, so logging works before create.
		return ((LogSystem) SystemManager.getInstance().getSystem(
				SystemManager.LOG_SYSTEM)).logger;
	}
}
