/*
 * Shows the end-of-song screen: it plays a success sound, scales three star images in, and
 * displays the song name, artist and score passed in the starting Intent. It also offers replay,
 * new-song, close and remove-ads actions. A remote config value picks the interstitial path: 1
 * uses the Facebook ads library, and any other value uses the AdMob path through AdsManager.
 * Neither path runs when the saved remove-ads flag is non-zero. The MediaPlayer created in
 * onCreate is released in onDestroy.
 */
package com.zalveren.pianosymbol;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.zalveren.pianosymbol.util.AdsManager;
import com.zalveren.pianosymbol.util.AudioManager;
import com.zalveren.pianosymbol.util.ConstSaveData;
import com.zalveren.pianosymbol.util.Utils;
import com.pribelor.FileUri;

public class SuccessGameActivity extends Activity{
    private MediaPlayer mp;
    private ImageView iv_Close;
    private TextView tvBaiHat,tvCaSi;
    private TextView tvScore;
    private Button btnReplay,btnNewSong;
    private InterstitialAd interstitialAd;
    /**
     * Selects the interstitial path: 1 uses the Facebook ads path, and any other value uses the
     * AdMob path. It is overwritten in onCreate from remote config.
     */
    private int INDEX_ADS=2;
    private final String TAG = "PIANO";
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (getResources().getConfiguration().locale.getLanguage().equals("vi"))
        {
            Utils.changeLanguage(getApplicationContext(),"vi");
        }
        else
        {
            Utils.changeLanguage(getApplicationContext(),"en");
        }

        setContentView(R.layout.activity_success_game);
        try {
            // parseInt throws on non-numeric config text, and the catch then falls back to the
            // AdMob path with 2.
            INDEX_ADS= Integer.parseInt(FirebaseRemoteConfig.getInstance().getString(ConstSaveData.CONFIG_MANAGER_ADS));
        }
        catch (Exception e)
        {
            INDEX_ADS=2;
            e.printStackTrace();
        }
        // The default 0 means no purchase has been saved, so ads load and the remove-ads panel
        // stays visible; any non-zero value skips both.
        final int isRemoveAds=ConstSaveData.GetDataTypeNumberByName(getApplicationContext(),ConstSaveData.DATA_REMOVE_ADS,0);
        if (isRemoveAds==0){
            try {
                if (INDEX_ADS==1){
                    loadFullAdsFAN();
                    // showFullAdsFAN shows the ad only if it is already loaded; otherwise the
                    // listener set in loadFullAdsFAN shows it once loading finishes.
                    showFullAdsFAN();
                }
                else {
                    loadFullAds();
                }
            }
            catch (Exception exce)
            {
                exce.printStackTrace();
            }

        }

        iv_Close=(ImageView)findViewById(R.id.iv_Close);
        tvBaiHat=(TextView)findViewById(R.id.tvBaiHat);
        tvCaSi=(TextView)findViewById(R.id.tvCaSi);
        tvScore=(TextView)findViewById(R.id.tvScore);
        btnReplay=(Button)findViewById(R.id.btnReplay);
        btnNewSong=(Button)findViewById(R.id.btnNewSong);

        ImageView iv_Star1=(ImageView)findViewById(R.id.iv_Star1);
        ImageView iv_Star2=(ImageView)findViewById(R.id.iv_Star2);
        ImageView iv_Star3=(ImageView)findViewById(R.id.iv_Star3);
        RelativeLayout rl_remove_ads=(RelativeLayout)findViewById(R.id.rl_remove_ads);
        if (isRemoveAds==0){
            rl_remove_ads.setVisibility(View.VISIBLE);
        }
        else
        {
            rl_remove_ads.setVisibility(View.GONE);
        }
        // Tapping the remove-ads panel closes this screen before opening the shop.
        rl_remove_ads.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SuccessGameActivity.this.finish();
                Intent intentShop=new Intent(getApplicationContext(),ShopGameActivity.class);
                startActivity(intentShop);
            }
        });

        mp= MediaPlayer.create(this,R.raw.successgame);
        try
        {
            if (mp.isPlaying()) {
                mp.stop();
                mp.release();
                mp = MediaPlayer.create(this,R.raw.successgame);
            }

            mp.start();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        // Scales each star from 50% to 120% of its size about its own center over 1000 ms. The one
        // animation object is shared, so the three stars pulse together.
        ScaleAnimation scaleAnimation = new ScaleAnimation(
                0.5f, 1.2f, 0.5f, 1.2f,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f
        );
        scaleAnimation.setDuration(1000);

        iv_Star1.startAnimation(scaleAnimation);
        iv_Star2.startAnimation(scaleAnimation);
        iv_Star3.startAnimation(scaleAnimation);


        Uri uriFileSong=getIntent().getData();
        String infoSong=getIntent().getStringExtra("INFO_SONG");
        String scoreSong=getIntent().getStringExtra("CORRECTLY_SONG");
        final FileUri file=new FileUri(uriFileSong,infoSong);
        // The info string is split on ':' into artist and title. For "A:B" the title shown is "B"
        // and the artist "A". With no colon, "B" fills both fields, and any text after a second
        // colon is ignored.
        String[] tmp=infoSong.split("\\:");
        String nameSong="";
        if (tmp.length>1)
        {
            nameSong=tmp[1];
        }
        else
        {
            if (tmp.length>0)
            {
                nameSong=tmp[0];
            }
        }
        tvBaiHat.setText(nameSong);
        tvCaSi.setText(tmp[0]);
        tvScore.setText(scoreSong);

        // Replay finishes this screen first, then reopens the game with the same song Uri.
        // FLAG_ACTIVITY_CLEAR_TOP reuses an existing PianoGameActivity in the back stack, and
        // MidiTitleID carries the FileUri's text form.
        btnReplay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AudioManager.playSoundClick(getApplicationContext());
                SuccessGameActivity.this.finish();
                Intent intentReplay = new Intent(Intent.ACTION_VIEW, file.getUri(),
                        SuccessGameActivity.this.getApplicationContext(),
                        PianoGameActivity.class);
                intentReplay.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intentReplay.putExtra("MidiTitleID", file.toString());
                startActivity(intentReplay);
            }
        });
        // New song only finishes this screen, returning to whatever screen is below it in the back
        // stack.
        btnNewSong.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AudioManager.playSoundClick(getApplicationContext());
                SuccessGameActivity.this.finish();
            }
        });
        iv_Close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AudioManager.playSoundClick(getApplicationContext());
                SuccessGameActivity.this.finish();
            }
        });

    }

    /**
     * Counts visits in saved data and tries an AdMob interstitial only when the count reaches
     * SOLANSHOWADS_SUCCESS_GAME_ACTIVITY. With a threshold of 3, for example, visits 1 and 2 show
     * nothing, and visit 3 shows the ad or requests a reload.
     */
    private void loadFullAds() {
        try {
            int solan = ConstSaveData.GetDataTypeNumberByName(SuccessGameActivity.this, ConstSaveData.ADS_SUCCESS_GAME_ACTIVITY, 0);
            solan = solan + 1;
            ConstSaveData.SaveDataTypeNumberByName(SuccessGameActivity.this, ConstSaveData.ADS_SUCCESS_GAME_ACTIVITY, solan);
            // The counter is read back from storage rather than taken from solan, so the check
            // uses the stored value.
            if (ConstSaveData.GetDataTypeNumberByName(SuccessGameActivity.this, ConstSaveData.ADS_SUCCESS_GAME_ACTIVITY, 0) >= ConstSaveData.SOLANSHOWADS_SUCCESS_GAME_ACTIVITY) {
                AdsManager adsManager = new AdsManager();
                final com.google.android.gms.ads.InterstitialAd mInterstitialAd = adsManager.getAds();
                if (mInterstitialAd.isLoaded()) {
                    mInterstitialAd.show();
                } else {
                    adsManager.reloadAdsAdmob();
                }
                // The counter resets to 0 whether the ad was shown or only reloaded, so an
                // unloaded ad still waits a full cycle before the next try.
                ConstSaveData.SaveDataTypeNumberByName(SuccessGameActivity.this, ConstSaveData.ADS_SUCCESS_GAME_ACTIVITY, 0);
            }
        } catch (Exception exce) {
            exce.printStackTrace();
        }
    }
    private void loadFullAdsFAN() {
        // Builds a new interstitial for each screen visit, using the placement id from the string
        // resource id_full_fan.
        interstitialAd = new InterstitialAd(SuccessGameActivity.this, getString(R.string.id_full_fan));

        // Set listeners for the Interstitial Ad
        interstitialAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
                // Interstitial displayed callback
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
                // Showing from onAdLoaded displays the ad as soon as it arrives, independent of
                // the showFullAdsFAN call made right after loadAd starts.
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
    private void showFullAdsFAN()
    {
        // Shows the ad only when it exists, has loaded and is not invalidated; in every other case
        // nothing happens.
        if (interstitialAd != null && interstitialAd.isAdLoaded()) {
            if (interstitialAd.isAdInvalidated()) {
                return;
            }
            // Ad is loaded and ready to be displayed
            interstitialAd.show();
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the success-sound player when the screen is destroyed; the null check covers a
        // player that was never created.
        if (mp != null) {
            mp.release();
        }
    }

}
