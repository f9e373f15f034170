package com.sylelor.wheelclock.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainTest
{
    @Test
    public void launcherScreenShowsItsThreeButtons()
    {
        main activity = Robolectric.setupActivity(main.class);
        assertTrue(activity.getApplication() instanceof ClockApp);
        for (int id : new int[]{R.id.ib_compass, R.id.ib_sketch, R.id.ib_report})
            assertEquals(View.VISIBLE, activity.findViewById(id).getVisibility());
    }
}
