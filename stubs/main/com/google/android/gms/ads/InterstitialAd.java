package com.google.android.gms.ads;

import android.content.Context;

/**
 * Stand-in for the ad service's full-screen ad (the ad SDK is not here): loading makes it ready,
 * showing counts and uses it up.
 */
public class InterstitialAd
{
	public int mLoads=0;
	public int mShows=0;
	boolean mLoaded=false;
	public InterstitialAd(Context context)
	{
	}
	public void loadAd(AdRequest request)
	{
		mLoads++;
		// Ready at once, unlike the real ad, which loads asynchronously.
		mLoaded=true;
	}
	public boolean isLoaded()
	{
		return mLoaded;
	}
	public void show()
	{
		mShows++;
		mLoaded=false;
	}
}
