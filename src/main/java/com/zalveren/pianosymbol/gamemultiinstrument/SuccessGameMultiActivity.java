/*
 * Shows the end-of-song results: song name, singer and score, taken from the launching intent.
 * While it loads it may show a full-screen ad, unless the stored DATA_REMOVE_ADS flag is nonzero.
 * Remote config picks the ad network: value 1 uses a Facebook interstitial, and any other value
 * uses the AdMob interstitial from AdsManager. The screen also plays a success sound, which is
 * released in onDestroy, and zooms in three star images. Replay restarts PianoGameMultiActivity
 * with the same song Uri and info. New song and close just finish, and the remove-ads banner opens
 * ShopGameActivity.
 */
package com.zalveren.pianosymbol.gamemultiinstrument;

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
import com.zalveren.pianosymbol.R;
import com.zalveren.pianosymbol.ShopGameActivity;
import com.zalveren.pianosymbol.util.AdsManager;
import com.zalveren.pianosymbol.util.AudioManager;
import com.zalveren.pianosymbol.util.ConstSaveData;
import com.zalveren.pianosymbol.util.Utils;
import com.pribelor.FileUri;

import java.util.Locale;

public class SuccessGameMultiActivity extends Activity {
    private MediaPlayer mp;
    private TextView tvBaiHat;
    private TextView tvCaSi;
    private TextView tvScore;
    private Button btnReplay;
    private Button btnNewSong;
    private ImageView iv_Close;
    /**
     * Ad network selector: 1 means Facebook, and any other value means AdMob. Keeps 2 when remote
     * config cannot be parsed.
     */
    private int INDEX_ADS = 2;
    private final String TAG = "PIANO";
    private InterstitialAd interstitialAd;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Locale current = getResources().getConfiguration().locale;
        if (current.getLanguage().equals("vi")) {
            Utils.changeLanguage(getApplicationContext(), "vi");
        } else {
            Utils.changeLanguage(getApplicationContext(), "en");
        }
        setContentView(R.layout.activity_success_game);
        {
            try {
                // A remote value that is not a number throws NumberFormatException. The catch then
                // restores 2, so a bad config falls back to AdMob.
                INDEX_ADS = Integer.parseInt(FirebaseRemoteConfig.getInstance().getString(ConstSaveData.CONFIG_MANAGER_ADS));
            } catch (Exception e) {
                INDEX_ADS = 2;
                e.printStackTrace();
            }
            // 0 means ads have not been removed. This one value decides both whether an ad loads
            // and whether the remove-ads banner is shown.
            int DATA_REMOVE_ADS = ConstSaveData.GetDataTypeNumberByName(getApplicationContext(), ConstSaveData.DATA_REMOVE_ADS, 0);
            if (DATA_REMOVE_ADS == 0) {
                //Quảng cáo Fullscreen
                try {
                    // loadFullAdsFAN only starts an asynchronous load. The showFullAdsFAN call
                    // right after it shows an ad only if one is already loaded, so the ad is
                    // normally shown later from onAdLoaded.
                    if (INDEX_ADS == 1) {
                        loadFullAdsFAN();
                        showFullAdsFAN();
                    } else {
                        loadFullAds();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            iv_Close = (ImageView) findViewById(R.id.iv_Close);
            tvBaiHat = (TextView) findViewById(R.id.tvBaiHat);
            tvCaSi = (TextView) findViewById(R.id.tvCaSi);
            tvScore = (TextView) findViewById(R.id.tvScore);
            btnReplay = (Button) findViewById(R.id.btnReplay);
            btnNewSong = (Button) findViewById(R.id.btnNewSong);
            ImageView iv_star1 = (ImageView) findViewById(R.id.iv_Star1);
            ImageView iv_star2 = (ImageView) findViewById(R.id.iv_Star2);
            ImageView iv_star3 = (ImageView) findViewById(R.id.iv_Star3);
            RelativeLayout rl_remove_ads = (RelativeLayout) findViewById(R.id.rl_remove_ads);

            if (DATA_REMOVE_ADS == 0)
                rl_remove_ads.setVisibility(View.VISIBLE);
            else
                rl_remove_ads.setVisibility(View.GONE);
            rl_remove_ads.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The results screen closes first, so going back from the shop does not return
                    // to it.
                    finish();
                    Intent intent = new Intent(getApplicationContext(), ShopGameActivity.class);
                    startActivity(intent);
                }
            });
            // MediaPlayer.create returns null if the sound cannot be prepared. The resulting
            // NullPointerException is caught below, and onDestroy checks for null before
            // releasing.
            mp = MediaPlayer.create(this, R.raw.successgame);
            try {
                if (mp.isPlaying()) {
                    mp.stop();
                    mp.release();
                    mp = MediaPlayer.create(this, R.raw.successgame);
                }
                mp.start();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Scales from 50% to 120% around each view's centre over 1000 ms. The one Animation
            // instance is shared by all three stars, so they grow in step.
            ScaleAnimation zoomIn = new ScaleAnimation(
                    0.5f, 1.2f,
                    0.5f, 1.2f,
                    Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF, 0.5f);
            zoomIn.setDuration(1000);
            iv_star1.startAnimation(zoomIn);
            iv_star2.startAnimation(zoomIn);
            iv_star3.startAnimation(zoomIn);
            final Uri uri = getIntent().getData();
            final String infoSong = getIntent().getStringExtra("INFO_SONG");
            String correctlySong = getIntent().getStringExtra("CORRECTLY_SONG");
            final FileUri file = new FileUri(uri, infoSong);
            // The split is on a literal colon. For example, "Singer:Title" gives song "Title" and
            // singer "Singer". With no colon, the whole string is used for both fields.
            String[] lst = infoSong.split("\\:");
            String nameSong = "";
            if (lst.length > 1)
                nameSong = lst[1];
            else if (lst.length > 0)
                nameSong = lst[0];
            tvBaiHat.setText(nameSong);
            tvCaSi.setText(lst[0]);
            tvScore.setText(correctlySong);
            btnReplay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AudioManager.playSoundClick(getApplicationContext());
                    finish();
                    // The explicit class overrides the ACTION_VIEW resolution. The extra carries
                    // the FileUri string built from the same uri and info, so the game replays the
                    // same song.
                    Intent intent = new Intent(Intent.ACTION_VIEW, file.getUri(), getApplicationContext(), PianoGameMultiActivity.class);
                    // If PianoGameMultiActivity is already in the back stack, the activities above
                    // it are cleared instead of another copy being stacked on top.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("MidiTitleID", file.toString());
                    startActivity(intent);

                }
            });
            btnNewSong.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AudioManager.playSoundClick(getApplicationContext());
                    finish();
                }
            });
            iv_Close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AudioManager.playSoundClick(getApplicationContext());
                    finish();
                }
            });

        }
    }

    /**
     * Uses the AdMob interstitial supplied by a new AdsManager. If one is loaded it is shown now.
     * Otherwise a reload is requested, and no ad appears on this screen. Any exception, including
     * a null ad, is only printed.
     */
    private void loadFullAds() {
        try {
            AdsManager adsManager = new AdsManager();
            com.google.android.gms.ads.InterstitialAd interstitialAd = adsManager.getAds();
            if (interstitialAd.isLoaded()) {
                interstitialAd.show();
            } else {
                adsManager.reloadAdsAdmob();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates a new Facebook interstitial for the placement id in R.string.id_full_fan, replacing
     * any earlier one. The listener shows the ad as soon as it loads, and load failures are only
     * logged.
     */
    private void loadFullAdsFAN() {
        this.interstitialAd = new com.facebook.ads.InterstitialAd(this, getString(R.string.id_full_fan));
        this.interstitialAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
                Log.e(TAG, "Interstitial ad displayed.");
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                Log.e(TAG, "Interstitial ad dismissed.");
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                Log.e(TAG, "Interstitial ad failed to load: " + adError.getErrorMessage());
            }

            @Override
            public void onAdLoaded(Ad ad) {
                Log.d(TAG, "Interstitial ad is loaded and ready to be displayed!");
                interstitialAd.show();
            }

            @Override
            public void onAdClicked(Ad ad) {
                Log.d(TAG, "Interstitial ad clicked!");
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                Log.d(TAG, "Interstitial ad impression logged!");
            }
        });
        this.interstitialAd.loadAd();
    }

    /**
     * Shows the Facebook ad only if it exists, has finished loading and has not been invalidated.
     * In any other case it does nothing.
     */
    private void showFullAdsFAN() {
        if (this.interstitialAd != null && this.interstitialAd.isAdLoaded()) {
            if (this.interstitialAd.isAdInvalidated()) {
                return;
            }
            this.interstitialAd.show();
        }
    }

    /**
     * Releases the success sound's player when the screen is destroyed, including when it is still
     * playing.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mp != null) {
            mp.release();
        }
    }
}
