/*
 * Tracks whether the device is connected or in airplane mode. Create samples airplane mode once;
 * after that the state changes only through setConnectionState.
 */
package com.cyvotra.android.systems;

import android.content.Context;

import com.cyvotra.android.util.ConnectionUtils;

public class ConnectionSystem extends BaseSystem {

	public static enum State {
		CONNECTED, AIRPLANE_MODE;
	}

	/**
	 * Reads as CONNECTED until doOnCreate runs.
	 */
	private ConnectionSystem.State connectionState = State.CONNECTED;

	public ConnectionSystem() {
	}

	@Override
	protected synchronized boolean doOnCreate(Context ctx) throws Exception {

		if (ConnectionUtils.isAirplaneModeOn(ctx)) {
			this.connectionState = State.AIRPLANE_MODE;
		} else {
			this.connectionState = State.CONNECTED;
		}
		return true;
	}

	public final ConnectionSystem.State getConnectionState() {
		return connectionState;
	}

	public final void setConnectionState(ConnectionSystem.State connectionState) {
		this.connectionState = connectionState;
	}
}
