package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

/**
 * Stand-in for the ad service's banner (the ad SDK is not here): a plain gray strip that counts
 * the requests it is given.
 */
public class AdView extends View
{
	public int mLoads=0;
	public AdView(Context context)
	{
		super(context);
		setBackgroundColor(Color.GRAY);
		setMinimumHeight(50);
	}
	public void loadAd(AdRequest request)
	{
		// Only counts the call; the real AdView fetches an ad.
		mLoads++;
	}
}
