/*
 * Stands in for the phone's wallpaper, in place of Robolectric's own WallpaperManager shadow,
 * which fails on SDK 35: the host side sets a bitmap with setBitmap (null for none), and
 * getDrawable hands it back as a BitmapDrawable.
 */
package com.sylelor.wheelclock.app;

import android.app.WallpaperManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(WallpaperManager.class)
public class WallpaperShadow
{
    /**
     * Static, so one bitmap serves every WallpaperManager instance. It persists until setBitmap is
     * called again, including across tests.
     */
    private static Bitmap wallpaper;

    @Implementation
    protected void setBitmap(Bitmap bitmap)
    {
        wallpaper = bitmap;
    }

    @Implementation
    protected Drawable getDrawable()
    {
        // A new BitmapDrawable on each call, built with the application's resources so it takes
        // their density; null while no bitmap is set.
        return wallpaper == null ? null
          : new BitmapDrawable(RuntimeEnvironment.getApplication().getResources(), wallpaper);
    }
}
