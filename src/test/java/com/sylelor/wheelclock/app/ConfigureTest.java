/*
 * Robolectric tests for the widget configuration screen. Each test opens the screen for a widget
 * id bound to WheelClock, then drives its seek bars, background checkbox and buttons. The tests
 * check the saved preferences, the update broadcast and the activity result, and how the previews
 * are coloured. They also cover the ad request and colour picking by touching the wallpaper
 * preview. The helpers keep the steps in order: bind the id first, then build the activity with
 * setup(), then move sliders through setProgress so the screen's listeners run as they would for a
 * user.
 */
package com.sylelor.wheelclock.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.WallpaperManager;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class ConfigureTest
{
    /**
     * Every control of the background colour. The cb_background checkbox must enable or disable
     * all of them together, so one left out of the toggle fails the loops in
     * previewFollowsSlidersAndCheckbox.
     */
    private static final int[] BACK_CONTROLS = {R.id.sb_hue_back, R.id.sb_value_back, R.id.sb_satur_back,
      R.id.sb_opac_back, R.id.textView15, R.id.textView16, R.id.textView17, R.id.textView18, R.id.ib_back_pick};

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * setup() takes the activity through create, start, resume and visible, so views are laid out
     * and listeners attached. The activity is returned even if it called finish() in onCreate,
     * which lets withoutWidgetIdFinishesCancelled inspect it.
     */
    private WheelClockConfigureActivity open(Intent intent)
    {
        return Robolectric.buildActivity(WheelClockConfigureActivity.class, intent).setup().get();
    }

    private WheelClockConfigureActivity open(int widgetId)
    {
        // The home screen binds the new id to WheelClock before it starts this screen.
        shadowOf(AppWidgetManager.getInstance(app)).bindAppWidgetId(widgetId, new ComponentName(app, WheelClock.class));
        // The id travels as EXTRA_APPWIDGET_ID, the same extra a home screen puts on the configure
        // intent.
        return open(new Intent(app, WheelClockConfigureActivity.class)
          .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId));
    }

    private static int progress(Activity activity, int id)
    {
        return ((SeekBar) activity.findViewById(id)).getProgress();
    }

    /**
     * setProgress fires the bar's change listener with fromUser false, so the preview updates as
     * it would on a drag; a value equal to the current progress fires nothing.
     */
    private static void slide(Activity activity, int id, int value)
    {
        ((SeekBar) activity.findViewById(id)).setProgress(value);
    }

    private static float[] matrix(Activity activity, int id)
    {
        // Assumes the view's filter is a ColorMatrixColorFilter; any other filter, or none, fails
        // the cast.
        ColorMatrix matrix = new ColorMatrix();
        ((ColorMatrixColorFilter) ((ImageView) activity.findViewById(id)).getColorFilter()).getColorMatrix(matrix);
        float[] m = matrix.getArray();
        // Indexes 0, 6, 12 and 18 are the diagonal of the 4x5 matrix: the scales for red, green,
        // blue and alpha. So {1, 0, 0, 1} keeps red and alpha and drops green and blue.
        return new float[]{m[0], m[6], m[12], m[18]};
    }

    @Test
    public void savesTheNineKeysForItsWidgetAndReturnsTheId()
    {
        WheelClockConfigureActivity screen = open(7);
        int[] sliders = {R.id.sb_hue, R.id.sb_value, R.id.sb_satur, R.id.sb_opac,
          R.id.sb_hue_back, R.id.sb_value_back, R.id.sb_satur_back, R.id.sb_opac_back};
        // Positions expected on a new widget, in the order of sliders: clock hue, value,
        // saturation, opacity, then the same four for the background.
        int[] defaults = {0, 10, 10, 255, 70, 5, 5, 127};
        for (int i = 0; i < sliders.length; i++)
            assertEquals(defaults[i], progress(screen, sliders[i]));
        assertFalse(((CheckBox) screen.findViewById(R.id.cb_background)).isChecked());

        // Every chosen value differs from its default and from the others, so each saved key
        // proves that its own slider was read and that no two keys were swapped.
        int[] chosen = {25, 7, 6, 200, 40, 3, 9, 90};
        for (int i = 0; i < sliders.length; i++)
            slide(screen, sliders[i], chosen[i]);
        // A click toggles the unchecked box to checked, which must come back as back_7 true.
        screen.findViewById(R.id.cb_background).performClick();
        screen.findViewById(R.id.add_button).performClick();

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // Keys are suffixed with the widget id, so for widget 7 the clock hue lands in "hue_7".
        // The value slider is saved under "contrast_".
        String[] keys = {"hue_", "contrast_", "satur_", "opac_", "hue_b_", "contrast_b_", "satur_b_", "opac_b_"};
        for (int i = 0; i < keys.length; i++)
            assertEquals(chosen[i], prefs.getInt(keys[i] + 7, -1));
        assertTrue(prefs.getBoolean("back_7", false));
        // Eight slider ints plus back_7 make nine. The count only holds because Robolectric gives
        // each test empty preferences, and it shows the screen writes nothing else.
        assertEquals(9, prefs.getAll().size());

        List<Intent> updates = new ArrayList<>();
        for (Intent sent : shadowOf(app).getBroadcastIntents())
            if (AppWidgetManager.ACTION_APPWIDGET_UPDATE.equals(sent.getAction()))
                updates.add(sent);
        // Exactly one update, aimed at WheelClock and naming only id 7, so only the new widget is
        // redrawn.
        assertEquals(1, updates.size());
        assertEquals(WheelClock.class.getName(), updates.get(0).getComponent().getClassName());
        assertArrayEquals(new int[]{7}, updates.get(0).getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS));
        // RESULT_OK with the id in the result intent is what the home screen needs before it keeps
        // the widget; a cancelled result would drop it.
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals(7, shadowOf(screen).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));
        assertTrue(screen.isFinishing());

        // A second screen for the same id must restore every slider and the checkbox from the keys
        // just written.
        WheelClockConfigureActivity again = open(7);
        for (int i = 0; i < sliders.length; i++)
            assertEquals(chosen[i], progress(again, sliders[i]));
        assertTrue(((CheckBox) again.findViewById(R.id.cb_background)).isChecked());
    }

    @Test
    public void withoutWidgetIdFinishesCancelled()
    {
        // No EXTRA_APPWIDGET_ID means there is no widget to configure, so the screen must close at
        // once with RESULT_CANCELED.
        WheelClockConfigureActivity screen = open(new Intent(app, WheelClockConfigureActivity.class));
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
    }

    @Test
    public void previewFollowsSlidersAndCheckbox()
    {
        WheelClockConfigureActivity screen = open(3);
        ImageView clock = screen.findViewById(R.id.iv_clock);
        ImageView back = screen.findViewById(R.id.iv_sert);
        // The default hue 0 at full value and saturation tints pure red. Opacity goes into the
        // image alpha, 255, not into the matrix, whose alpha scale stays 1.
        assertArrayEquals(new float[]{1, 0, 0, 1}, matrix(screen, R.id.iv_clock), 0.001f);
        assertEquals(255, clock.getImageAlpha());
        slide(screen, R.id.sb_hue, 50);
        slide(screen, R.id.sb_opac, 100);
        // Hue 50 out of 100 is halfway round the colour wheel, 180 degrees, which is cyan: red 0,
        // green and blue 1. Opacity 100 moves to the image alpha.
        assertArrayEquals(new float[]{0, 1, 1, 1}, matrix(screen, R.id.iv_clock), 0.001f);
        assertEquals(100, clock.getImageAlpha());

        // The background preview starts at the default background opacity of 127.
        assertEquals(127, back.getImageAlpha());
        // Value and saturation must go from their background defaults of 5 up to 10 before hue 0
        // gives pure red.
        slide(screen, R.id.sb_hue_back, 0);
        slide(screen, R.id.sb_value_back, 10);
        slide(screen, R.id.sb_satur_back, 10);
        slide(screen, R.id.sb_opac_back, 30);
        assertArrayEquals(new float[]{1, 0, 0, 1}, matrix(screen, R.id.iv_sert), 0.001f);
        assertEquals(30, back.getImageAlpha());

        // With the box unchecked at start, every background control is disabled and iv_sert holds
        // no drawable. A click must enable them all and assign one, and a second click must undo
        // both.
        for (int id : BACK_CONTROLS)
            assertFalse(screen.findViewById(id).isEnabled());
        assertNull(back.getDrawable());
        screen.findViewById(R.id.cb_background).performClick();
        for (int id : BACK_CONTROLS)
            assertTrue(screen.findViewById(id).isEnabled());
        assertNotNull(back.getDrawable());
        screen.findViewById(R.id.cb_background).performClick();
        for (int id : BACK_CONTROLS)
            assertFalse(screen.findViewById(id).isEnabled());
        assertNull(back.getDrawable());
    }

    @Test
    public void adBannerGetsTheRequestWithTheTestDevices()
    {
        AdView ad = open(4).findViewById(R.id.adView);
        // The stub AdView keeps the request it was handed, so this counts the test devices the
        // screen's builder added.
        assertEquals(3, ad.getRequest().getTestDevices().size());
        assertEquals(View.VISIBLE, ad.getVisibility());
    }

    private static void touch(View view, int action, float x, float y)
    {
        // Down time and event time are both now, with meta state 0. dispatchTouchEvent reaches any
        // touch listener set on the view.
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /** Picks through the given button at the given point; returns the sv_back height while picking. */
    private static int pick(WheelClockConfigureActivity screen, int button, float x, float y)
    {
        // The pick button enters picking mode; idling the main looper runs any work the screen
        // posted for it.
        screen.findViewById(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // While picking, the ad must be hidden and the window full screen.
        assertEquals(View.GONE, screen.findViewById(R.id.adView).getVisibility());
        assertTrue((screen.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        // The height is read inside picking mode, so callers can compare it with the full
        // wallpaper bitmap's height.
        int height = screen.findViewById(R.id.sv_back).getLayoutParams().height;
        View back = screen.findViewById(R.id.iv_back);
        touch(back, MotionEvent.ACTION_DOWN, x, y);
        touch(back, MotionEvent.ACTION_MOVE, x, y);
        // Down, move and up at one point. The up must end picking mode, which brings the ad back
        // and clears FLAG_FULLSCREEN.
        touch(back, MotionEvent.ACTION_UP, x, y);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.adView).getVisibility());
        assertEquals(0, screen.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
        return height;
    }

    /**
     * hdpi gives a density of 1.5, which sets the pixel sizes asserted below.
     */
    @Test
    @Config(qualifiers = "hdpi")
    public void picksClockAndBackgroundColoursFromTheWallpaper() throws Exception
    {
        // Left half orange, right half blue.
        int[] pixels = new int[480 * 800];
        // i % 480 is the column, so columns 0 to 239 are orange (255, 128, 0) and 240 to 479 are
        // blue.
        for (int i = 0; i < pixels.length; i++)
            pixels[i] = i % 480 < 240 ? Color.rgb(255, 128, 0) : Color.BLUE;
        WallpaperManager.getInstance(app).setBitmap(Bitmap.createBitmap(pixels, 480, 800, Bitmap.Config.ARGB_8888));

        WheelClockConfigureActivity screen = open(5);
        Bitmap shown = ((BitmapDrawable) ((ImageView) screen.findViewById(R.id.iv_back)).getDrawable()).getBitmap();
        View root = screen.getWindow().getDecorView();
        assertEquals(root.getWidth(), shown.getWidth());
        // 230 dp at 1.5 is 345 px. The wallpaper, scaled to the window width, must be taller than
        // the collapsed preview area.
        assertTrue(shown.getHeight() > 230 * 1.5);
        // Outside picking mode, sv_back is held at 345 px.
        assertEquals(345, screen.findViewById(R.id.sv_back).getLayoutParams().height);

        // While picking, sv_back grows to the full bitmap height; once the pick is done it goes
        // back to 345.
        assertEquals(shown.getHeight(), pick(screen, R.id.ib_font_pick, 50, 100));
        assertEquals(345, screen.findViewById(R.id.sv_back).getLayoutParams().height);
        // x 50 lies in the orange half. Orange is about 30 degrees, and 30 / 360 * 100 = 8.3 gives
        // slider 8. Value and saturation stay at their maximum of 10.
        assertEquals(8, progress(screen, R.id.sb_hue));
        assertEquals(10, progress(screen, R.id.sb_value));
        assertEquals(10, progress(screen, R.id.sb_satur));
        // The clock tint uses the exact picked colour, green 128/255, not a colour rebuilt from
        // the rounded hue 8.
        assertArrayEquals(new float[]{1, 128 / 255f, 0, 1}, matrix(screen, R.id.iv_clock), 0.001f);
        // A clock pick must leave the background hue at its default of 70.
        assertEquals(70, progress(screen, R.id.sb_hue_back));

        // The background pick button belongs to BACK_CONTROLS and stays disabled until the box is
        // checked.
        screen.findViewById(R.id.cb_background).performClick();
        pick(screen, R.id.ib_back_pick, 400, 100);
        // x 400 lies in the blue half. Blue is 240 degrees, and 240 / 360 * 100 = 66.7, so slider
        // 66: the hue is truncated, not rounded.
        assertEquals(66, progress(screen, R.id.sb_hue_back));
        assertEquals(10, progress(screen, R.id.sb_value_back));
        assertEquals(10, progress(screen, R.id.sb_satur_back));
        assertArrayEquals(new float[]{0, 0, 1, 1}, matrix(screen, R.id.iv_sert), 0.001f);
        assertEquals(8, progress(screen, R.id.sb_hue));

        // A drag past a preview narrower than its bitmap picks nothing.
        screen.findViewById(R.id.iv_back).getLayoutParams().width = shown.getWidth() / 2;
        // Point 300 is beyond half the bitmap width and lies over blue; a pick there would move
        // the clock hue to 66, so 8 proves nothing was taken.
        pick(screen, R.id.ib_font_pick, 300, 100);
        assertEquals(8, progress(screen, R.id.sb_hue));
    }

    @Test
    public void withoutWallpaperTouchChangesNothing() throws Exception
    {
        // The shadow keeps its bitmap in a static field that survives between tests, so this test
        // clears it explicitly.
        WallpaperManager.getInstance(app).setBitmap(null);
        WheelClockConfigureActivity screen = open(6);
        screen.findViewById(R.id.ib_font_pick).performClick();
        // A move with no down while no wallpaper is set must leave the defaults, hue 0 and value
        // 10.
        touch(screen.findViewById(R.id.iv_back), MotionEvent.ACTION_MOVE, 50, 100);
        assertEquals(0, progress(screen, R.id.sb_hue));
        assertEquals(10, progress(screen, R.id.sb_value));
    }
}
