package com.vungle.publisher;

/**
 * Stand-in for the reward video service (its SDK is not here): counts the videos asked for.
 */
public class VunglePub
{
	static final VunglePub sInstance=new VunglePub();
	public int mPlays=0;
	public static VunglePub getInstance()
	{
		return sInstance;
	}
	public void playAd()
	{
		// Only counts; no video plays.
		mPlays++;
	}
}
