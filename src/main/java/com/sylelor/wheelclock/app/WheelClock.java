/*
 * Draws a digital clock with time, weekday, month and day on every instance of the app widget.
 * updateWidget reads each widget's colour settings from the default SharedPreferences, turns them
 * into HSV colours and sets each image through WidgetImages before pushing the RemoteViews.
 * onUpdate, onEnabled, onAppWidgetOptionsChanged and a "SCREEN_ON" broadcast start the repeating
 * task only while handler is null, and onDisabled and "SCREEN_OFF" set widgetDisabled so the task
 * ends at its next tick. onUpdate and onDeleted also record the current widget ids under "Id_size"
 * and "Id_<i>".
 */
package com.sylelor.wheelclock.app;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.widget.RemoteViews;

import java.util.Calendar;

/**
 * Redraws the clock once per second through a Handler loop. handler and context are static, as
 * Android hands each broadcast to a new instance, so the null checks keep to one loop. The static
 * widgetDisabled stops it.
 */
public class WheelClock extends AppWidgetProvider {

	/**
	 * Shared by every provider instance; when true, the next tick of updateTask drops the handler
	 * instead of reposting, ending the loop.
	 */
	private static boolean widgetDisabled = false;

	private static Handler handler;
	/**
	 * Read by updateTask on every tick; each entry point stores its context here before a loop can
	 * start.
	 */
	private static Context context;

	private long updateInterval = 1000;

	// Redraws every widget instance and reschedules itself until updates are stopped
	private Runnable updateTask = new Runnable() {
		@Override
		protected void finalize() throws Throwable {
			super.finalize();
		}

		@Override
		public void run() {
			// Once the flag is true, the task is not reposted and the handler is dropped, so the
			// next start (SCREEN_ON, an update) begins a new loop.
			if(!widgetDisabled){
				
			ComponentName cn = new ComponentName(context, WheelClock.class);
			AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
			// Ids are fetched again on every tick, so widgets added or removed since the loop
			// began are picked up; with none, the tick only reposts itself.
			int[] allWidgetIds = appWidgetManager.getAppWidgetIds(cn);

			for (int appWidgetId : allWidgetIds) {

				RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.wheel_clock);
				appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
				Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
				updateWidget(context, appWidgetManager, appWidgetId, options);
			}

			// The Handler was created on the thread that started the loop, so later ticks run on
			// that thread's looper one interval apart.
			handler.postDelayed(updateTask, updateInterval);
			}
			else
				handler = null;
		}
	};

	private void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {

		RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.wheel_clock);

		final SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(context);

		// Settings are stored per widget under a key prefix plus the widget id; the defaults apply
		// to widgets never configured.
		int contrast = preferences.getInt("contrast_" + appWidgetId, 10);
		int hue = preferences.getInt("hue_" + appWidgetId, 1);
		int saturation = preferences.getInt("satur_" + appWidgetId, 10);
		int opac = preferences.getInt("opac_" + appWidgetId, 1);

		boolean isBackColor = preferences.getBoolean("back_" + appWidgetId, false);
		int backContrast = preferences.getInt("contrast_b_" + appWidgetId, 10);
		int backHue = preferences.getInt("hue_b_" + appWidgetId, 1);
		int backSaturation = preferences.getInt("satur_b_" + appWidgetId, 10);
		int backOpac = preferences.getInt("opac_b_" + appWidgetId, 255);

		float[] hsv = new float[3];
		// Hue is counted in hundredths of the colour wheel and saturation and value in tenths: hue
		// 25, saturation 5 and contrast 10 give 90 degrees, 0.5 and 1.0.
		hsv[0] = hue * 360f / 100;
		hsv[1] = 1f * saturation / 10;
		hsv[2] = 1f * contrast / 10;
		int foreColor = Color.HSVToColor(hsv);

		float[] hsv2 = new float[3];
		hsv2[0] = backHue * 360f / 100;
		hsv2[1] = 1f * backSaturation / 10;
		hsv2[2] = 1f * backContrast / 10;

		// The background colour comes from the "_b_" settings; whether it is used and its opacity
		// are left to WidgetImages.
		WidgetImages.setBackImage(isBackColor, views, R.id.iv_back_widget, Color.HSVToColor(hsv2), backOpac);

		Calendar time = Calendar.getInstance();

		int s = time.get(Calendar.SECOND);
		int m = time.get(Calendar.MINUTE);
		// HOUR is the 12-hour value 0 to 11, so h never exceeds 11 before the noon case below.
		int h = time.get(Calendar.HOUR);
		int wd = time.get(Calendar.DAY_OF_WEEK);
		int mo = time.get(Calendar.MONTH);
		int d = time.get(Calendar.DAY_OF_MONTH);

		int am_pm = time.get(Calendar.AM_PM);

		// At noon HOUR reports 0; show it as 12 with its own indicator
		if(am_pm == Calendar.PM && h==0)
		{
			// Here the indicator gets code 3 and false instead of the AM_PM value; an AM hour of 0
			// is left as is, so half past midnight draws hour digits 0 and 0.
			WidgetImages.setAmPmImage(3, views, R.id.iv_ampm, context, foreColor, opac, false);
			h = 12;
		}
		else
		{
			WidgetImages.setAmPmImage(am_pm, views, R.id.iv_ampm, context, foreColor, opac, true);
		}

		int[] dig = new int[2];
		// Integer division gives the tens digit: for 47 it gives 4, then 47 - 40 = 7.
		dig[0] = s / 10;
		dig[1] = s - dig[0] * 10;

		WidgetImages.setDigitImage(dig[0], views, R.id.iv_s1, context, foreColor, opac);
		WidgetImages.setDigitImage(dig[1], views, R.id.iv_s2, context, foreColor, opac);

		dig[0] = m / 10;
		dig[1] = m - dig[0] * 10;

		WidgetImages.setDigitImage(dig[0], views, R.id.iv_m1, context, foreColor, opac);
		WidgetImages.setDigitImage(dig[1], views, R.id.iv_m2, context, foreColor, opac);

		// After the noon case h is at most 12, which splits into digits 1 and 2.
		dig[0] = h / 10;
		dig[1] = h - dig[0] * 10;

		WidgetImages.setDigitImage(dig[0], views, R.id.iv_h1, context, foreColor, opac);
		WidgetImages.setDigitImage(dig[1], views, R.id.iv_h2, context, foreColor, opac);

		WidgetImages.setImage(views, R.id.ivsem1, context, R.drawable.semi, foreColor, opac);
		WidgetImages.setImage(views, R.id.ivsem2, context, R.drawable.semi, foreColor, opac);

		// Calendar numbers weekdays 1 (Sunday) to 7 and months from 0 (January), and these raw
		// values are passed on unchanged.
		WidgetImages.setWeekdayImage(wd, views, R.id.iv_week_day, context, foreColor, opac);
		WidgetImages.setMonthImage(mo, views, R.id.iv_month, context, foreColor, opac);

		dig[0] = d / 10;
		dig[1] = d - dig[0] * 10;

		WidgetImages.setDigitImage(dig[0], views, R.id.iv_day1, context, foreColor, opac);
		WidgetImages.setDigitImage(dig[1], views, R.id.iv_day2, context, foreColor, opac);

		// Each update replaces the whole widget, so it carries the tap that opens this widget's settings.
		Intent intent = new Intent(context, WheelClockConfigureActivity.class);
		intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
		// Using the intent's own URI as its data makes each widget's intent distinct, so with
		// request code 0 FLAG_UPDATE_CURRENT does not overwrite another widget's id extra.
		intent.setData(Uri.parse(intent.toUri(Intent.URI_INTENT_SCHEME)));
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);

		views.setOnClickPendingIntent(R.id.rl_main, pendingIntent);

		appWidgetManager.updateAppWidget(appWidgetId, views);
	}

	/**
	 * Runs the first tick at once on the caller's thread; handler and context must already be set,
	 * as the tick reads both.
	 */
	private void startUpdates() {
		updateTask.run();
	}

	@Override
	public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId,
			Bundle newOptions) {

		super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);

		updateWidget(context, appWidgetManager, appWidgetId, newOptions);

		if (handler == null) {
			WheelClock.context = context;
			handler = new Handler();
			startUpdates();
		}
	}

	@Override
	public void onDeleted(Context context, int[] appWidgetIds) {
		super.onDeleted(context, appWidgetIds);

		// Store the ids of the widgets that remain
		ComponentName cn = new ComponentName(context, WheelClock.class);
		// The ids passed in are the deleted ones, so they are replaced by those still present:
		// with two of three widgets left, Id_size becomes 2 with Id_0 and Id_1.
		appWidgetIds = AppWidgetManager.getInstance(context).getAppWidgetIds(cn);

		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context)
				.edit();

		editor.putInt("Id_size", appWidgetIds.length);

		for (int i = 0; i < appWidgetIds.length; i++) {
			editor.remove("Id_" + i);
			editor.putInt("Id_" + i, appWidgetIds[i]);
		}

		editor.apply();
	}

	@Override
	public void onDisabled(Context context) {
		super.onDisabled(context);
		// Called after the last instance is removed; the running task sees the flag at its next
		// tick and stops.
		widgetDisabled = true;
	}

	@Override
	public void onEnabled(Context context) {
		super.onEnabled(context);

		// The flag is cleared first so a loop started here does not stop on its first, synchronous
		// tick.
		widgetDisabled = false;
		WheelClock.context = context;
		if (handler == null) {
			handler = new Handler();
			startUpdates();
		}
	}

	@Override
	public void onReceive(Context context, Intent intent) {

		// The base class dispatches the standard widget actions to onUpdate, onDeleted, onEnabled
		// and the rest before the custom actions are checked below.
		super.onReceive(context, intent);

		WheelClock.context = context;

		if(intent.getAction().equals("SCREEN_OFF"))
		{
			// Screen off stops the loop at its next tick. Screen on keeps a loop that has not
			// stopped yet, or starts one when there is no handler.
			widgetDisabled = true;
		}
		else
		if(intent.getAction().equals("SCREEN_ON"))
		{
			widgetDisabled = false;
			if(handler == null)
			{
				handler = new Handler();
				startUpdates();
			}
		}
	}

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {

		super.onUpdate(context, appWidgetManager, appWidgetIds);

		for (int appWidgetId : appWidgetIds) {

			RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.wheel_clock);

			// Instruct the widget manager to update the widget
			appWidgetManager.updateAppWidget(appWidgetId, views);
			Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
			updateWidget(context, appWidgetManager, appWidgetId, options);
		}

		// Store the ids of all current widgets
		ComponentName cn = new ComponentName(context, WheelClock.class);
		appWidgetIds = AppWidgetManager.getInstance(context).getAppWidgetIds(cn);

		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context)
				.edit();

		editor.putInt("Id_size", appWidgetIds.length);

		for (int i = 0; i < appWidgetIds.length; i++) {
			editor.remove("Id_" + i);
			editor.putInt("Id_" + i, appWidgetIds[i]);
		}

		editor.apply();

		// Starting only when no handler exists keeps repeated updates from stacking several loops.
		if (handler == null) {
			WheelClock.context = context;
			handler = new Handler();
			startUpdates();
		}
	}
}
