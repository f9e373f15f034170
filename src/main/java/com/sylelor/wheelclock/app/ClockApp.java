/*
 * Keeps the clock widgets in step with the device: any configuration change broadcasts a widget
 * update listing every WheelClock id, and process start registers the screen on/off receiver.
 */
package com.sylelor.wheelclock.app;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;

public class ClockApp extends Application {

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		Intent updateWidget = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE, null, this,
				WheelClock.class);

		AppWidgetManager awm = AppWidgetManager.getInstance(this);
		int[] ids = awm.getAppWidgetIds(new ComponentName(this, WheelClock.class));

		updateWidget.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
		sendBroadcast(updateWidget);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		IntentFilter intentFilter = new IntentFilter(Intent.ACTION_SCREEN_ON);
		intentFilter.addAction(Intent.ACTION_SCREEN_OFF);

		// Screen on/off broadcasts reach only receivers registered at runtime, and this one stays
		// registered for the life of the process.
		registerReceiver(new WakeUpBroadcastReceiver(), intentFilter);
	}
}
