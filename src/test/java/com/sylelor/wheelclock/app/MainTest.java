/*
 * Robolectric tests for the launcher activity `main`: its three store buttons, its options menu,
 * and dialogs shown through f.a. The dialog tests check that the given dialog is the one shown,
 * that a cancel reaches the listener exactly once, and that a null dialog fails with a fixed
 * message.
 */
package com.sylelor.wheelclock.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.google.android.gms.common.f;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainTest
{
    @Test
    public void launcherButtonsOpenTheirOwnStorePages()
    {
        main activity = Robolectric.setupActivity(main.class);
        // The launcher must run inside ClockApp, the application class the widget tests also cast
        // to.
        assertTrue(activity.getApplication() instanceof ClockApp);
        assertTrue(activity.getSupportActionBar().isShowing());
        // Collecting each store link makes a repeated link fail, so the three buttons must open
        // three different pages.
        List<String> links = new ArrayList<>();
        for (int id : new int[]{R.id.ib_compass, R.id.ib_sketch, R.id.ib_report})
        {
            assertEquals(View.VISIBLE, activity.findViewById(id).getVisibility());
            activity.findViewById(id).performClick();
            Intent started = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, started.getAction());
            assertTrue(started.getDataString().startsWith("market://details?id="));
            assertFalse(links.contains(started.getDataString()));
            links.add(started.getDataString());
        }
        // Without an app-store app the tap does nothing and the screen stays.
        shadowOf(activity.getApplication()).checkActivities(true);
        // With checkActivities(true), Robolectric throws ActivityNotFoundException for an intent
        // nothing resolves. Reaching the next line means the activity handles that failure itself.
        activity.findViewById(R.id.ib_compass).performClick();
        assertFalse(activity.isFinishing());
    }

    @Test
    public void optionsMenuShowsAndHandlesSettingsOnly()
    {
        main activity = Robolectric.setupActivity(main.class);
        // clickMenuItem returns what onOptionsItemSelected returns: true for settings, false for
        // an id the menu does not handle.
        assertTrue(activity.onCreateOptionsMenu(new RoboMenu(activity)));
        assertTrue(shadowOf(activity).clickMenuItem(R.id.action_settings));
        assertFalse(shadowOf(activity).clickMenuItem(R.id.add_button));
    }

    @Test
    public void dialogFragmentShowsTheDialogAndForwardsCancel()
    {
        main activity = Robolectric.setupActivity(main.class);
        // A one-element array gives the lambda a counter it can change.
        int[] cancels = new int[1];
        AlertDialog dialog = new AlertDialog.Builder(activity).setMessage("x").create();
        f.a(dialog, d -> cancels[0]++).show(activity.getSupportFragmentManager(), "dialog");
        // Idling lets the fragment transaction commit, so the dialog is actually shown before the
        // checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(dialog, ShadowDialog.getLatestDialog());
        assertTrue(dialog.isShowing());
        dialog.cancel();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, cancels[0]);

        // Without a listener a cancel is ignored.
        AlertDialog quiet = new AlertDialog.Builder(activity).setMessage("y").create();
        // A null listener must be accepted, and the cancel must still close the dialog without a
        // crash.
        f.a(quiet, null).show(activity.getSupportFragmentManager(), "quiet");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(quiet.isShowing());
        quiet.cancel();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(quiet.isShowing());
    }

    @Test
    public void dialogFragmentRefusesNullDialog()
    {
        try
        {
            f.a(null, (DialogInterface.OnCancelListener) d -> { });
            fail();
        }
        catch (NullPointerException expected)
        {
            // The exact message is checked, not just the exception type.
            assertEquals("Cannot display null dialog", expected.getMessage());
        }
    }
}
