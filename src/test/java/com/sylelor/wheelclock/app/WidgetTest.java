/*
 * Robolectric tests for the WheelClock widget provider. Widgets are placed through the same
 * broadcasts a home screen sends. The tests check the digit, AM/PM, weekday and month images, the
 * tints read from each widget's preferences, and the tap that opens the configure screen. They
 * also cover the per-second redraw loop, which starts and stops with enable, disable and screen
 * on/off, the immediate redraws, and the stored id list. Shared state is reset around every test:
 * the provider's static handler before it and the default time zone after it.
 */
package com.sylelor.wheelclock.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.PorterDuffColorFilter;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.ImageView;

import java.time.Duration;
import java.util.Calendar;
import java.util.Map;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class WidgetTest
{
    /**
     * Indexed by digit value, so DIGITS[3] is the image for 3.
     */
    private static final int[] DIGITS = {R.drawable.ziro, R.drawable.one, R.drawable.two, R.drawable.tree,
      R.drawable.four, R.drawable.five, R.drawable.six, R.drawable.seven, R.drawable.eight, R.drawable.nine};
    /**
     * Indexed by Calendar.MONTH, which is 0 for January.
     */
    private static final int[] MONTHS = {R.drawable.jan, R.drawable.feb, R.drawable.mar, R.drawable.apr,
      R.drawable.may, R.drawable.jun, R.drawable.jul, R.drawable.aug, R.drawable.sep, R.drawable.oct,
      R.drawable.nov, R.drawable.dec};
    /**
     * Calendar.DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so index 0 is an unused 0.
     */
    private static final int[] WEEKDAYS = {0, R.drawable.sun, R.drawable.mon, R.drawable.tue, R.drawable.wed,
      R.drawable.thu, R.drawable.fri, R.drawable.sat};

    /**
     * Captured when the test instance is built, before setLocalTime changes the default, so
     * restoreZone can put it back.
     */
    private final TimeZone zone = TimeZone.getDefault();
    private final Application app = RuntimeEnvironment.getApplication();
    private final AppWidgetManager manager = AppWidgetManager.getInstance(app);
    private final ShadowAppWidgetManager host = shadowOf(manager);
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

    @Before
    public void dropLoopOfEarlierTest()
    {
        // Robolectric empties the main looper between tests but keeps the provider's static handler.
        ReflectionHelpers.setStaticField(WheelClock.class, "handler", null);
    }

    @After
    public void restoreZone()
    {
        TimeZone.setDefault(zone);
    }

    /** Makes the local time of day h:m:s now, through the default time zone. */
    private static void setLocalTime(int h, int m, int s)
    {
        // Epoch milliseconds modulo a day give the UTC time of day. A zone offset of target minus
        // that makes local time equal the target. Example: at UTC 10:00:00 (36,000,000 ms) a
        // target of 15:34:20 (56,060,000 ms) gives an offset of +20,060,000 ms. Targets earlier
        // than the UTC time give a negative offset.
        long msOfDay = System.currentTimeMillis() % 86_400_000L;
        TimeZone.setDefault(new SimpleTimeZone((int) ((h * 3600 + m * 60 + s) * 1000L - msOfDay), "test"));
    }

    private void send(Intent intent)
    {
        // setClass makes the broadcast explicit to WheelClock. Idling delivers it and runs
        // whatever it posts, leaving later ticks unrun.
        app.sendBroadcast(intent.setClass(app, WheelClock.class));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Places widgets as a home screen does: binds their ids, enables the provider, updates them. */
    private void place(int... ids)
    {
        for (int id : ids)
            host.bindAppWidgetId(id, new ComponentName(app, WheelClock.class));
        // Enable comes before update, in the order a home screen sends them for a first widget.
        send(new Intent(AppWidgetManager.ACTION_APPWIDGET_ENABLED));
        send(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids));
    }

    private ImageView image(int widgetId, int viewId)
    {
        return host.getViewFor(widgetId).findViewById(viewId);
    }

    private int shown(int widgetId, int viewId)
    {
        ImageView view = image(widgetId, viewId);
        // 0 when the view holds no image; otherwise the resource id its drawable was loaded from.
        return view.getDrawable() == null ? 0 : shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    private void assertTinted(int widgetId, int viewId, int color, int alpha)
    {
        // The colour is checked through a PorterDuffColorFilter and the opacity through the image
        // alpha.
        assertEquals(color, ((PorterDuffColorFilter) image(widgetId, viewId).getColorFilter()).getColor());
        assertEquals(alpha, image(widgetId, viewId).getImageAlpha());
    }

    private void save(int id, int hue, int value, int saturation, int opacity, boolean back)
    {
        // The same nine keys the configure screen writes. The background is always hue 0, value
        // 10, saturation 10, which is red, at opacity 90.
        prefs.edit().putInt("hue_" + id, hue).putInt("contrast_" + id, value).putInt("satur_" + id, saturation)
          .putInt("opac_" + id, opacity).putBoolean("back_" + id, back).putInt("hue_b_" + id, 0)
          .putInt("contrast_b_" + id, 10).putInt("satur_b_" + id, 10).putInt("opac_b_" + id, 90).apply();
    }

    @Test
    public void drawsTimeAndDateInEachWidgetsOwnColours()
    {
        // Widget 1 has hue 50 (cyan) at 200 with a background; widget 2 has hue 0 (red) at 255
        // without one.
        save(1, 50, 10, 10, 200, true);
        save(2, 0, 10, 10, 255, false);
        setLocalTime(15, 34, 20);
        place(1, 2);
        Calendar now = Calendar.getInstance();

        int[] views = {R.id.iv_h1, R.id.iv_h2, R.id.iv_m1, R.id.iv_m2, R.id.iv_s1, R.id.iv_s2};
        // 15:34:20 shows as 03:34 in 12-hour form. The tens of seconds are expected as 2 on the
        // assumption that fewer than ten seconds pass after setLocalTime; the units come from the
        // live clock.
        int[] digits = {0, 3, 3, 4, 2, now.get(Calendar.SECOND) % 10};
        for (int i = 0; i < views.length; i++)
            assertEquals(DIGITS[digits[i]], shown(1, views[i]));
        // After noon the am/pm view shows the pm image.
        assertEquals(R.drawable.pm, shown(1, R.id.iv_ampm));
        assertEquals(R.drawable.semi, shown(1, R.id.ivsem1));
        assertEquals(R.drawable.semi, shown(1, R.id.ivsem2));
        assertEquals(WEEKDAYS[now.get(Calendar.DAY_OF_WEEK)], shown(1, R.id.iv_week_day));
        assertEquals(MONTHS[now.get(Calendar.MONTH)], shown(1, R.id.iv_month));
        // The day is split into tens and units, so the 7th shows ziro then seven.
        assertEquals(DIGITS[now.get(Calendar.DAY_OF_MONTH) / 10], shown(1, R.id.iv_day1));
        assertEquals(DIGITS[now.get(Calendar.DAY_OF_MONTH) % 10], shown(1, R.id.iv_day2));

        // Widget 1: cyan at opacity 200 on a red background at 90; widget 2: red, no background.
        for (int view : new int[]{R.id.iv_h1, R.id.iv_s2, R.id.iv_ampm, R.id.ivsem1, R.id.iv_month, R.id.iv_day2})
        {
            // Each widget keeps its own tint and alpha on every image, including the separators,
            // month and day.
            assertTinted(1, view, 0xFF00FFFF, 200);
            assertTinted(2, view, 0xFFFF0000, 255);
        }
        assertEquals(R.drawable.back, shown(1, R.id.iv_back_widget));
        assertTinted(1, R.id.iv_back_widget, 0xFFFF0000, 90);
        // Widget 2 saved back as false, so its background view holds no image.
        assertEquals(0, shown(2, R.id.iv_back_widget));

        for (int id : new int[]{1, 2})
        {
            // A home screen that rebuilds the widget from its last views keeps the tap.
            host.reconstructWidgetViewAsIfPhoneWasRotated(id);
            // Each widget's tap must carry its own id. This would fail if both widgets shared one
            // pending intent, since the later extras would replace the earlier ones.
            host.getViewFor(id).findViewById(R.id.rl_main).performClick();
            Intent tap = shadowOf(app).getNextStartedActivity();
            assertEquals(WheelClockConfigureActivity.class.getName(), tap.getComponent().getClassName());
            assertEquals(id, tap.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));
        }
        // The provider keeps the placed ids as a count plus Id_0, Id_1 and so on, in the order
        // placed.
        assertEquals(2, prefs.getInt("Id_size", 0));
        assertEquals(1, prefs.getInt("Id_0", 0));
        assertEquals(2, prefs.getInt("Id_1", 0));
    }

    @Test
    public void noonShowsTwelveWithNoPmAndMidnightZeroZeroWithAm()
    {
        // At 12:05 the hour shows 12 and the am/pm view shows no_pm.
        setLocalTime(12, 5, 0);
        place(1);
        assertEquals(R.drawable.one, shown(1, R.id.iv_h1));
        assertEquals(R.drawable.two, shown(1, R.id.iv_h2));
        assertEquals(R.drawable.no_pm, shown(1, R.id.iv_ampm));

        setLocalTime(0, 5, 0);
        // A lone update redraws with the new zone; at 00:05 the hour shows 00 with am, not 12.
        send(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[]{1}));
        assertEquals(R.drawable.ziro, shown(1, R.id.iv_h1));
        assertEquals(R.drawable.ziro, shown(1, R.id.iv_h2));
        assertEquals(R.drawable.am, shown(1, R.id.iv_ampm));
    }

    @Test
    public void redrawsEverySecondUntilTheLastWidgetIsRemoved()
    {
        place(1, 2);
        // Android hands each broadcast to a new provider; an update there starts no second loop.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // A new provider instance gets an update 500 ms into the first tick. If it started a
        // second loop, its tick would fall at another time and the next and last scheduled times
        // would differ.
        new WheelClock().onReceive(app, new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
          .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[]{1}));
        assertEquals(shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime(),
          shadowOf(Looper.getMainLooper()).getLastScheduledTaskTime());
        // Clearing the seconds units of both widgets means only a tick within the next second can
        // put them back.
        image(1, R.id.iv_s2).setImageDrawable(null);
        image(2, R.id.iv_s2).setImageDrawable(null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNotNull(image(1, R.id.iv_s2).getDrawable());
        assertNotNull(image(2, R.id.iv_s2).getDrawable());

        // After disable, three seconds of looper time must bring no redraw.
        send(new Intent(AppWidgetManager.ACTION_APPWIDGET_DISABLED));
        image(1, R.id.iv_s2).setImageDrawable(null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertNull(image(1, R.id.iv_s2).getDrawable());
    }

    @Test
    public void screenOffStopsRedrawsAndScreenOnStartsThem()
    {
        place(1);
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        shadowOf(Looper.getMainLooper()).idle();
        // The screen-off broadcast clears WakeUpBroadcastReceiver.screenOn, and ticks stop for as
        // long as it stays off.
        assertFalse(WakeUpBroadcastReceiver.screenOn);
        image(1, R.id.iv_s2).setImageDrawable(null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertNull(image(1, R.id.iv_s2).getDrawable());

        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(WakeUpBroadcastReceiver.screenOn);
        // Screen on redraws at once, before any tick, and then the loop resumes.
        assertNotNull(image(1, R.id.iv_s2).getDrawable());
        image(1, R.id.iv_s2).setImageDrawable(null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNotNull(image(1, R.id.iv_s2).getDrawable());
    }

    private void clearMinutes()
    {
        // Clearing the minute tens of both widgets means the image comes back only through a
        // redraw; idle() alone runs no tick.
        image(1, R.id.iv_m1).setImageDrawable(null);
        image(2, R.id.iv_m1).setImageDrawable(null);
    }

    /** Unlock, configuration change and resize each redraw at once, without a tick. */
    @Test
    public void unlockConfigurationChangeAndResizeRedraw()
    {
        place(1, 2);
        clearMinutes();
        app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(image(1, R.id.iv_m1).getDrawable());
        assertNotNull(image(2, R.id.iv_m1).getDrawable());

        clearMinutes();
        ((ClockApp) app).onConfigurationChanged(new Configuration(app.getResources().getConfiguration()));
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(image(1, R.id.iv_m1).getDrawable());
        assertNotNull(image(2, R.id.iv_m1).getDrawable());

        clearMinutes();
        // An options change for widget 2 redraws only that widget, so widget 1's cleared view
        // stays empty.
        send(new Intent(AppWidgetManager.ACTION_APPWIDGET_OPTIONS_CHANGED)
          .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 2)
          .putExtra(AppWidgetManager.EXTRA_APPWIDGET_OPTIONS, new Bundle()));
        assertNull(image(1, R.id.iv_m1).getDrawable());
        assertNotNull(image(2, R.id.iv_m1).getDrawable());
    }

    @Test
    public void removingAWidgetKeepsTheIdsOfTheRest()
    {
        place(1, 2);
        // Unbinds id 1 from the shadow's private map, as a home screen does before sending
        // DELETED. This relies on Robolectric's field name, widgetInfos.
        Map<Integer, ?> bound = ReflectionHelpers.getField(host, "widgetInfos");
        bound.remove(1);
        send(new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 1));
        // The remaining id 2 moves to slot 0 and the count drops to 1, so the stored list stays
        // packed.
        assertEquals(1, prefs.getInt("Id_size", 0));
        assertEquals(2, prefs.getInt("Id_0", 0));
    }
}
