/*
 * Hosts the game's OpenGL ES 2 surface and links it to an engine reached through static calls on
 * game, which holds numbered int and string slots. The constructor sends device and storage
 * details to the engine, creates the app and installs the renderer. Each frame, the nested
 * renderer polls request slots, clears each request it acts on, and carries it out: ads,
 * purchases, links, online lookups and plate or driver field changes. It also writes the online
 * connector's state back into slots, feeds tilt and back-press input, caps the rate and steps the
 * engine. Touch events go straight to the engine's input manager.
 */
package com.lantetec.ultimateracer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Environment;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import msA.Engine.game;

import net.robotmedia.billing.BillingController;

public class view extends GLSurfaceView 
{
	
	/**
	 * Runs on the GLSurfaceView render thread, so UI changes it triggers are posted with
	 * runOnUiThread, while every engine call stays on this thread.
	 */
	static class renderer implements GLSurfaceView.Renderer 
	{
		public view mView;
		public long startTime;
		public long endTime;
		public boolean mPaused;
		Typeface mTypeFaceTexture;
		/**
		 * Must run before setRenderer so that mView and the font exist when the first frame or
		 * surface callback arrives; startTime seeds the first frame-cap measurement.
		 */
		public void init(view gameView)
		{
			 
			mPaused=false;
			mTypeFaceTexture= Typeface.createFromAsset(gameView.mContext.getAssets(),"fonts/arialbd.ttf");
			mView=gameView;
			startTime= System.currentTimeMillis();
		}
		@Override
		public void onDrawFrame(GL10 gl) 
		{
			// The host context is assumed to be UltimateRacerActivity; the cast throws for any
			// other activity.
			UltimateRacerActivity act=(UltimateRacerActivity)mView.mContext;
			// Both the renderer's own pause flag and the activity's flag must be clear, otherwise
			// the frame does nothing at all, including request polling.
			if ((!mPaused)&&(!act.mPaused))
			{
				// Engine setup is deferred to whichever callback first sees the flag still set, so
				// it runs once per GL surface creation.
				if(mView.mSurfaceCreateMessageTaken==true) 
				{ 
					mView.mSurfaceCreateMessageTaken=false;
					createSurface();  
				} 

				// Request slots follow one pattern: read a nonzero value, reset the slot to 0 so
				// the request fires once, then act on the value.
				int plateVisReq=game.getIntData(4);
				int driverVisReq=game.getIntData(6);
				int plateChkReq=game.getIntData(8);
				int bannervis=game.getIntData(46);
				final int interstitialvis=game.getIntData(47);
				// For the banner, 1 shows it and any other nonzero value hides it with GONE; the
				// slot is cleared even when no ad view exists.
				if (bannervis!=0)
				{
					game.sendIntData(46,0);
					if (act.mAdView!=null)
					{
						final AdView adView=act.mAdView;						
						if (bannervis==1)
						{
							act.runOnUiThread(new Runnable() {
							    public void run() 
							    {
							    	adView.setVisibility(View.VISIBLE);
								}});
						}
						else
						{
							act.runOnUiThread(new Runnable() {
							    public void run() 
							    {
							    	adView.setVisibility(View.GONE);
								}});
						}
					}
				}
				if (interstitialvis!=0)
				{
					game.sendIntData(47,0);
					if (act.mInterstitialAd!=null)
					{
						final InterstitialAd interstitial=act.mInterstitialAd;
						act.runOnUiThread(new Runnable() {
						    public void run() 
						    {
						    	// 1 = show if ready, 2 = preload if not yet loaded
						    	if (interstitialvis==1)
						    	{
						    		if (interstitial.isLoaded()) 
						    		{
						    			interstitial.show(); 
						    		}
						    	}
						    	if (interstitialvis==2)
						    	{
						    		if (!interstitial.isLoaded())
						    		{
						    	        interstitial.loadAd(new AdRequest.Builder().build());
						    		}
						    	}		    	
							}});
					}
				}
			// These slots are read here but cleared only inside their own branch, so each nonzero
			// request launches its activity or purchase exactly once.
			int gold1req=game.getIntData(33);
			int gold2req=game.getIntData(34);
			int gold3req=game.getIntData(35);
			int gold4req=game.getIntData(36);
			int gem1req=game.getIntData(37);
			int gem2req=game.getIntData(38);
			int facelike=game.getIntData(39);
			int watchvideo=game.getIntData(40);
			int rateus=game.getIntData(49);
			if (facelike!=0)
			{
				game.sendIntData(39,0);
				mView.mContext.startActivity(new Intent(
				Intent.ACTION_VIEW,Uri.parse("https://www.facebook.com/examplegamestudio")));
			}
			if (rateus!=0)
			{
				game.sendIntData(49,0);
				mView.mContext.startActivity(new Intent(
				Intent.ACTION_VIEW,Uri.parse("https://play.google.com/store/apps/details?id=com.lantetec.fastracingcraft")));				
			}

			// Each gold or gem slot maps to one fixed product id passed to the billing controller.
			if (gold1req!=0)
			{
				game.sendIntData(33,0);
				BillingController.requestPurchase(act, "purchase_50000_gold", 
				true, null);
			}
			if (gold2req!=0)
			{
				game.sendIntData(34,0);
				BillingController.requestPurchase(act, "purchase_100000_gold", 
				true, null);
			}
			if (gold3req!=0)
			{
				game.sendIntData(35,0);
				BillingController.requestPurchase(act, "purchase_250000_gold", 
				true, null);
			}
			if (gold4req!=0)
			{
				game.sendIntData(36,0);
				BillingController.requestPurchase(act, "purchase_750000_gold", 
				true, null);
			}
			if (gem1req!=0)
			{
				game.sendIntData(37,0);
				BillingController.requestPurchase(act, "purchase_50_gem", 
				true, null);
			}
			if (gem2req!=0)
			{
				game.sendIntData(38,0);
				BillingController.requestPurchase(act, "purchase_100_gem", 
				true, null);
			}
			// Any nonzero value clears the slot, but only 1 plays the video ad.
			if (watchvideo!=0)
			{
				game.sendIntData(40,0);
				if (watchvideo==1) act.vunglePub.playAd();
			}
			

			int onlineSearchWanted=game.getIntData(20);
			int checkOpponentWanted=game.getIntData(21);
			final int checkScoreWanted=game.getIntData(29);
			
			// The connector is re-initialised before every connect, so each search starts from the
			// state init sets.
			if (onlineSearchWanted!=0)
			{
				game.sendIntData(20,0);
				mView.mOnlineModeConnector.init(); 
				mView.mOnlineModeConnector.connect();
			}
			if (checkOpponentWanted!=0)
			{
				game.sendIntData(21,0);
				final view target=mView;
				// The task cancels itself after its first run, so each request gives one check
				// about 10 ms later; the 10000 ms period never takes effect. The task also cancels
				// its Timer, so the Timer's thread ends after the check.
				mView.mTimerSearch = new Timer();
				final Timer timerSearch=mView.mTimerSearch;
				mView.mTimerSearch.schedule(new TimerTask() 
			    {
			         @Override
			         public void run() 
			         {
			        	 target.mOnlineModeConnector.checkOponent(); 
			        	 this.cancel();
			        	 timerSearch.cancel();
			         }
			         }, 10, 10000);
			}
			// Unlike the other requests, slot 29 is cleared only after the task is scheduled, and
			// the requested value itself is passed to checkOponentScore.
			if (checkScoreWanted!=0)
			{
				final view target=mView;
				// Like the search timer, this runs one check about 10 ms later and then cancels
				// both task and timer; a new Timer replaces mTimerScore for each request.
				mView.mTimerScore = new Timer();
				final Timer timerScore=mView.mTimerScore;
				mView.mTimerScore.schedule(new TimerTask() 
			    {
			         @Override
			         public void run() 
			         {
			        	 target.mOnlineModeConnector.checkOponentScore(checkScoreWanted);
			        	 this.cancel();
			        	 timerScore.cancel();
			         }
			         }, 10, 10000);
				game.sendIntData(29,0);
			}
			
			//////////////////////////
			/// Connection failed
			//////////////////////////
			if (mView.mOnlineModeConnector.mServerConnectionFailed)
			{
				// The connector's flags are mirrored into slots every frame, not just on change,
				// so the engine always sees the current state.
				game.sendIntData(22,1);
			}
			else
			{
				game.sendIntData(22,0);
			}
			
			//////////////////////////
			/// Score taken
			//////////////////////////
			if (mView.mOnlineModeConnector.mScoreTaken)
			{
				// The score goes into slot 31 before ready flag 30 is raised, so the score is in
				// place when the flag is set.
				game.sendIntData(31, mView.mOnlineModeConnector.mOponentScore);
				game.sendIntData(30, 1);
			}
			else
			{
				game.sendIntData(30, 0);
			}
			//////////////////////////
			/// Opponent found
			//////////////////////////
			if (mView.mOnlineModeConnector.mOponentFound)
			{
				// Opponent details fill slots 24 to 28 before found flag 23 is set to 1.
				game.sendStringData(24, mView.mOnlineModeConnector.mOponentNick);
				game.sendStringData(25, mView.mOnlineModeConnector.mOponentCountry);
				game.sendIntData(26, mView.mOnlineModeConnector.mOponentMedals);
				game.sendIntData(27, mView.mOnlineModeConnector.mOponentCarIndex);
				game.sendIntData(28, mView.mOnlineModeConnector.mOponentCarLevel);
				game.sendIntData(23, 1);	
			}
			else
			{
				game.sendIntData(23, 0);	
			}
				// Slot 5 holds the plate text the engine wants shown in the edit field.
				if (plateChkReq!=0)
				{
					game.sendIntData(8, 0);
					// The plate field is rewritten only when the engine text differs, which avoids
					// redundant setText calls and resetting the cursor. The field is read on the UI
					// thread.
					final String currentPlateText=game.getStringData(5);
					final EditText plateField=mView.editTextPlate;
					act.runOnUiThread(new Runnable() {
						    public void run() 
						    {
						    	if (currentPlateText.compareTo(plateField.getText().toString())!=0)
						    		plateField.setText(currentPlateText);
							}});
				}
				// As with the banner, 1 shows the field and any other nonzero value hides it.
				if (plateVisReq!=0)
				{
					game.sendIntData(4, 0);
					final EditText plateField=mView.editTextPlate;
					if (plateVisReq==1)
					{
						act.runOnUiThread(new Runnable() {
						    public void run() 
						    {
						    	plateField.setVisibility(View.VISIBLE);
							}});
					}
					else
					{
						act.runOnUiThread(new Runnable() {
						    public void run() 
						    {
						    	plateField.setVisibility(View.GONE);
							}});
					}
				}
				if (driverVisReq!=0)
				{
					game.sendIntData(6, 0);
					final EditText driverField=mView.editTextDriverName;
					if (driverVisReq==1)
					{
						act.runOnUiThread(new Runnable() {
						    public void run() 
						    {
						    	driverField.setVisibility(View.VISIBLE);
							}});
					}
					else
					{
						act.runOnUiThread(new Runnable() {
						    public void run() 
						    {
						    	driverField.setVisibility(View.GONE);
							}});
					}
				}
			// The flag is set after the plate field's text is copied to slot 5, and consumed here,
			// so the texture is rebuilt from slot 5 on the GL thread that owns the engine.
			if (mView.mSendPlateData)
			{
				mView.mSendPlateData=false;
				sendPlate(game.getStringData(5));
			}
			// cap the frame rate at roughly 30 fps
			endTime= System.currentTimeMillis();
			// Example: if 20 ms passed since the last startTime, the thread sleeps 13 ms, so
			// frames take about 33 ms.
			long dt=endTime-startTime;
			if (dt<33) 
			try {
				Thread.sleep(33-dt);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			// startTime is taken after the sleep, so the next dt covers the engine step and the
			// rest of the next frame's work.
			startTime= System.currentTimeMillis();
			// Input type 3 carries tilt, scaled down by 1.4; for example, a sensor X of 7.0
			// becomes 5.0.
			game.updateInputManager(3, 0, mView.mSensorX/1.4f, mView.mSensorY/1.4f);
			// The flag is set outside the render thread and consumed here, so the engine's back
			// handler runs on the GL thread.
			if (mView.mBackPressed)
			{
				game.backPressed();
				mView.mBackPressed=false;
			}

			// The activity flag is checked again because it can change on the UI thread during the
			// sleep above.
			if (!act.mPaused) game.step();
			}
		}
		@Override
		public void onSurfaceChanged(GL10 gl, int width, int height) 
		{
			// The size is stored every time, so a later createSurface from onDrawFrame also uses
			// the newest dimensions.
			mView.mWidth=width;
			mView.mHeight=height;
			if (mView.mSurfaceCreateMessageTaken==true)
			{
				Log.e("MSA","Surface changed : "+width+", "+height);
				mView.mSurfaceCreateMessageTaken=false;
				createSurface();
			}
		}
		/**
		 * Initialises the engine at the stored size, then copies its plate text (slot 5) and
		 * driver name (slot 7) into the edit fields and rebuilds the plate texture.
		 */
		public void createSurface()
		{
			game.init(mView.mWidth, mView.mHeight, 1.0f);

			game.surfaceCreated();

			final String plateText=game.getStringData(5);
			UltimateRacerActivity act=(UltimateRacerActivity)mView.mContext; 
			final EditText plateField=mView.editTextPlate;
			act.runOnUiThread(new Runnable() 
			{
			    public void run() 
			    {
			    	plateField.setText(plateText);
				}});
			// The texture is built here on the GL thread from the engine's string, not from the
			// field, whose setText is only queued on the UI thread.
			sendPlate(plateText);
			final String strDriver=game.getStringData(7);
			final EditText driverField=mView.editTextDriverName;
			act.runOnUiThread(new Runnable() {
			    public void run() 
			    {
			    	driverField.setText(strDriver);
				}});
		}
		@Override
		public void onSurfaceCreated(GL10 gl, EGLConfig config) 
		{
			// Only raises the flag and records the display size; the engine is created later, in
			// onSurfaceChanged or the next frame.
			mView.mSurfaceCreateMessageTaken=true;
			DisplayMetrics metrics = new DisplayMetrics();
			((Activity)mView.mContext).getWindowManager().getDefaultDisplay().getMetrics(metrics);
			mView.mWidth=metrics.widthPixels;
			mView.mHeight=metrics.heightPixels;
		}
		/**
		 * Draws the plate text centred on a white 256x256 bitmap and sends it as JPEG bytes. For
		 * example, text 180 pixels wide starts at x = (256-180)/2 = 38.
		 */
		void sendPlate(String PlateText)
		{
			Bitmap bitmap=Bitmap.createBitmap(256, 256, 
				Bitmap.Config.ARGB_4444);
			Canvas canvas=new Canvas(bitmap);
			bitmap.eraseColor(Color.WHITE);
			Paint textPaint = new Paint();
			textPaint.setTypeface(mTypeFaceTexture);
	        textPaint.setTextSize(44);
	        textPaint.setAntiAlias(true);
	        textPaint.setARGB(0xff, 0, 0, 0);
	        textPaint.setFakeBoldText(true);

			Rect boundsText = new Rect();
			textPaint.getTextBounds(PlateText, 0, 
					PlateText.length(), boundsText);
			
			// The text baseline is fixed at 50 so it sits inside the 62-pixel-high border rectangle.
			int textX= (bitmap.getWidth()-boundsText.width())/2;
			canvas.drawText(PlateText, textX, 50, textPaint);
	        Paint paint=new Paint();
	        paint.setColor(Color.GRAY);
	        paint.setStyle(Paint.Style.STROKE);
	        paint.setStrokeWidth(6);
	        float leftx=1;
	        float topy=1;
	        float rightx=254;
	        float bottomy=62;
	        // The grey border spans 1 to 254 across and 1 to 62 down with a 6-pixel stroke,
	        // framing only the top strip where the text is drawn.
	        canvas.drawRect(leftx, topy, rightx, bottomy, paint);
	        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			// The quality of 40 trades image detail for a smaller byte array; the JPEG format
			// drops the alpha channel.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 40, bytes);
	        game.sendPlateTexture(PlateText,bytes.toByteArray(),bytes.size());
	        // The bitmap is recycled only after its bytes are copied out, as it is not used again.
	        bitmap.recycle();
		}
	}
	public UltimateRacerActivity mActivity;
	public OnlineModeConnector mOnlineModeConnector;
	/**
	 * Set by onSurfaceCreated and cleared by whichever render callback creates the engine surface.
	 */
	public boolean mSurfaceCreateMessageTaken=false;

	public int mWidth;
	public int mHeight;
	public float mDensity;
	public float mScaledDensity;
	public float mRatio;
	public Context mContext;
	public renderer mRenderer;
	public EditText editTextPlate;
	public EditText editTextDriverName;
	/**
	 * Replaced on each opponent-check request; each timer cancels itself after its one run.
	 */
	public Timer mTimerSearch;
	public Timer mTimerScore;
	/**
	 * Tilt values written from outside the renderer and read every frame.
	 */
	public float mSensorX=0.0f;
	public float mSensorY=0.0f;
	/**
	 * Raised outside the renderer once the plate field's text is in slot 5; the render thread
	 * clears it and rebuilds the texture.
	 */
	public boolean mSendPlateData=false;
	public boolean mBackPressed=false;
	/**
	 * Maps touches to input types 0 (down), 1 (move) and 2 (up or cancel), keyed by pointer id,
	 * and always returns true so every event is consumed.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) 
	{
			int index = event.getActionIndex();
			int action = event.getAction();
			int actioncode = action & MotionEvent.ACTION_MASK;
			for (int i = 0; i < event.getPointerCount(); i++)
		    {
				// Only the pointer at the action index gets a down or up event; on a multi-touch
				// down, the other pointers send nothing.
				if (index == i)
		        {
		            if ((actioncode == MotionEvent.ACTION_DOWN) 
		            		||(actioncode==MotionEvent.ACTION_POINTER_DOWN))
		            {
		            	game.updateInputManager(0,
		                		event.getPointerId(i), event.getX(i), 
		                		event.getY(i));

		            }
		            else if (actioncode == MotionEvent.ACTION_MOVE)
		            {
		            	game.updateInputManager
		            		(1, event.getPointerId(i), event.getX(i),
		            		event.getY(i));
		            }
		            else if (actioncode==MotionEvent.ACTION_UP 
		            		||actioncode==MotionEvent.ACTION_POINTER_UP
		            		||actioncode==MotionEvent.ACTION_CANCEL)
		            {
		            	game.updateInputManager(2, 
		            		event.getPointerId(i), event.getX(i), event.getY(i));
		            }
		        }
				else if (actioncode == MotionEvent.ACTION_MOVE)
	            {
	            	// A MOVE event can carry several moving pointers, so every pointer other than
	            	// the indexed one also sends a move.
	            	game.updateInputManager(1, event.getPointerId(i),
	            			event.getX(i), event.getY(i));
	            }
		    }

		
		return true;
	}
	/**
	 * The order matters: engine data slots and createApp come before the GL setup, which ends with
	 * setRenderer.
	 */
	public view(Context context) 
	{
		super(context);
		PackageInfo pinfo = null;

		Log.e("msA","View Started");
		mContext=context;
		mActivity=(UltimateRacerActivity)context;
		try 
		{
			pinfo = getContext().getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
		} 
		catch (PackageManager.NameNotFoundException e) 
		{
			Log.e("CRITICAL ERROR",e.toString());
			// On this failure the constructor stops before the engine, connector and renderer are
			// set up.
			return;
		}
		// The saves folder sits under external storage; mkdirs also creates any missing parent
		// folders.
		String SavesPath=Environment.getExternalStorageDirectory().getPath();
		SavesPath+="/Android/data/com.lantetec.ultimateracer";

		File savesDir=new File(SavesPath);
		savesDir.mkdirs();
		// armeabi and ARMv1..v6 devices are reported to the engine as weak
		String Arch=System.getProperty("os.arch");
		// archVersion defaults to '7' so that a short arch string counts as strong unless it equals
		// "armeabi". Character 4 is the digit in "armv" strings such as "armv7l".
		char archVersion='7';
		if ((Arch.length()>4)&&Arch.startsWith("armv")) archVersion=Arch.charAt(4);
		// Examples: "armv7l" gives '7' and slot 9 = 1; "armv6l" gives '6' and slot 9 = 0;
		// "aarch64" keeps the default '7' and counts as strong.
		if (!Arch.equals("armeabi")&&(archVersion!='6')&&(archVersion!='5')&&
				(archVersion!='4')&&(archVersion!='3')&&(archVersion!='2')&&(archVersion!='1'))
		{
			Log.e("SYSTEM ARCH",Arch);
			game.sendIntData(9, 1);
		}
		else
		{
			Log.e("ARCH WEAK",Arch);
			game.sendIntData(9, 0);
		}
		mOnlineModeConnector=new OnlineModeConnector();
		String id= "AND"+Settings.System.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
		String country=mContext.getResources().getConfiguration().locale.getCountry();

		// Device id, country code and saves path are placed in string slots 1 to 3 before
		// createApp is called.
		game.sendStringData(1, id);
		game.sendStringData(2, country);
		game.sendStringData(3, SavesPath);
		
		
		// The APK path lets the engine find its packaged resources.
		game.createApp(pinfo.applicationInfo.sourceDir);

		setKeepScreenOn(true);
		
		
		DisplayMetrics metrics = new DisplayMetrics();
		((Activity)context).getWindowManager().getDefaultDisplay().getMetrics(metrics);
		mWidth=metrics.widthPixels;
		mHeight=metrics.heightPixels;
		mDensity=metrics.density;
		mScaledDensity=metrics.scaledDensity;
		// Example: 1280 by 720 pixels gives a ratio of about 1.78.
		mRatio=((float)mWidth)/mHeight;
		
		
        // GLSurfaceView requires the client version and config chooser to be set before
        // setRenderer, which starts the render thread.
        setEGLContextClientVersion(2);
        eglConfigChooser chooser=new eglConfigChooser();
        setEGLConfigChooser(chooser);
       
		// init must run before setRenderer, because render callbacks read mView and the font.
		mRenderer = new renderer();
		mRenderer.init(this);
		setRenderer(mRenderer);
		Log.e("msA","View ended");
	}

}
