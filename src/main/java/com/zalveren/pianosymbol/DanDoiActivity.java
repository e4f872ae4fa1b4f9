/*
 * Hosts two independent piano keyboards on one screen, each with its own seek bar, arrow, step and
 * zoom buttons, and routes their touches, clicks and seek-bar changes to the matching PianoView2.
 * onCreate reads an ad setting from Firebase Remote Config, wires both keyboards to this activity
 * as click and seek-bar listener, may start an interstitial ad, and shows a non-cancelable loading
 * dialog that a delayed runnable later dismisses. Scroll step sizes are computed lazily on the
 * first button click and cached in fields. Both onDetachedFromWindow and onDestroy stop each
 * keyboard's pending handler action, flag it finished and detach drawables from its controls.
 */
package com.zalveren.pianosymbol;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.SeekBar;


import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.zalveren.pianosymbol.libnew.PianoView2;
import com.zalveren.pianosymbol.util.AdsManager;
import com.zalveren.pianosymbol.util.AudioManager;
import com.zalveren.pianosymbol.util.ConstSaveData;
import com.zalveren.pianosymbol.util.Utils;

public class DanDoiActivity extends Activity  implements SeekBar.OnSeekBarChangeListener, View.OnClickListener 
{
	/**
	 * First keyboard and its controls; the fields ending in 1 mirror these for the second
	 * keyboard.
	 */
	private PianoView2 pianoView;
	private SeekBar seekBar;

	private Button leftArrow;
	private Button rightArrow;
	private Button iv_left_step;
	private Button iv_right_step;
	private Button btn_zoomin;
	private Button btn_zoomout;
	/**
	 * Visible-width page size as a percentage of the full keyboard width; 0 means not yet
	 * measured, so onClick keeps trying to compute it.
	 */
	private int scrollProgress = 0;
	/**
	 * Width of one key-note step as a percentage of the full keyboard width; 0 means not yet
	 * computed.
	 */
	private int scrollProgressKeyNoteStep = 0;

	
	private PianoView2 pianoView1;
	private SeekBar seekBar1;

	private Button leftArrow1;
	private Button rightArrow1;
	private Button iv_left_step1;
	private Button iv_right_step1;
	private Button btn_zoomin1;
	private Button btn_zoomout1;
	private int scrollProgress1 = 0;
	private int scrollProgressKeyNoteStep1 = 0;

	/**
	 * Thumb offset in dp, converted to pixels before use; at 480 dpi, -12 dp becomes -36 px.
	 */
	private float SEEKBAR_OFFSET_SIZE = -12;
	
	//ads full
	private InterstitialAd interstitialAd;
	/**
	 * Selects the ad source: 1 loads the com.facebook.ads interstitial, any other value uses the
	 * AdsManager path; 2 is also the fallback when the remote value can't be read.
	 */
	private int INDEX_ADS = 2;
    
    // loading
    ProgressDialog dialog;
    /**
     * Runs mLoadingSoundTask on the main thread after a delay; kept as a field so the pending post
     * can be removed on teardown.
     */
    public Handler mHandlerLoadingSound = new Handler();
    private final String TAG = "PIANO";
    
    /**
     * Applies the language before setContentView so the layout is inflated with the chosen
     * resources; only "vi" is kept, every other locale switches to English.
     */
    @Override
	public void onCreate(Bundle savedInstanceState) 
    {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

        String languageString = getResources().getConfiguration().locale.getLanguage();
        if (languageString.equals("vi")) {
            Utils.changeLanguage(getApplicationContext(), "vi");
        } else {
            Utils.changeLanguage(getApplicationContext(), "en");
        }
        
		setContentView(R.layout.activity_dandoi);
		/**
	     * get value manager ads
	     */
	    try {
            // A missing or non-numeric remote value makes parseInt throw, and the catch resets the
            // source to 2.
            FirebaseRemoteConfig mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
            String value = mFirebaseRemoteConfig.getString(ConstSaveData.CONFIG_MANAGER_ADS);
            INDEX_ADS = Integer.parseInt(value);
        } catch (Exception e) {
        	INDEX_ADS = 2;
	        e.printStackTrace();
	    }
		
		pianoView = (PianoView2)findViewById(R.id.KeyboardPianoView);
		// Caps the number of sounds this keyboard can play at once.
		pianoView.setSoundPollMaxStream(10);
		seekBar = (SeekBar)findViewById(R.id.sb);
		seekBar.setThumbOffset((int)convertDpToPixel(SEEKBAR_OFFSET_SIZE));

		leftArrow = (Button)findViewById(R.id.iv_left_arrow);
		rightArrow = (Button)findViewById(R.id.iv_right_arrow);
	    iv_left_step = (Button)findViewById(R.id.iv_left_step);
	    iv_right_step = (Button)findViewById(R.id.iv_right_step);
	    btn_zoomin = (Button)findViewById(R.id.btn_zoomin);
	    btn_zoomout = (Button)findViewById(R.id.btn_zoomout);
	    
	    seekBar.setOnSeekBarChangeListener(this);
	    
	    rightArrow.setOnClickListener(this);
	    leftArrow.setOnClickListener(this);
	    iv_left_step.setOnClickListener(this);
	    iv_right_step.setOnClickListener(this);
	    btn_zoomin.setOnClickListener(this);
	    btn_zoomout.setOnClickListener(this);
	    
	    
	    // Forwards raw multi-touch events so several keys can sound together; the action index
	    // picks the pointer that went down or up, and returning true consumes every event so the
	    // rest of the gesture keeps arriving here.
	    pianoView.setOnTouchListener(new View.OnTouchListener() 
		{		
			public boolean onTouch(View v, MotionEvent event) 
			{
				switch (event.getActionMasked()) 
				{
				case MotionEvent.ACTION_DOWN:
				{
					pianoView.handleDown(event.getActionIndex(), event, null);
				}
					break;
					
				case MotionEvent.ACTION_POINTER_DOWN:
				{
					pianoView.handleDown(event.getActionIndex(), event, null);
				}
					break;
				
				case MotionEvent.ACTION_POINTER_UP: 
				{	
					pianoView.handlePointerUp(event.getActionIndex(), event);
				}
					break;
					
				case MotionEvent.ACTION_UP: 
				{
					pianoView.handleUp();
					pianoView.performClick() ;
				}
					break;
				case MotionEvent.ACTION_MOVE: 
				{
					// On a move, every active pointer is passed to handleMove and then to
					// handleDown, so a finger sliding onto a new key is treated as pressing it.
					for (int i=0; i<event.getPointerCount(); i++)
                	{
						pianoView.handleMove(i, event);
                	}
					
                	for (int i=0; i<event.getPointerCount(); i++)
                	{
                		pianoView.handleDown(i, event, null);
                	}
				}
					break;				
				}
				return true;
			}});
	    
	    

		pianoView1 = (PianoView2)findViewById(R.id.KeyboardPianoView1);
		pianoView1.setSoundPollMaxStream(10);
		seekBar1 = (SeekBar)findViewById(R.id.sb1);
		seekBar1.setThumbOffset((int)convertDpToPixel(SEEKBAR_OFFSET_SIZE));

		leftArrow1 = (Button)findViewById(R.id.iv_left_arrow1);
		rightArrow1 = (Button)findViewById(R.id.iv_right_arrow1);
		iv_left_step1 = (Button)findViewById(R.id.iv_left_step1);
		iv_right_step1 = (Button)findViewById(R.id.iv_right_step1);
		btn_zoomin1 = (Button)findViewById(R.id.btn_zoomin1);
		btn_zoomout1 = (Button)findViewById(R.id.btn_zoomout1);
	    
	    seekBar1.setOnSeekBarChangeListener(this);
	    
	    rightArrow1.setOnClickListener(this);
	    leftArrow1.setOnClickListener(this);
	    iv_left_step1.setOnClickListener(this);
	    iv_right_step1.setOnClickListener(this);
	    btn_zoomin1.setOnClickListener(this);
	    btn_zoomout1.setOnClickListener(this);
	    
	    
	    pianoView1.setOnTouchListener(new View.OnTouchListener() 
		{		
			public boolean onTouch(View v, MotionEvent event) 
			{
				// Unlike the first keyboard, this one calls initPiano before handling every touch
				// event.
				pianoView1.initPiano();
				switch (event.getActionMasked()) 
				{
				case MotionEvent.ACTION_DOWN:
				{
					pianoView1.handleDown(event.getActionIndex(), event, null);
				}
					break;
					
				case MotionEvent.ACTION_POINTER_DOWN:
				{
					pianoView1.handleDown(event.getActionIndex(), event, null);
				}
					break;
				
				case MotionEvent.ACTION_POINTER_UP: 
				{	
					pianoView1.handlePointerUp(event.getActionIndex(), event);
				}
					break;
					
				case MotionEvent.ACTION_UP: 
				{
					pianoView1.handleUp();
					pianoView1.performClick();
				}
					break;
				case MotionEvent.ACTION_MOVE: 
				{
					for (int i=0; i<event.getPointerCount(); i++)
                	{
                		pianoView1.handleMove(i, event);
                	}
					
					for (int i=0; i<event.getPointerCount(); i++)
                	{
                		pianoView1.handleDown(i, event, null);
                	}
				}
					break;
				}
				return true;
			}});
		
		
			//load ads
		try {
			// Ads run only while the stored remove-ads value is still its default of 0; any
			// exception while loading is caught so it cannot stop the activity from opening.
			if(ConstSaveData.GetDataTypeNumberByName(getApplicationContext(), ConstSaveData.DATA_REMOVE_ADS, 0) == 0){
				if(INDEX_ADS == 1){
					loadFullAdsFAN();
					// Called right after loadAd starts, so it usually returns early because the ad
					// isn't loaded yet; onAdLoaded shows the ad once loading finishes.
					showFullAdsFAN();
				}else {
					loadFullAds();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		//loading sound
		dialog = new ProgressDialog(this);
        // The dialog is created before the task runs because onPreExecute shows it.
        new AsyncTaskLoadingSounds().execute();
	}
	
	//load ads admob
	private void loadFullAds(){
		// Shows the AdsManager interstitial if it is already loaded, otherwise asks AdsManager to
		// reload; failures are only printed.
		try {
			//ads manager
			AdsManager adsManager = new AdsManager();
			com.google.android.gms.ads.InterstitialAd admobFull = adsManager.getAds();
			if (admobFull.isLoaded()) {
				admobFull.show();
			}else{
				adsManager.reloadAdsAdmob();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	//load ads facebook
		private void loadFullAdsFAN(){
			// The placement id comes from the id_full_fan string resource.
			interstitialAd = new InterstitialAd(this, getString(R.string.id_full_fan));
			interstitialAd.setAdListener(new InterstitialAdListener() {
				@Override
				public void onInterstitialDisplayed(Ad ad) {
					// Interstitial ad displayed callback
					Log.e(TAG, "Interstitial ad displayed.");
				}

				@Override
				public void onInterstitialDismissed(Ad ad) {
					// Interstitial dismissed callback
					Log.e(TAG, "Interstitial ad dismissed.");
				}

				@Override
				public void onError(Ad ad, AdError adError) {
					// Ad error callback
					Log.e(TAG, "Interstitial ad failed to load: " + adError.getErrorMessage());
				}

				// Showing the ad from this callback is what actually displays it, since the call
				// in onCreate runs before loading completes.
				@Override
				public void onAdLoaded(Ad ad) {
					// Interstitial ad is loaded and ready to be displayed
					Log.d(TAG, "Interstitial ad is loaded and ready to be displayed!");
					// Show the ad
					interstitialAd.show();
				}

				@Override
				public void onAdClicked(Ad ad) {
					// Ad clicked callback
					Log.d(TAG, "Interstitial ad clicked!");
				}

				@Override
				public void onLoggingImpression(Ad ad) {
					// Ad impression logged callback
					Log.d(TAG, "Interstitial ad impression logged!");
				}
			});

			interstitialAd.loadAd();
		}
		
		//launch ads facebook
		private void showFullAdsFAN() {
			// Check if interstitialAd has been loaded successfully
			if (interstitialAd == null || !interstitialAd.isAdLoaded()) {
				// Skips showing when no ad object exists or it hasn't finished loading, and also
				// when the ad has been invalidated.
				return;
			}
			// Do not show the ad if it is invalidated
			if (interstitialAd.isAdInvalidated()) {
				return;
			}
			// Show the ad
			interstitialAd.show();
		}
	
	
	
	/**
	 * Back press
	 */
	@Override
	public void onBackPressed()
	{
		// Closes the activity directly instead of using the default back handling.
		super.finish();
		return;
	}
	
	@Override
	public void onDetachedFromWindow()
	{
		super.onDetachedFromWindow();
		//clear loading sound task
		mHandlerLoadingSound.removeCallbacks(mLoadingSoundTask);
		
		// Drops the keyboard's pending action and flags it finished so nothing queued keeps
		// working on a view that is being torn down.
		pianoView.mHandler.removeCallbacks(pianoView.mAction);
		
		pianoView.isFinishPiano = true;
			
		unbindDrawables(pianoView);
		unbindDrawables(seekBar);
		unbindDrawables(leftArrow);
		unbindDrawables(rightArrow);
		unbindDrawables(iv_left_step);
		unbindDrawables(iv_right_step);
		unbindDrawables(btn_zoomin);
		unbindDrawables(btn_zoomout);
		
		
		pianoView.destroyDrawingCache();

		
		pianoView1.mHandler.removeCallbacks(pianoView1.mAction);
		
		pianoView1.isFinishPiano = true;
			
		unbindDrawables(pianoView1);
		unbindDrawables(seekBar1);
		unbindDrawables(leftArrow1);
		unbindDrawables(rightArrow1);
		unbindDrawables(iv_left_step1);
		unbindDrawables(iv_right_step1);
		unbindDrawables(btn_zoomin1);
		unbindDrawables(btn_zoomout1);
		
		
		pianoView1.destroyDrawingCache();
		
		// Asks the runtime to collect garbage and run finalizers after the views release their
		// drawables.
		System.gc();
		System.runFinalization();
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		//clear loading sound task, and close its dialog now
		mHandlerLoadingSound.removeCallbacks(mLoadingSoundTask);
		// Dismisses the loading dialog immediately instead of waiting for the 5-second post, so it
		// is not left showing on a destroyed activity.
		mLoadingSoundTask.run();
		
		pianoView.mHandler.removeCallbacks(pianoView.mAction);
		
		pianoView.isFinishPiano = true;
			
		unbindDrawables(pianoView);
		unbindDrawables(seekBar);
		unbindDrawables(leftArrow);
		unbindDrawables(rightArrow);
		unbindDrawables(iv_left_step);
		unbindDrawables(iv_right_step);
		unbindDrawables(btn_zoomin);
		unbindDrawables(btn_zoomout);
		
		
		pianoView.destroyDrawingCache();

		
		pianoView1.mHandler.removeCallbacks(pianoView1.mAction);
		
		pianoView1.isFinishPiano = true;
			
		unbindDrawables(pianoView1);
		unbindDrawables(seekBar1);
		unbindDrawables(leftArrow1);
		unbindDrawables(rightArrow1);
		unbindDrawables(iv_left_step1);
		unbindDrawables(iv_right_step1);
		unbindDrawables(btn_zoomin1);
		unbindDrawables(btn_zoomout1);
		
		
		pianoView1.destroyDrawingCache();
		
		System.gc();
		System.runFinalization();
	}

	
	/**
	 * Clears the background drawable's callback so the drawable no longer points back at the view,
	 * then recurses through children; AdapterView is skipped because it does not support
	 * removeAllViews.
	 */
	private void unbindDrawables(View view)
	{
	    if (view.getBackground() != null) 
	    {
	        view.getBackground().setCallback(null);
	    }
	    if (view instanceof ViewGroup && !(view instanceof AdapterView)) 
	    {
	        for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) 
	        {
	            unbindDrawables(((ViewGroup) view).getChildAt(i));
	        }
	        ((ViewGroup) view).removeAllViews();
	    }
	}
	
	/**
	 * Convert size DP to size pixel
	 */
	private float convertDpToPixel(float dp){
	    // densityDpi / 160 gives the pixels per dp: at 320 dpi, 10 dp becomes 20 px.
	    float px = dp * (getResources().getDisplayMetrics().densityDpi / 160f);
	    return px;
	}

	
	/**
	 * Plays the click sound, fills in any scroll step still 0, then dispatches on the clicked
	 * view's id to the matching keyboard and seek bar.
	 */
	public void onClick(View v) 
	{
		AudioManager.playSoundClick(getApplicationContext());
		if(scrollProgress == 0)
		{
			try 
			{
				// For example, a 540 px visible area on a 2160 px keyboard gives 25. If the
				// keyboard width is 0 the division throws, the catch leaves the value at 0, and
				// the next click tries again.
				scrollProgress = pianoView.getLayoutWidth() * 100 / pianoView.getPianoWidth();
			} 
			catch (Exception e) {}
			
		}
		
		if(scrollProgressKeyNoteStep == 0)
		{
			try 
			{
				scrollProgressKeyNoteStep = pianoView.getPianoWidthKeyNote()*100 / pianoView.getPianoWidth();
			} 
			catch (Exception e) {}
			
		}
	    

		if(scrollProgress1 == 0)
		{
			try 
			{
				scrollProgress1 = pianoView1.getLayoutWidth() * 100 / pianoView1.getPianoWidth();
			} 
			catch (Exception e) {}
			
		}
		
		if(scrollProgressKeyNoteStep1 == 0)
		{
			try 
			{
				scrollProgressKeyNoteStep1 = pianoView1.getPianoWidthKeyNote()*100 / pianoView1.getPianoWidth();
			} 
			catch (Exception e) {}
			
		}
		
		// Arrow buttons move by one visible page and step buttons by one key note; both clamp to
		// the seek bar range 0 to 100.
		switch (v.getId()) 
		{
		case R.id.iv_left_arrow:
		{
			int progress = 0;
			// With no step size known, the left buttons jump straight to 0 and the right buttons
			// to 100. Otherwise, from progress 10 with a step of 25, left gives -15, which is
			// clamped to 0.
			if(scrollProgress != 0)
			{
				progress = seekBar.getProgress() - scrollProgress;
				progress = progress < 0 ? 0 : progress;
			}
			pianoView.scroll(progress);
			seekBar.setProgress(progress);
		}
			break;
	
		case R.id.iv_right_arrow:
		{
			int progress = 100;
			if(scrollProgress != 0)
			{
				progress = seekBar.getProgress() + scrollProgress;
				progress = progress > 100 ? 100 : progress;
			}
			pianoView.scroll(progress);
			seekBar.setProgress(progress);
		}
			break;
			
		case R.id.iv_left_step:
		{
			int progress = 0;
			if(scrollProgressKeyNoteStep != 0)
			{
				progress = seekBar.getProgress() - scrollProgressKeyNoteStep;
				progress = progress < 0 ? 0 : progress;
			}
			pianoView.scroll(progress);
			seekBar.setProgress(progress);
		}
			break;
		case R.id.iv_right_step:
		{
			int progress = 100;
			if(scrollProgressKeyNoteStep != 0)
			{
				progress = seekBar.getProgress() + scrollProgressKeyNoteStep;
				progress = progress > 100 ? 100 : progress;
			}
			pianoView.scroll(progress);
			seekBar.setProgress(progress);
		}
		break;
		case R.id.btn_zoomin:
		{
			// Zoom changes by 0.2 per press; postInvalidate queues a redraw of the keyboard.
			pianoView.pressZoomIn(0.2f);
			pianoView.postInvalidate();
		}
			break;
		case R.id.btn_zoomout:
		{
			pianoView.pressZoomOut(0.2f);
			pianoView.postInvalidate();
		}
			break;
			
		case R.id.iv_left_arrow1:
		{
			int progress = 0;
			if(scrollProgress1 != 0)
			{
				progress = seekBar1.getProgress() - scrollProgress1;
				progress = progress < 0 ? 0 : progress;
			}
			pianoView1.scroll(progress);
			seekBar1.setProgress(progress);
		}
			break;
	
		case R.id.iv_right_arrow1:
		{
			int progress = 100;
			if(scrollProgress1 != 0)
			{
				progress = seekBar1.getProgress() + scrollProgress1;
				progress = progress > 100 ? 100 : progress;
			}
			pianoView1.scroll(progress);
			seekBar1.setProgress(progress);
		}
			break;
			
		case R.id.iv_left_step1:
		{
			int progress = 0;
			if(scrollProgressKeyNoteStep1 != 0)
			{
				progress = seekBar1.getProgress() - scrollProgressKeyNoteStep1;
				progress = progress < 0 ? 0 : progress;
			}
			pianoView1.scroll(progress);
			seekBar1.setProgress(progress);
		}
			break;
		case R.id.iv_right_step1:
		{
			int progress = 100;
			if(scrollProgressKeyNoteStep1 != 0)
			{
				progress = seekBar1.getProgress() + scrollProgressKeyNoteStep1;
				progress = progress > 100 ? 100 : progress;
			}
			pianoView1.scroll(progress);
			seekBar1.setProgress(progress);
		}
		break;
		case R.id.btn_zoomin1:
		{
			pianoView1.pressZoomIn(0.2f);
			pianoView1.postInvalidate();
		}
			break;
		case R.id.btn_zoomout1:
		{
			pianoView1.pressZoomOut(0.2f);
			pianoView1.postInvalidate();
		}
			break;
		}
		
	}
	
	
	
	
	
	
	
	
	/**
	 * Both seek bars share this listener, so the bar's id decides which keyboard scrolls; the
	 * progress value is passed to scroll unchanged.
	 */
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) 
	{
		if(seekBar.getId() == R.id.sb)
		{
			pianoView.scroll(progress);
		}
		else if(seekBar.getId() == R.id.sb1)
		{
			pianoView1.scroll(progress);
		}
	}

	public void onStartTrackingTouch(SeekBar seekBar) 
	{
		
	}

	public void onStopTrackingTouch(SeekBar seekBar) 
	{
		
	}
	
	//loading sound
    private class AsyncTaskLoadingSounds extends AsyncTask<Void, Void, Void> {
        /**
         * Shows the loading dialog before the task runs; setCancelable(false) keeps the back key
         * from dismissing it.
         */
        @Override
        protected void onPreExecute() {
            if (dialog != null) {
                dialog.setMessage(getResources().getString(R.string.loading_sound));
                dialog.setCancelable(false);
                dialog.show();
            }
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // No background work is done, so onPostExecute follows right away.
            return null;
        }

        /**
         * Posts the dismiss 5000 ms later through mHandlerLoadingSound, which lets onDestroy
         * cancel it.
         */
        @Override
        protected void onPostExecute(Void result) {
            // dismiss the loading dialog after a delay
            mHandlerLoadingSound.postDelayed(mLoadingSoundTask, 5000);
        }
    }

    /**
     * Dismisses the loading dialog; onDestroy also calls it directly after cancelling the delayed
     * post.
     */
    private Runnable mLoadingSoundTask = new Runnable() {
        @Override
        public void run() {
            if (dialog != null) {
                dialog.dismiss();
            }
        }
    };

}
