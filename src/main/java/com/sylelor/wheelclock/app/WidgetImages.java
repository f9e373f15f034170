/*
 * Chooses drawable resources for clock and calendar values and applies them to image views inside
 * a RemoteViews, the remote view tree a home-screen widget host draws. Each method follows the
 * same steps: set the image resource, then tint it with setColorFilter and set its opacity with
 * setAlpha, both called by name on the remote ImageView through setInt. A value with no matching
 * switch case changes nothing, so the view keeps whatever image, tint and alpha it had before. The
 * methods share no state, so they can be called in any order, one call per view.
 */
package com.sylelor.wheelclock.app;

import android.content.Context;
import android.widget.RemoteViews;

public class WidgetImages
{
    /**
     * Handles a single digit 0 to 9, so a two-digit value such as 47 needs two calls on two views,
     * one with 4 and one with 7.
     */
    public static void setDigitImage(int digit, RemoteViews remoteView, int viewId, Context appContext, int color, int alpha)
    {
        // There is no default case, so a negative digit or one above 9 leaves the view showing its
        // previous image.
        switch(digit)
        {
            case 0: remoteView.setImageViewResource(viewId, R.drawable.ziro);
                // setInt calls ImageView.setColorFilter(int) by reflection, which tints the
                // drawable with the given ARGB color in SRC_ATOP mode, so the digit shape keeps
                // its outline but takes the color.
                remoteView.setInt(viewId, "setColorFilter", color);
                // ImageView.setAlpha(int) takes an image alpha from 0 to 255; for example, 255 is
                // fully opaque and 128 is about half transparent.
                remoteView.setInt(viewId, "setAlpha", alpha); break;
            case 1: remoteView.setImageViewResource(viewId, R.drawable.one);
                remoteView.setInt(viewId, "setColorFilter", color);
                remoteView.setInt(viewId, "setAlpha", alpha); break;
            case 2: remoteView.setImageViewResource(viewId, R.drawable.two);
                remoteView.setInt(viewId, "setColorFilter", color);
                remoteView.setInt(viewId, "setAlpha", alpha); break;
            case 3: remoteView.setImageViewResource(viewId, R.drawable.tree);
                remoteView.setInt(viewId, "setColorFilter", color);
                remoteView.setInt(viewId, "setAlpha", alpha); break;
            case 4: remoteView.setImageViewResource(viewId, R.drawable.four);
                remoteView.setInt(viewId, "setColorFilter", color);
                remoteView.setInt(viewId, "setAlpha", alpha); break;
            case 5: remoteView.setImageViewResource(viewId, R.drawable.five);
                remoteView.setInt(viewId, "setColorFilter", color);
                remoteView.setInt(viewId, "setAlpha", alpha); break;
            case 6: remoteView.setImageViewResource(viewId, R.drawable.six);
                remoteView.setInt(viewId, "setColorFilter", color);
                remoteView.setInt(viewId, "setAlpha", alpha); break;
            case 7: remoteView.setImageViewResource(viewId, R.drawable.seven);
                remoteView.setInt(viewId, "setColorFilter", color);
                remoteView.setInt(viewId, "setAlpha", alpha); break;
            case 8: remoteView.setImageViewResource(viewId, R.drawable.eight);
                remoteView.setInt(viewId, "setColorFilter", color);
                remoteView.setInt(viewId, "setAlpha", alpha); break;
            case 9: remoteView.setImageViewResource(viewId, R.drawable.nine);
                remoteView.setInt(viewId, "setColorFilter", color);
                remoteView.setInt(viewId, "setAlpha", alpha); break;
        }
    }

    /**
     * Selects an image by number: 0 gives the am image, 1 the pm image and 3 the no_pm image; any
     * other value, including 2, leaves the view unchanged.
     */
    public static void setAmPmImage(int amPm, RemoteViews remoteView, int viewId, Context appContext, int color, int alpha, boolean is24)
    {
        switch(amPm)
        {
            case 0: remoteView.setImageViewResource(viewId, R.drawable.am);
                remoteView.setInt(viewId, "setColorFilter", color);
                remoteView.setInt(viewId, "setAlpha", alpha); break;
            case 1: remoteView.setImageViewResource(viewId, R.drawable.pm);
                remoteView.setInt(viewId, "setColorFilter", color);
                remoteView.setInt(viewId, "setAlpha", alpha); break;
            // Uses the same tint and alpha as the am and pm cases, so switching between the three
            // images keeps the widget's color consistent.
            case 3: remoteView.setImageViewResource(viewId, R.drawable.no_pm);
                remoteView.setInt(viewId, "setColorFilter", color);
                remoteView.setInt(viewId, "setAlpha", alpha); break;
        }
    }

    /**
     * Takes a drawable resource id, rather than an index like the other methods take.
     */
    public static void setImage(RemoteViews remoteView, int viewId, Context appContext, int drawableId, int color, int alpha)
    {
        // No range or type check is made here, so whatever resource id the caller passes goes
        // straight to the view.
        remoteView.setImageViewResource(viewId, drawableId);
        remoteView.setInt(viewId, "setColorFilter", color);
        remoteView.setInt(viewId, "setAlpha", alpha);
    }

    /**
     * Shows or removes a background image on the given view, depending on enableBack.
     */
    public static void setBackImage(boolean enableBack, RemoteViews remoteView, int viewId, int color, int alpha)
    {
        if(enableBack)
        {
            remoteView.setImageViewResource(viewId, R.drawable.back);
            // Tint and alpha are set only in the enabled branch; the disabled branch keeps the
            // earlier filter and alpha on the view, and the next enabled call overwrites them.
            remoteView.setInt(viewId, "setColorFilter", color);
            remoteView.setInt(viewId, "setAlpha", alpha);
        }
        else
        {
            // resource id 0 clears the image
            remoteView.setImageViewResource(viewId, 0);
        }
    }

    /**
     * Months are zero-based, 0 for January through 11 for December, the same numbering as
     * java.util.Calendar.MONTH; for example, a Calendar month of 11 shows the dec image.
     */
    public static void setMonthImage(int month, RemoteViews remoteView, int viewId, Context appContext, int color, int alpha)
    {
        // Values of 12 or more, or below 0, match no case and leave the view as it was.
        switch(month)
        {
            case 0: remoteView.setImageViewResource(viewId, R.drawable.jan);
                remoteView.setInt(viewId, "setColorFilter", color);
                remoteView.setInt(viewId, "setAlpha", alpha); break;
            case 1: remoteView.setImageViewResource(viewId, R.drawable.feb);
                remoteView.setInt(viewId, "setColorFilter", color);
                remoteView.setInt(viewId, "setAlpha", alpha); break;
            case 2: remoteView.setImageViewResource(viewId, R.drawable.mar);
                remoteView.setInt(viewId, "setColorFilter", color);
                remoteView.setInt(viewId, "setAlpha", alpha); break;
            case 3: remoteView.setImageViewResource(viewId, R.drawable.apr);
                remoteView.setInt(viewId, "setColorFilter", color);
                remoteView.setInt(viewId, "setAlpha", alpha); break;
            case 4: remoteView.setImageViewResource(viewId, R.drawable.may);
                remoteView.setInt(viewId, "setColorFilter", color);
                remoteView.setInt(viewId, "setAlpha", alpha); break;
            case 5: remoteView.setImageViewResource(viewId, R.drawable.jun);
                remoteView.setInt(viewId, "setColorFilter", color);
                remoteView.setInt(viewId, "setAlpha", alpha); break;
            case 6: remoteView.setImageViewResource(viewId, R.drawable.jul);
                remoteView.setInt(viewId, "setColorFilter", color);
                remoteView.setInt(viewId, "setAlpha", alpha); break;
            case 7: remoteView.setImageViewResource(viewId, R.drawable.aug);
                remoteView.setInt(viewId, "setColorFilter", color);
                remoteView.setInt(viewId, "setAlpha", alpha); break;
            case 8: remoteView.setImageViewResource(viewId, R.drawable.sep);
                remoteView.setInt(viewId, "setColorFilter", color);
                remoteView.setInt(viewId, "setAlpha", alpha); break;
            case 9: remoteView.setImageViewResource(viewId, R.drawable.oct);
                remoteView.setInt(viewId, "setColorFilter", color);
                remoteView.setInt(viewId, "setAlpha", alpha); break;
            case 10: remoteView.setImageViewResource(viewId, R.drawable.nov);
                remoteView.setInt(viewId, "setColorFilter", color);
                remoteView.setInt(viewId, "setAlpha", alpha); break;
            case 11: remoteView.setImageViewResource(viewId, R.drawable.dec);
                remoteView.setInt(viewId, "setColorFilter", color);
                remoteView.setInt(viewId, "setAlpha", alpha); break;
        }
    }

    /**
     * Weekdays run from 1 for Sunday to 7 for Saturday, the same numbering as
     * java.util.Calendar.DAY_OF_WEEK; for example, 4 shows the wed image.
     */
    public static void setWeekdayImage(int weekday, RemoteViews remoteView, int viewId, Context appContext, int color, int alpha)
    {
        // Value 0 and anything above 7 match no case, so the previous image stays.
        switch(weekday)
        {
            case 1: remoteView.setImageViewResource(viewId, R.drawable.sun);
                remoteView.setInt(viewId, "setColorFilter", color);
                remoteView.setInt(viewId, "setAlpha", alpha); break;
            case 2: remoteView.setImageViewResource(viewId, R.drawable.mon);
                remoteView.setInt(viewId, "setColorFilter", color);
                remoteView.setInt(viewId, "setAlpha", alpha); break;
            case 3: remoteView.setImageViewResource(viewId, R.drawable.tue);
                remoteView.setInt(viewId, "setColorFilter", color);
                remoteView.setInt(viewId, "setAlpha", alpha); break;
            case 4: remoteView.setImageViewResource(viewId, R.drawable.wed);
                remoteView.setInt(viewId, "setColorFilter", color);
                remoteView.setInt(viewId, "setAlpha", alpha); break;
            case 5: remoteView.setImageViewResource(viewId, R.drawable.thu);
                remoteView.setInt(viewId, "setColorFilter", color);
                remoteView.setInt(viewId, "setAlpha", alpha); break;
            case 6: remoteView.setImageViewResource(viewId, R.drawable.fri);
                remoteView.setInt(viewId, "setColorFilter", color);
                remoteView.setInt(viewId, "setAlpha", alpha); break;
            case 7: remoteView.setImageViewResource(viewId, R.drawable.sat);
                remoteView.setInt(viewId, "setColorFilter", color);
                remoteView.setInt(viewId, "setAlpha", alpha); break;
        }
    }
}
