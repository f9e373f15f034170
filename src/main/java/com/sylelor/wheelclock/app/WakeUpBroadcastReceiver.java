/*
 * Relays system screen events to WheelClock: screen-off and screen-on update the static screenOn
 * flag and send WheelClock a broadcast with the custom action "SCREEN_OFF" or "SCREEN_ON", which
 * stops or resumes its redraw loop. A user-present intent instead sends a standard widget update
 * carrying all current WheelClock ids.
 */
package com.sylelor.wheelclock.app;

import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class WakeUpBroadcastReceiver extends BroadcastReceiver {
	
	/**
	 * Last screen state this receiver saw; it starts true and, being static, is shared across the
	 * process.
	 */
	public static boolean screenOn = true;

	@Override
	public void onReceive(Context context, Intent intent) {
		
		if(intent.getAction().equals(Intent.ACTION_SCREEN_OFF))
		{
			screenOn = false;
			
			Intent broadcastIntent = new Intent(context, WheelClock.class);
			// The action string must match the one WheelClock.onReceive compares against.
			broadcastIntent.setAction("SCREEN_OFF");
			context.sendBroadcast(broadcastIntent);

			Log.i("WakeUpReciever", intent.getAction() );
		}
		else if(intent.getAction().equals(Intent.ACTION_SCREEN_ON))
		{		
			screenOn = true;
			
			Intent broadcastIntent = new Intent(context, WheelClock.class);
			broadcastIntent.setAction("SCREEN_ON");
			context.sendBroadcast(broadcastIntent);
			
			Log.i("WakeUpReciever", intent.getAction() );
		}
		
		if (intent.getAction().equals(Intent.ACTION_USER_PRESENT)) {
			Log.i("WakeUpReciever", intent.getAction() );
			AppWidgetManager widgetManager = AppWidgetManager.getInstance(context);
			ComponentName widgetComponent = new ComponentName(context, WheelClock.class);
			int[] widgetIds = widgetManager.getAppWidgetIds(widgetComponent);
			Intent update = new Intent(context, WheelClock.class);
			update.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
			update.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, widgetIds);

			context.sendBroadcast(update);
		}
	}
}
