/*
 * Shows the main layout, whose three image buttons each open a fixed store details page through a
 * view intent. A click does nothing visible when no installed app can handle the link. Every time
 * the activity comes to the foreground, it writes an info line to the log.
 */
package com.sylelor.wheelclock.app;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

public class main extends AppCompatActivity
{
    /**
     * Does nothing when no installed app can handle the URI.
     */
    private void openMarketLink(String link)
    {
        try
        {
            // startActivity resolves the intent when it is called, so a missing handler throws
            // ActivityNotFoundException here; catching it keeps the activity from crashing.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
        }
        catch (ActivityNotFoundException e)
        {
        }
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The layout has to be set before findViewById; otherwise the lookups return null and
        // setOnClickListener throws a NullPointerException.
        setContentView(R.layout.activity_main);
        
        // Each listener passes one hard-coded link to openMarketLink.
        findViewById(R.id.ib_compass).setOnClickListener(new View.OnClickListener()
        {@Override public void onClick(View v) { openMarketLink("market://details?id=com.example.mtools.compass"); }});
        
        findViewById(R.id.ib_sketch).setOnClickListener(new View.OnClickListener()
        {@Override public void onClick(View v) { openMarketLink("market://details?id=com.example.sketchbox.sketch"); }});
        
        findViewById(R.id.ib_report).setOnClickListener(new View.OnClickListener()
        {@Override public void onClick(View v) { openMarketLink("market://details?id=com.example.wrapper"); }});
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Returning true lets the options menu be shown, but this method adds no items to it.
        return true;
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();
        //noinspection SimplifiableIfStatement
        if(id == R.id.action_settings) { return true; }
        
        return super.onOptionsItemSelected(item);
    }
    
    @Override
    protected void onResume()
    {
        super.onResume();
        // Logged at info level under the tag "main" on every resume, including the first one after
        // onCreate.
        android.util.Log.i("main", "Setting screen name: " + "compocam_main");
    }
    
}
