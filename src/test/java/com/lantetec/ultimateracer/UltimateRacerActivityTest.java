/*
 * Robolectric tests that drive UltimateRacerActivity and its view's renderer against ShadowGame,
 * which keeps the engine slots and logs engine calls. Each test begins from a new activity whose
 * surface has been created at 800x480. Most checks set one engine slot, draw a frame and then look
 * at the view, the ad and billing stubs, started intents or the call log. The online test runs
 * GameServer on loopback and switches one app between two player identities to pair them and swap
 * scores.
 */
package com.lantetec.ultimateracer;

import static msA.Engine.ShadowGame.count;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;

import com.google.android.gms.ads.InterstitialAd;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import msA.Engine.ShadowGame;
import msA.Engine.game;

import net.robotmedia.billing.BillingController;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class UltimateRacerActivityTest
{
	ActivityController<UltimateRacerActivity> mController;
	UltimateRacerActivity mAct;
	view mView;
	view.renderer mRenderer;
	@Before
	public void start()
	{
		// Fixes the device ID at 42 so that the first test can expect AND42 as the player id in
		// string slot 1.
		Settings.System.putString(RuntimeEnvironment.getApplication().getContentResolver(),
			Settings.Secure.ANDROID_ID, "42");
		// ShadowGame and BillingController keep their records in static fields that outlive a
		// test, so both are cleared before the activity is built.
		ShadowGame.reset();
		BillingController.sRequests.clear();
		// setup() runs create, start and resume, so resumeEngine is already logged once here; the
		// pause test counts on this.
		mController=Robolectric.buildActivity(UltimateRacerActivity.class).setup();
		mAct=mController.get();
		mView=mAct.mView;
		mRenderer=mView.mRenderer;
		// The GL thread is played by hand, so the engine is initialised here before any test draws
		// a frame.
		mRenderer.onSurfaceCreated(null, null);
		mRenderer.onSurfaceChanged(null, 800, 480);
	}
	/**
	 * Plays one engine request: the slot is set and a frame lets the renderer act on it.
	 */
	void frame(int slot, int value)
	{
		game.sendIntData(slot, value);
		mRenderer.onDrawFrame(null);
	}
	static boolean shown(View view)
	{
		return view.getVisibility()==View.VISIBLE;
	}
	@Test
	public void startHandsDeviceDataToEngineAndBuildsScreen()
	{
		assertEquals("AND42", game.getStringData(1));
		assertEquals("US", game.getStringData(2));
		assertTrue(game.getStringData(3).endsWith("/Android/data/com.lantetec.ultimateracer"));
		assertTrue(new File(game.getStringData(3)).isDirectory());
		assertEquals(1, game.getIntData(9));
		// createApp must be called exactly once, with the APK path.
		assertEquals(1, count("createApp "+mAct.getApplicationInfo().sourceDir));
		// Both values sit in GLSurfaceView's private fields, so they are read by reflection.
		assertTrue(ReflectionHelpers.getField(mView, "mEGLConfigChooser") instanceof eglConfigChooser);
		assertEquals(2, (int)ReflectionHelpers.getField(mView, "mEGLContextClientVersion"));
		assertSame(mView.getParent(), mView.editTextPlate.getParent());
		assertSame(mView.getParent(), mView.editTextDriverName.getParent());
		assertSame(mView.getParent(), mAct.mAdView.getParent());
		assertEquals(1, mAct.mAdView.mLoads);
		assertFalse(shown(mView.editTextPlate)||shown(mView.editTextDriverName));
		// Slot 9 should read 1 on the host architecture and 0 once os.arch reads armv6l; the
		// property is JVM-wide, so finally restores it for the other tests.
		String arch=System.getProperty("os.arch");
		try
		{
			System.setProperty("os.arch", "armv6l");
			Robolectric.setupActivity(UltimateRacerActivity.class);
			assertEquals(0, game.getIntData(9));
		}
		finally
		{
			System.setProperty("os.arch", arch);
		}
	}
	@Test
	public void surfaceInitialisesEngineOnceAndFillsFields()
	{
		// Setup's surface change is expected to reach init with density 1.0.
		assertEquals(1, count("init 800x480 1.0"));
		game.sendStringData(5, "RACE 1");
		game.sendStringData(7, "Ann");
		// A second surface creation, as after a lost context, must log surfaceCreated again and
		// give one more init; the size change that follows must not init at 1024x600.
		mRenderer.onSurfaceCreated(null, null);
		mRenderer.onDrawFrame(null);
		mRenderer.onSurfaceChanged(null, 1024, 600);
		assertEquals(2, ShadowGame.sCalls.stream().filter(c -> c.startsWith("init ")).count());
		assertEquals(0, count("init 1024x600 1.0"));
		assertEquals(2, count("surfaceCreated"));
		// The fields are expected to be refilled from string slots 5 and 7.
		assertEquals("RACE 1", mView.editTextPlate.getText().toString());
		assertEquals("Ann", mView.editTextDriverName.getText().toString());
		assertTrue(count("plate RACE 1")>0);
		// The plate texture must start with the JPEG start-of-image marker.
		assertArrayEquals(new byte[] {(byte)0xff, (byte)0xd8}, Arrays.copyOf(ShadowGame.sPlateTexture, 2));
	}
	@Test
	public void frameSendsTiltAndBackThenStepsUnlessPaused()
	{
		mView.mSensorX=2.8f;
		mView.mSensorY=-1.4f;
		mView.mBackPressed=true;
		mRenderer.onDrawFrame(null);
		mRenderer.onDrawFrame(null);
		// Tilt goes out on every frame as action 3, pointer 0, with each axis cut toward zero (2.8
		// to 2.0, -1.4 to -1.0); back goes out once and is then cleared.
		assertEquals(2, count("input 3 0 2.0 -1.0"));
		assertEquals(1, count("backPressed"));
		assertEquals(2, count("step"));
		mRenderer.mPaused=true;
		// A paused renderer must skip both step and the request, so slot 46 keeps its 1.
		frame(46, 1);
		assertEquals(2, count("step"));
		assertEquals(1, game.getIntData(46));
	}
	/**
	 * Builds an event with one pointer per x, with ids 0 upward and every y at 0.
	 */
	static MotionEvent touch(int action, float... xs)
	{
		MotionEvent.PointerProperties[] properties=new MotionEvent.PointerProperties[xs.length];
		MotionEvent.PointerCoords[] coords=new MotionEvent.PointerCoords[xs.length];
		for (int i=0; i<xs.length; i++)
		{
			properties[i]=new MotionEvent.PointerProperties();
			properties[i].id=i;
			coords[i]=new MotionEvent.PointerCoords();
			coords[i].x=xs[i];
		}
		return MotionEvent.obtain(0, 0, action, xs.length, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
	}
	@Test
	public void touchSendsDownMoveUpPerPointer()
	{
		ShadowGame.sCalls.clear();
		// Puts pointer index 1 into the action, so the second pointer is the one that goes down or
		// up.
		int second=1<<MotionEvent.ACTION_POINTER_INDEX_SHIFT;
		mView.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 10));
		mView.onTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN|second, 10, 30));
		mView.onTouchEvent(touch(MotionEvent.ACTION_MOVE, 11, 31));
		mView.onTouchEvent(touch(MotionEvent.ACTION_POINTER_UP|second, 11, 31));
		mView.onTouchEvent(touch(MotionEvent.ACTION_CANCEL, 12));
		// Down and pointer-down map to engine action 0 for the changing pointer only, move maps to
		// 1 for every pointer, and pointer-up and cancel map to 2; the cancel here carries pointer
		// 0 at x 12.
		assertEquals(Arrays.asList("input 0 0 10.0 0.0", "input 0 1 30.0 0.0", "input 1 0 11.0 0.0",
			"input 1 1 31.0 0.0", "input 2 1 31.0 0.0", "input 2 0 12.0 0.0"), ShadowGame.sCalls);
	}
	@Test
	public void plateAndDriverFieldsFollowEngineAndTyping()
	{
		// A 1 in slot 4 or 6 shows the plate or driver field, and 2 or 3 hides them; each slot is
		// then reset to 0.
		frame(4, 1);
		frame(6, 1);
		assertTrue(shown(mView.editTextPlate)&&shown(mView.editTextDriverName));
		frame(4, 2);
		frame(6, 3);
		assertFalse(shown(mView.editTextPlate)||shown(mView.editTextDriverName));
		assertEquals(0, game.getIntData(4)+game.getIntData(6));
		game.sendStringData(5, "NEW 1");
		// Slot 8 copies string slot 5 into the plate field.
		frame(8, 1);
		assertEquals("NEW 1", mView.editTextPlate.getText().toString());
		mView.editTextPlate.setText("AB 12");
		// Typing reaches the engine slot at once through the field watcher, but the texture is
		// sent only on the next frame, which also clears the flag.
		assertEquals("AB 12", game.getStringData(5));
		mRenderer.onDrawFrame(null);
		assertEquals(1, count("plate AB 12"));
		assertFalse(mView.mSendPlateData);
		mView.editTextDriverName.setText("Ann");
		assertEquals("Ann", game.getStringData(7));
	}
	@Test
	public void bannerShowsOnOneAndHidesOnOther()
	{
		// In slot 46, 2 hides the banner and 1 shows it, and the slot is cleared afterwards.
		frame(46, 2);
		assertFalse(shown(mAct.mAdView));
		frame(46, 1);
		assertTrue(shown(mAct.mAdView));
		assertEquals(0, game.getIntData(46));
	}
	@Test
	public void interstitialPreloadsOnlyWhenNotLoadedAndShowsOnlyWhenLoaded()
	{
		InterstitialAd ad=mAct.mInterstitialAd;
		// The ad stub starts unloaded, so this show request does nothing; the second load request
		// finds it loaded and is skipped, and only the later show counts.
		frame(47, 1);
		assertEquals(0, ad.mShows);
		frame(47, 2);
		frame(47, 2);
		assertEquals(1, ad.mLoads);
		frame(47, 1);
		assertEquals(1, ad.mShows);
		assertEquals(0, game.getIntData(47));
	}
	@Test
	public void rewardVideoPlaysOnlyOnOne()
	{
		// The video stub is one shared instance whose counter lasts across tests, so the count is
		// taken as a base here.
		int plays=mAct.vunglePub.mPlays;
		frame(40, 2);
		assertEquals(plays, mAct.vunglePub.mPlays);
		assertEquals(0, game.getIntData(40));
		frame(40, 1);
		assertEquals(plays+1, mAct.vunglePub.mPlays);
	}
	@Test
	public void likeAndRateOpenTheirAddresses()
	{
		frame(39, 1);
		frame(49, 1);
		// A frame with no new request must start nothing more, so only the two intents are found.
		mRenderer.onDrawFrame(null);
		List<String> opened=new ArrayList<String>();
		for (Intent intent; (intent=shadowOf(mAct).getNextStartedActivity())!=null; )
		{
			assertEquals(Intent.ACTION_VIEW, intent.getAction());
			opened.add(intent.getDataString());
		}
		// newest first
		assertEquals(Arrays.asList("https://play.google.com/store/apps/details?id=com.lantetec.fastracingcraft",
			"https://www.facebook.com/examplegamestudio"), opened);
	}
	@Test
	public void goldAndGemRequestsAskForTheirProductsOnce()
	{
		// Slots 33 to 38 map in order to the six products; the second frame must not ask again,
		// because each slot is cleared once handled.
		for (int slot=33; slot<=38; slot++) game.sendIntData(slot, 1);
		mRenderer.onDrawFrame(null);
		mRenderer.onDrawFrame(null);
		assertEquals(Arrays.asList("purchase_50000_gold", "purchase_100000_gold", "purchase_250000_gold",
			"purchase_750000_gold", "purchase_50_gem", "purchase_100_gem"), BillingController.sRequests);
	}
	@Test
	public void pauseResumeBackAndTiltReachEngineAndView()
	{
		mController.pause();
		assertTrue(mAct.mPaused);
		assertEquals(1, count("pauseEngine"));
		frame(46, 1);
		assertEquals(0, count("step"));
		SensorManager sensors=mAct.getSystemService(SensorManager.class);
		// Robolectric's sensor manager has no accelerometer unless one is added, and onResume
		// registers the listener for the default one.
		shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		mController.resume();
		assertFalse(mAct.mPaused);
		// Two, because setup's resume already logged one.
		assertEquals(2, count("resumeEngine"));
		mAct.onBackPressed();
		// Back only sets the view's flag, so the activity keeps running.
		assertFalse(mAct.isFinishing());
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setValues(new float[] {1.4f,
			2.8f, 0}).setSensor(sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)).build());
		mRenderer.onDrawFrame(null);
		assertEquals(1, count("backPressed"));
		// Tilt of 1.4 and 2.8 is cut toward zero to 1.0 and 2.0.
		assertEquals(1, count("input 3 0 1.0 2.0"));
		assertEquals(1, count("step"));
	}
	/**
	 * Switches the local player identity; int slots 16 to 18 get medals, medals+1 and medals+2, so
	 * Bob with 3 sends 3, 4 and 5.
	 */
	void player(String id, String nick, String country, int medals)
	{
		game.sendStringData(1, id);
		game.sendStringData(7, nick);
		game.sendStringData(2, country);
		for (int slot=16; slot<=18; slot++) game.sendIntData(slot, medals+slot-16);
	}
	/**
	 * The sleep gives requests made outside the frame time to finish, then up to 60 frames run;
	 * with a condition that is never true, it simply runs all 60.
	 */
	void framesUntil(BooleanSupplier done) throws InterruptedException
	{
		Thread.sleep(300);
		for (int i=0; i<60&&!done.getAsBoolean(); i++) mRenderer.onDrawFrame(null);
	}
	/**
	 * Slot 23 holds the found flag, 24 and 25 the nick and country, and 26 to 28 the medals, car
	 * and car level.
	 */
	static String opponent()
	{
		return game.getIntData(23)+" "+game.getStringData(24)+" "+game.getStringData(25)+" "
			+game.getIntData(26)+" "+game.getIntData(27)+" "+game.getIntData(28);
	}
	@Test
	public void onlineRacePairsTwoPlayersAndSwapsScores() throws Exception
	{
		// Port 0 lets the system pick a free port.
		HttpServer server=GameServer.start(0);
		mView.mOnlineModeConnector.mServerAddress="http://localhost:"+server.getAddress().getPort()+"/";
		player("ANDb", "Bob", "DE", 3);
		frame(20, 1);
		frame(21, 1);
		// Bob is alone in the queue, so the search gives no opponent and slot 23 stays 0.
		framesUntil(() -> false);
		assertEquals(0, game.getIntData(23));
		player("ANDa", "Ann", "FR", 7);
		frame(20, 1);
		frame(21, 1);
		// Ann's search makes her second in the queue, so the server pairs her with Bob.
		framesUntil(() -> game.getIntData(23)==1);
		assertEquals("1 Bob DE 3 4 5", opponent());
		player("ANDb", "Bob", "DE", 3);
		// Under Bob's identity again, only the opponent request is needed, since the server
		// already paired him.
		frame(21, 1);
		framesUntil(() -> game.getStringData(24).equals("Ann"));
		assertEquals("1 Ann FR 7 8 9", opponent());
		frame(29, 1200);
		// Ann has not reported yet, so Bob's score request gets an empty answer and slot 30 stays
		// 0.
		framesUntil(() -> false);
		assertEquals(0, game.getIntData(30));
		player("ANDa", "Ann", "FR", 7);
		frame(29, 1500);
		framesUntil(() -> game.getIntData(30)==1);
		// Ann's 1500 is stored and Bob's 1200 comes back to her.
		assertEquals(1200, game.getIntData(31));
		player("ANDb", "Bob", "DE", 3);
		frame(29, 1200);
		// Bob reports again and now gets Ann's 1500.
		framesUntil(() -> game.getIntData(31)==1500);
		assertEquals(1, game.getIntData(30));
		assertEquals(0, game.getIntData(22));
		server.stop(0);
		// A search against the stopped server must set slot 22 within this same frame and clear
		// the found and score flags.
		frame(20, 1);
		assertEquals(1, game.getIntData(22));
		assertEquals(0, game.getIntData(23)+game.getIntData(30));
	}
}
