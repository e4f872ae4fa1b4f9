/*
 * Shows a scrollable, zoomable piano keyboard that plays on multi-touch. A seek bar, arrow
 * buttons, step buttons and zoom buttons all drive the same PianoView2, using scroll progress
 * values from 0 to 100. onCreate picks the UI language, reads the ad network choice from Firebase
 * Remote Config and wires every listener to this activity. It may also show an interstitial ad
 * unless ads were removed, and it shows a loading dialog that a Handler dismisses five seconds
 * after an empty AsyncTask finishes. The button handlers keep the seek bar and the keyboard in
 * step by setting both to the same progress. On detach and destroy, the pending dismissal and the
 * keyboard's handler action are cancelled and view drawables are unbound.
 */
package com.zalveren.pianosymbol;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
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

public class DanDonActivity extends Activity implements SeekBar.OnSeekBarChangeListener, View.OnClickListener {

    private PianoView2 pianoView;
    private Button leftArrow;
    private Button rightArrow;
    private Button iv_left_step;
    private Button iv_right_step;
    private Button btn_zoomin;
    private Button btn_zoomout;
    private SeekBar seekBar;

    /**
     * Seek-bar distance of one screen width, as a percentage of the whole keyboard width. 0 means
     * it has not been computed yet, and onClick computes it on first use.
     */
    private int scrollProgress = 0;
    /**
     * Seek-bar distance of one key note width, from getPianoWidthKeyNote, as a percentage of the
     * keyboard width. 0 means it has not been computed yet.
     */
    private int scrollProgressKeyNoteStep = 0;

    /**
     * Thumb offset in dp; onCreate turns it into pixels with convertDpToPixel.
     */
    private float SEEKBAR_OFFSET_SIZE = -12f;

    private InterstitialAd interstitialAd;

    /**
     * Ad network choice: 1 uses the com.facebook.ads interstitial, and any other value uses the
     * AdMob interstitial from AdsManager. 2 is the fallback when the remote value cannot be read.
     */
    private int INDEX_ADS = 2;

    private final String TAG = "PIANO";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (getResources().getConfiguration().locale.getLanguage()
                .equals("vi")) {
            Utils.changeLanguage(getApplicationContext(), "vi");
        } else {
            Utils.changeLanguage(getApplicationContext(), "en");
        }
        setContentView(R.layout.activity_dandon);

        try {
            FirebaseRemoteConfig mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
            // A remote value that is empty or not an integer makes parseInt throw, and the catch
            // keeps 2.
            INDEX_ADS = Integer.parseInt(mFirebaseRemoteConfig.getString(ConstSaveData.CONFIG_MANAGER_ADS));
        } catch (Exception e){
            INDEX_ADS = 2;
            e.printStackTrace();
        }

        pianoView = (PianoView2) findViewById(R.id.KeyboardPianoView);
        pianoView.setSoundPollMaxStream(10);
        seekBar = (SeekBar) findViewById(R.id.sb);
        // For example, -12 dp on a 320 dpi screen gives -12 * 320 / 160 = -24 px.
        seekBar.setThumbOffset((int) convertDpToPixel(SEEKBAR_OFFSET_SIZE));
        leftArrow = (Button) findViewById(R.id.iv_left_arrow);
        rightArrow = (Button) findViewById(R.id.iv_right_arrow);

        iv_left_step = (Button) findViewById(R.id.iv_left_step);
        iv_right_step = (Button) findViewById(R.id.iv_right_step);

        btn_zoomin = (Button) findViewById(R.id.btn_zoomin);
        btn_zoomout = (Button) findViewById(R.id.btn_zoomout);


        seekBar.setOnSeekBarChangeListener(this);

        rightArrow.setOnClickListener(this);
        leftArrow.setOnClickListener(this);

        iv_left_step.setOnClickListener(this);
        iv_right_step.setOnClickListener(this);

        btn_zoomin.setOnClickListener(this);
        btn_zoomout.setOnClickListener(this);



        // Every touch event first initialises the keyboard. Returning true consumes the whole
        // gesture, so later pointer events keep arriving.
        pianoView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                pianoView.initPiano();
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        // Only the pointer that caused the event is pressed; for ACTION_DOWN that
                        // is index 0.
                        pianoView.handleDown(event.getActionIndex(), event, null);
                        break;

                    case MotionEvent.ACTION_POINTER_DOWN:
                        pianoView.handleDown(event.getActionIndex(), event, null);
                        break;

                    case MotionEvent.ACTION_MOVE:
                        // Each pointer is moved in a first pass and then passed to handleDown in a
                        // second pass, so all moves are handled before any press.
                        for (int i = 0; i < event.getPointerCount(); i++) {
                            pianoView.handleMove(i, event);
                        }
                        for (int i = 0; i < event.getPointerCount(); i++) {
                            pianoView.handleDown(i, event, null);
                        }
                        break;

                    case MotionEvent.ACTION_POINTER_UP:
                        // Releases only the pointer that lifted, while the other fingers stay
                        // down.
                        pianoView.handlePointerUp(event.getActionIndex(), event);
                        break;

                    case MotionEvent.ACTION_UP: {
                        pianoView.handleUp();

                        //call this method to handle the click event separately
                        pianoView.performClick();
                        break;
                    }

                }
                return true;
            }
        });

        try {
            // Ads are shown only while the saved remove-ads flag is still 0. Any exception here is
            // printed, and the screen continues without an ad.
            if (ConstSaveData.GetDataTypeNumberByName(getApplicationContext(), ConstSaveData.DATA_REMOVE_ADS, 0) == 0) {
                if (INDEX_ADS == 1) {
                    loadFullAdsFAN();
                    // If the ad has not finished loading, this returns early and the onAdLoaded
                    // callback shows it instead.
                    showFullAdsFAN();
                }else {
                    loadFullAds();
                }
            }
        } catch (Exception e) {

            e.printStackTrace();
        }

        // The dialog is created before the task runs because onPreExecute shows it only when it is
        // not null.
        dialog = new ProgressDialog(this);

        new AsyncTaskLoadingSounds().execute();
    }

    /**
     * Shows the AdMob interstitial at once if it is already loaded. Otherwise it asks AdsManager
     * to reload it, so nothing is shown on this call.
     */
    private void loadFullAds() {
        try {
            AdsManager mAdsManager = new AdsManager();

            com.google.android.gms.ads.InterstitialAd mAdsFull = mAdsManager.getAds();
            if (mAdsFull.isLoaded()) {
                mAdsFull.show();
            } else {
                mAdsManager.reloadAdsAdmob();
            }
        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    /**
     * Creates a new interstitial with the id from resources and starts loading it. The listener
     * shows the ad as soon as onAdLoaded fires, and the other callbacks only log.
     */
    private void loadFullAdsFAN() {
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

    /**
     * Shows the ad only when it exists, has loaded and has not been invalidated; otherwise it does
     * nothing.
     */
    private void showFullAdsFAN() {
        if (interstitialAd == null || !interstitialAd.isAdLoaded()) {
            return;
        }
        // Check if ad is already expired or invalidated, and do not show ad if that is the case.
        if (interstitialAd.isAdInvalidated()) {
            return;
        }
        // Show the ad
        interstitialAd.show();
    }

    @Override
    public void onBackPressed() {
        // Closes the screen directly; cleanup happens in onDetachedFromWindow and onDestroy.
        finish();
    }

    /**
     * Runs when the activity's window leaves the screen. It clears the pending dialog dismissal,
     * stops the keyboard's scheduled action and marks the keyboard finished. It then detaches
     * background drawables from each view and requests garbage collection.
     */
    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        mHandlerLoadingSound.removeCallbacks(mLoadingSoundTask);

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
        System.gc();
        System.runFinalization();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The pending dialog dismissal runs now, so the dialog goes with the screen.
        mHandlerLoadingSound.removeCallbacks(mLoadingSoundTask);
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
        System.gc();
        System.runFinalization();
    }

    /**
     * Clears the background drawable's callback so the drawable no longer refers to the view. For
     * a ViewGroup it repeats this for every child and then removes the children. AdapterView is
     * skipped because it does not support removeAllViews.
     */
    private void unbindDrawables(View view) {
        if (view.getBackground() != null) {
            view.getBackground().setCallback(null);
        }
        if (view instanceof ViewGroup && !(view instanceof AdapterView)) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                unbindDrawables(((ViewGroup) view).getChildAt(i));
            }
            ((ViewGroup) view).removeAllViews();
        }

    }

    private float convertDpToPixel(float dp) {
        Resources resources = getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // Pixels equal dp times densityDpi / 160; at the 160 dpi baseline, 1 dp is 1 px.
        float px = dp * (metrics.densityDpi / 160f);
        return px;
    }

    @Override
    public void onClick(View v) {
        // The click sound plays for every button before its action runs.
        AudioManager.playSoundClick(getApplicationContext());
        // The step is computed lazily from the view sizes. If the piano width is 0, the integer
        // division throws, the catch leaves 0, and the next click tries again. Example: a layout
        // width of 1080 and a piano width of 4320 give 1080 * 100 / 4320 = 25.
        if (scrollProgress == 0) {
            try {
                scrollProgress = pianoView.getLayoutWidth() * 100
                        / pianoView.getPianoWidth();
            } catch (Exception e) {

            }
        }
        if (scrollProgressKeyNoteStep == 0) {
            try {
                scrollProgressKeyNoteStep = pianoView.getPianoWidthKeyNote()
                        * 100 / pianoView.getPianoWidth();
            } catch (Exception e) {

            }
        }
        switch (v.getId()) {

            case R.id.iv_right_arrow:
                // Moves one screen width to the right, clamped at 100: from 90 with a step of 25
                // the result is 100, not 115. A step of 0 jumps straight to the end.
                if (scrollProgress != 0) {
                    int progress = seekBar.getProgress() + scrollProgress > 100 ? 100
                            : seekBar.getProgress() + scrollProgress;
                    pianoView.scroll(progress);
                    // When the value changes, setProgress also calls onProgressChanged, which
                    // scrolls to the same value again.
                    seekBar.setProgress(progress);
                } else {
                    pianoView.scroll(100);
                    seekBar.setProgress(100);
                }
                break;

            case R.id.iv_left_arrow:
                // Works like the right arrow but moves towards 0, clamped so the progress never
                // goes below 0.
                if (scrollProgress != 0) {
                    int progress = seekBar.getProgress() - scrollProgress < 0 ? 0
                            : seekBar.getProgress() - scrollProgress;
                    pianoView.scroll(progress);
                    seekBar.setProgress(progress);
                } else {
                    pianoView.scroll(0);
                    seekBar.setProgress(0);
                }

                break;

            case R.id.iv_right_step:
                // Steps one key note width instead of one screen width, with the same clamping and
                // the same jump to the end when the step is 0.
                if (scrollProgressKeyNoteStep != 0) {
                    int progress = seekBar.getProgress() + scrollProgressKeyNoteStep > 100 ? 100
                            : seekBar.getProgress() + scrollProgressKeyNoteStep;
                    pianoView.scroll(progress);
                    seekBar.setProgress(progress);
                } else {
                    pianoView.scroll(100);
                    seekBar.setProgress(100);
                }
                break;

            case R.id.iv_left_step:
                if (scrollProgressKeyNoteStep != 0) {
                    int progress = seekBar.getProgress() - scrollProgressKeyNoteStep < 0 ? 0
                            : seekBar.getProgress() - scrollProgressKeyNoteStep;
                    pianoView.scroll(progress);
                    seekBar.setProgress(progress);
                } else {
                    pianoView.scroll(0);
                    seekBar.setProgress(0);
                }

                break;

            case R.id.btn_zoomin:

                // Passes a zoom step of 0.2, then requests a redraw through postInvalidate.
                pianoView.pressZoomIn(0.2f);
                pianoView.postInvalidate();

                break;

            case R.id.btn_zoomout:
                pianoView.pressZoomOut(0.2f);
                pianoView.postInvalidate();

                break;
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

        // Follows the seek bar for both user drags and programmatic setProgress calls, since
        // fromUser is not checked.
        pianoView.scroll(progress);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    /**
     * Loading dialog that AsyncTaskLoadingSounds shows and mLoadingSoundTask dismisses.
     */
    ProgressDialog dialog;

    /**
     * Shows the non-cancellable loading dialog and does no background work. When it finishes, it
     * schedules the dismissal five seconds later.
     */
    private class AsyncTaskLoadingSounds extends AsyncTask<Void, Void, Void> {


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
            return null;
        }


        @Override
        protected void onPostExecute(Void result) {
            // The dialog is dismissed 5000 ms after the task ends, unless onDetachedFromWindow or
            // onDestroy removed the callback first.
            mHandlerLoadingSound.postDelayed(mLoadingSoundTask, 5000);
        }
    }

    /**
     * Created with the activity on the main thread, so posted tasks run on the main thread, where
     * the dialog can be dismissed.
     */
    public Handler mHandlerLoadingSound = new Handler();

    /**
     * Dismisses the loading dialog; both the delayed post and onDestroy run it.
     */
    private Runnable mLoadingSoundTask = new Runnable() {

        @Override
        public void run() {

            if (dialog != null)
                dialog.dismiss();
        }

    };
}
