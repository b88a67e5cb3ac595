/*
 * Reacts to every broadcast it receives by setting the shared ConnectionSystem state from airplane
 * mode alone: AIRPLANE_MODE when it is on, CONNECTED otherwise, with no check for an actual
 * network.
 */
package com.cyvotra.android.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.cyvotra.android.SystemManager;
import com.cyvotra.android.systems.ConnectionSystem;
import com.cyvotra.android.systems.LogSystem;
import com.cyvotra.android.util.ConnectionUtils;

public class ConnectivityReceiver extends BroadcastReceiver 
{
	@Override
	public void onReceive(Context context, Intent intent) 
	{	
		ConnectionSystem cs = SystemManager.getInstance().getConnectionSystem();
		
		boolean isAirplane = ConnectionUtils.isAirplaneModeOn(context);
		
		if (isAirplane)
		{
			LogSystem.getLogger().info("Airplane mode on");
			cs.setConnectionState(ConnectionSystem.State.AIRPLANE_MODE);
		}
		else 
		{
			cs.setConnectionState(ConnectionSystem.State.CONNECTED);
		}
	}
}
