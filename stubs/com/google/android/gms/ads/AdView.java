/*
 * Stand-in for the ad service's banner view, which is not rebuilt here: a plain view that a
 * layout can hold. It shows whatever text the layout gives it and keeps the last request it was
 * handed; it loads no ad.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class AdView extends TextView
{
    private AdRequest request;

    public AdView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    /**
     * Only stores the request, unlike the real AdView, which starts loading an ad.
     */
    public void loadAd(AdRequest adRequest)
    {
        request = adRequest;
    }

    public AdRequest getRequest()
    {
        return request;
    }
}
