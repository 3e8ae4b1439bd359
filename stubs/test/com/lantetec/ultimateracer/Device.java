package com.lantetec.ultimateracer;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import msA.Engine.ShadowGame;
import msA.Engine.game;

import net.robotmedia.billing.BillingController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Stand-in for the device: starts the game in Robolectric, plays the GL thread (surface created and
 * changed, then frames) and raises the engine slots listed in -Dslots=SLOT=VALUE,... one a frame,
 * as the engine's buttons would, then prints what the engine and the app did.
 */
@RunWith(RobolectricTestRunner.class)
public class Device
{
	@Test
	public void play() throws Exception
	{
		UltimateRacerActivity act=Robolectric.setupActivity(UltimateRacerActivity.class);
		view.renderer renderer=act.mView.mRenderer;
		renderer.onSurfaceCreated(null, null);
		renderer.onSurfaceChanged(null, 1280, 720);
		renderer.onDrawFrame(null);
		for (String request : System.getProperty("slots", "").split(","))
		{
			if (request.isEmpty()) continue;
			String[] slot=request.split("=");
			game.sendIntData(Integer.parseInt(slot[0]), Integer.parseInt(slot[1]));
			renderer.onDrawFrame(null);
			Thread.sleep(200);
			renderer.onDrawFrame(null);
		}
		for (String call : ShadowGame.sCalls)
		{
			if (call.startsWith("createApp")||call.startsWith("init")) System.out.println("engine: "+call);
		}
		System.out.println("engine slots: "+ShadowGame.sInts+" "+ShadowGame.sStrings);
		System.out.println("plate texture: "+ShadowGame.sPlateTexture.length+" bytes JPEG");
		System.out.println("plate field shown: "+shown(act.mView.editTextPlate)+", driver field shown: "
			+shown(act.mView.editTextDriverName)+", banner shown: "+shown(act.mAdView));
		System.out.println("interstitial loads: "+act.mInterstitialAd.mLoads+", shows: "
			+act.mInterstitialAd.mShows+"; videos played: "+act.vunglePub.mPlays);
		System.out.println("purchases asked: "+BillingController.sRequests);
		for (Intent intent; (intent=shadowOf(act).getNextStartedActivity())!=null; )
		{
			System.out.println("started: "+intent.getAction()+" "+intent.getData());
		}
	}
	static boolean shown(View field)
	{
		return field.getVisibility()==View.VISIBLE;
	}
}
