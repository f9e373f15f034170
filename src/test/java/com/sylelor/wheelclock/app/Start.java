/*
 * Renders the app at each stage of a first use and saves snapshots. It draws the launcher, sets a
 * gradient wallpaper, places and configures one widget with the default settings, runs two seconds
 * of clock ticks, and draws the widget at a fixed size.
 */
package com.sylelor.wheelclock.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.WallpaperManager;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAppWidgetManager;

/**
 * Starts the app in Robolectric, its host here, doing the host's part: opens the launcher screen,
 * places one widget as a home screen does, lets the clock tick, and writes what each shows to
 * target/screens/. Run it with: mvn test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start
{
    @Test
    public void start() throws Exception
    {
        Application app = RuntimeEnvironment.getApplication();
        main launcher = Robolectric.setupActivity(main.class);
        write(launcher.getWindow().getDecorView(), "launcher");

        // A diagonal gradient from dark blue to yellow gives the configure preview a varied
        // wallpaper to show.
        Bitmap wallpaper = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        paint.setShader(new LinearGradient(0, 0, 480, 800, Color.rgb(30, 60, 160), Color.rgb(250, 200, 60),
          Shader.TileMode.CLAMP));
        new Canvas(wallpaper).drawPaint(paint);
        WallpaperManager.getInstance(app).setBitmap(wallpaper);

        int widgetId = 1;
        ShadowAppWidgetManager host = shadowOf(AppWidgetManager.getInstance(app));
        // The id must be bound to WheelClock before the configure screen opens, as a home screen
        // does.
        host.bindAppWidgetId(widgetId, new ComponentName(app, WheelClock.class));
        Intent configure = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE)
          .setClass(app, WheelClockConfigureActivity.class)
          .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        WheelClockConfigureActivity screen =
          Robolectric.buildActivity(WheelClockConfigureActivity.class, configure).setup().get();
        write(screen.getWindow().getDecorView(), "configure");
        // Saving the defaults sends the update that fills the widget; idleFor then runs every task
        // due within two seconds of looper time, so ticks happen.
        screen.findViewById(R.id.add_button).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        // The view built from the widget's last remote views has no size yet. Measuring and laying
        // it out at 320 by 120 px gives write() a non-zero size; Bitmap.createBitmap throws on a
        // width or height of 0.
        View widget = host.getViewFor(widgetId);
        widget.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
          View.MeasureSpec.makeMeasureSpec(120, View.MeasureSpec.EXACTLY));
        widget.layout(0, 0, 320, 120);
        write(widget, "widget");
    }

    private static void write(View view, String name) throws Exception
    {
        // The view must already be laid out. Dark grey shows through wherever the view draws
        // transparently.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.DKGRAY);
        view.draw(new Canvas(bitmap));
        // The relative path resolves against the working directory, which under Maven is the
        // module root; mkdirs creates the folder when it is missing.
        File file = new File("target/screens", name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file))
        {
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println(name + " screen written to " + file);
    }
}
