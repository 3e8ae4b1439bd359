package com.lantetec.ultimateracer;

import android.app.Activity;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.vungle.publisher.VunglePub;

import msA.Engine.game;

/**
 * Shows the engine's view with the plate and driver name fields and the banner above it, and
 * passes typing, tilt, pause, resume and the back key on to the view and the engine.
 */
public class UltimateRacerActivity extends Activity implements SensorEventListener
{
	/**
	 * Copies a field's text into its engine string slot; a new plate text also asks the renderer
	 * for a new plate texture.
	 */
	class fieldWatcher implements TextWatcher
	{
		int mSlot;
		fieldWatcher(int slot)
		{
			mSlot=slot;
		}
		public void afterTextChanged(Editable s)
		{
			game.sendStringData(mSlot, s.toString());
			// Only slot 5, the plate field, needs a new plate texture; the renderer builds it on a
			// later frame and then clears the flag.
			if (mSlot==5) mView.mSendPlateData=true;
		}
		public void beforeTextChanged(CharSequence s, int start, int count, int after)
		{
		}
		public void onTextChanged(CharSequence s, int start, int before, int count)
		{
		}
	}
	public boolean mPaused=false;
	public AdView mAdView;
	public InterstitialAd mInterstitialAd;
	public VunglePub vunglePub;
	public view mView;
	SensorManager mSensorManager;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		FrameLayout layout=new FrameLayout(this);
		mView=new view(this);
		// Queries are appended straight to this address, so it must end with '/'.
		mView.mOnlineModeConnector.mServerAddress=getString(R.string.server_address);
		layout.addView(mView);
		// Each field's watcher writes typing back into the same engine string slot: 5 for the
		// plate and 7 for the driver name.
		mView.editTextPlate=addField(layout, Gravity.TOP|Gravity.CENTER_HORIZONTAL, 5);
		mView.editTextDriverName=addField(layout, Gravity.CENTER, 7);
		mAdView=new AdView(this);
		layout.addView(mAdView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
			ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
		mAdView.loadAd(new AdRequest.Builder().build());
		mInterstitialAd=new InterstitialAd(this);
		vunglePub=VunglePub.getInstance();
		setContentView(layout);
		mSensorManager=(SensorManager)getSystemService(SENSOR_SERVICE);
	}
	EditText addField(FrameLayout layout, int gravity, int slot)
	{
		EditText field=new EditText(this);
		field.setSingleLine(true);
		field.setTextColor(Color.BLACK);
		field.setBackgroundColor(Color.WHITE);
		// Fields start hidden and are shown only when the engine asks for them on a frame.
		field.setVisibility(View.GONE);
		field.addTextChangedListener(new fieldWatcher(slot));
		layout.addView(field, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
			ViewGroup.LayoutParams.WRAP_CONTENT, gravity));
		return field;
	}
	@Override
	protected void onPause()
	{
		super.onPause();
		mPaused=true;
		// Tilt updates stop while paused; onResume registers the listener again.
		mSensorManager.unregisterListener(this);
		game.pauseEngine();
		mView.onPause();
	}
	@Override
	protected void onResume()
	{
		super.onResume();
		mPaused=false;
		// On a device without an accelerometer, getDefaultSensor gives null, registration returns
		// false and tilt stays at its last values.
		mSensorManager.registerListener(this, mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
			SensorManager.SENSOR_DELAY_GAME);
		game.resumeEngine();
		mView.onResume();
	}
	/**
	 * The key is handed to the engine on the next frame; the engine decides what back means.
	 */
	@Override
	public void onBackPressed()
	{
		// super is not called, so back never finishes the activity here.
		mView.mBackPressed=true;
	}
	public void onSensorChanged(SensorEvent event)
	{
		// Only x and y are passed on; the renderer reads them on its next frame.
		mView.mSensorX=event.values[0];
		mView.mSensorY=event.values[1];
	}
	public void onAccuracyChanged(Sensor sensor, int accuracy)
	{
	}
}
