/*
 * Shows the end-of-song screen for the tiles game, reading the star and score the game left in
 * shared ConstantGame statics. It displays them next to the best values stored for the same song,
 * plays a success sound and persists a better record. The song is identified by the intent URI, or
 * by a bundled asset when there is none, and by a title string that is split on ':' into author
 * and song name. Unless ads were removed, a Remote Config value chooses between a Facebook
 * interstitial and an AdMob one that is counted across visits. onCreate must read the statics
 * before resetGame clears them at its end.
 */
package com.zalveren.pianosymbol.gametiles;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.zalveren.pianosymbol.R;
import com.zalveren.pianosymbol.gametiles.entitytiles.DataGameEntity;
import com.zalveren.pianosymbol.libnew.utils.ConstantGame;
import com.zalveren.pianosymbol.util.AdsManager;
import com.zalveren.pianosymbol.util.AudioManager;
import com.zalveren.pianosymbol.util.ConstSaveData;
import com.zalveren.pianosymbol.util.Utils;
import com.pribelor.FileUri;

import java.util.ArrayList;

public class GameOverActivity extends Activity {
    private FileUri file = null;
    private Button btn_Replay;
    private ImageView iv_Close;
    private ImageView iv_DiskMusic;
    private ImageView iv_Star;
    private ImageView iv_Score;
    private TextView tv_NameSong;
    private TextView tv_NameTacGia;
    private TextView tv_Star;
    private TextView tv_Score;
    private TextView tv_Star_Max;
    private TextView tv_Score_Max;
    private int mStar;
    private int mScore;
    private MediaPlayer mp;
    private InterstitialAd interstitialAd;

    /**
     * Selects the ad network: 1 takes the Facebook interstitial path and any other value takes the
     * AdMob path. It stays 2 when the Remote Config value can't be read or parsed.
     */
    private int INDEX_ADS = 2;

    private final String TAG = "PIANO";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Vietnamese keeps its locale and every other device language is forced to English before
        // the layout is inflated, so strings resolve in one of these two languages.
        String languages = getResources().getConfiguration().locale.getLanguage();
        if (languages.equals("vi")){
            Utils.changeLanguage(getApplicationContext(),"vi");
        }else {
            Utils.changeLanguage(getApplicationContext(),"en");
        }
        setContentView(R.layout.activity_gameover);
        Typeface myfont = Typeface.createFromAsset(getAssets(),"fonts/utm_avo.ttf");
        ConstantGame.instanceGameOverActivity = this;

        try {
            FirebaseRemoteConfig mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
            // A non-numeric config value makes parseInt throw, and the catch below restores the
            // default of 2.
            INDEX_ADS = Integer.parseInt(mFirebaseRemoteConfig.getString(ConstSaveData.CONFIG_MANAGER_ADS));
        }catch (Exception e){
            INDEX_ADS = 2;
            e.printStackTrace();
        }

        // Ads are skipped once the stored remove-ads flag is non-zero. The default of 0 means ads
        // are on when nothing has been saved yet.
        if (ConstSaveData.GetDataTypeNumberByName(getApplicationContext(),ConstSaveData.DATA_REMOVE_ADS,0) == 0) {
            try {
                if (INDEX_ADS == 1){
                    // loadAd is asynchronous and the listener's onAdLoaded shows the ad when it
                    // arrives; showFullAdsFAN shows it only if it is already loaded at this
                    // moment.
                    loadFullAdsFAN();
                    showFullAdsFAN();
                }else {
                    loadFullAds();
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        btn_Replay = (findViewById(R.id.btn_Replay));
        btn_Replay.setTypeface(myfont);
        iv_Close = (findViewById(R.id.iv_Close));
        iv_DiskMusic = (findViewById(R.id.iv_DiskMusic));
        iv_Star = (findViewById(R.id.iv_Star));
        iv_Score = (findViewById(R.id.iv_Score));
        tv_NameSong = (findViewById(R.id.tv_NameSong));
        tv_NameSong.setTypeface(myfont);
        tv_NameTacGia = (findViewById(R.id.tv_NameTacGia));
        tv_NameTacGia.setTypeface(myfont);
        tv_Star = (findViewById(R.id.tv_Star));
        tv_Star.setTypeface(myfont);
        tv_Score = (findViewById(R.id.tv_Score));
        tv_Score.setTypeface(myfont);
        tv_Star_Max = (findViewById(R.id.tv_Star_Max));
        tv_Star_Max.setTypeface(myfont);
        tv_Score_Max = (findViewById(R.id.tv_Score_Max));
        tv_Score_Max.setTypeface(myfont);

        // The results are read here because resetGame, at the end of onCreate, sets both statics
        // back to 0.
        mStar = ConstantGame.STAR_SONG;
        mScore = ConstantGame.SCORE_GAME;
        tv_Star.setText(mStar + "");
        tv_Score.setText(mScore + "");

        // Scales from 0 to full size around the view's centre over 1.5 seconds. One animation
        // object drives both icons, and fillAfter keeps them at full size afterwards.
        ScaleAnimation scale = new ScaleAnimation(0,1,0,1, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scale.setDuration(1500);
        scale.setFillAfter(true);
        iv_Star.startAnimation(scale);
        iv_Score.startAnimation(scale);


        // Without intent data the screen falls back to a bundled MIDI asset. The title extra is
        // passed to FileUri in either case, even when it is null.
        Uri uri = getIntent().getData();
        String titleid = getIntent().getStringExtra("MidiTitleID");
        if (uri == null) {
// Load a sample file
            uri = Uri.parse("file:///android_asset/" + "Piano_Teacher__N\u1eef_Nhi_T\u00ecnh__hot.mid");
            file = new FileUri(uri, titleid);
        }
        else {
            file = new FileUri(uri, titleid);
        }

        String songName = "";
        // Splits the FileUri's string form on ':'. For example, "Author: Song" gives the author
        // "Author" and the song "Song", while a title without ':' is used as both song and author.
        String titleSplit[] = file.toString().split("\\:");
        if (titleSplit.length > 1)
            songName = titleSplit[1].trim();
        else if (titleSplit.length > 0)
            songName = titleSplit[0].trim();

        tv_NameSong.setText(songName);

        String tacGia= "";
        if (titleSplit.length > 0)
            tacGia = titleSplit[0].trim();
        tv_NameTacGia.setText(tacGia);

        ArrayList<DataGameEntity> dataGameEntities = new ArrayList<>();

        // Stored records have the form "uri|star|score" and are joined by '$'. Each record needs
        // three fields with integer star and score, or the indexing or parseInt throws.
        String data = ConstSaveData.GetDataTypeStringByName(GameOverActivity.this,ConstSaveData.DATA_GAME,"");
        if (!data.equals("")){
            String[] dataSplit = data.split("\\$");
            for (int i = 0; i < dataSplit.length; i++) {
                String[] dataItemSplit = dataSplit[i].split("\\|");
                DataGameEntity dataGameEntity = new DataGameEntity(dataItemSplit[0], Integer.parseInt(dataItemSplit[1]), Integer.parseInt(dataItemSplit[2]));
                dataGameEntities.add(dataGameEntity);
            }
        }
        // Each best value shown is the larger of the stored record and this run, compared field by
        // field. For example, a stored 2 stars and 900 with this run's 3 stars and 500 shows 3 and
        // 900.
        int index = getIndexDataGame(file.getUri(),dataGameEntities);
        if (index != -1){
            if(dataGameEntities.get(index).getStar() > ConstantGame.STAR_SONG){
                tv_Star_Max.setText(dataGameEntities.get(index).getStar()+"");
            }else {
                tv_Star_Max.setText(ConstantGame.STAR_SONG+"");
            }

            if(dataGameEntities.get(index).getScore() > ConstantGame.SCORE_GAME){
                tv_Score_Max.setText(dataGameEntities.get(index).getScore()+"");
            }else {
                tv_Score_Max.setText(ConstantGame.SCORE_GAME+"");
            }
        }else {
            tv_Star_Max.setText(ConstantGame.STAR_SONG+"");
            tv_Score_Max.setText(ConstantGame.SCORE_GAME+"");
        }

        // The success sound is created once here and released in onDestroy.
        mp = MediaPlayer.create(GameOverActivity.this, R.raw.successgame);
        playSoundGameOver();

        // Saving runs after the best values are displayed, so the screen compares against the
        // record as it stood before this run.
        saveDataGame(file);

        iv_Close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AudioManager.playSoundClick(getApplicationContext());
                finish();
            }
        });

        btn_Replay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AudioManager.playSoundClick(getApplicationContext());
                // Finishes this screen and relaunches the game with the same URI, passing the
                // title string back as the MidiTitleID extra so the next game over can split it
                // the same way.
                finish();
                Intent intent = new Intent(Intent.ACTION_VIEW, file.getUri(),
                        getApplicationContext(), PlayTilesActivity.class);
                intent.putExtra("MidiTitleID", file.toString());
                startActivity(intent);
            }
        });

        Animation rotate_imageview = AnimationUtils.loadAnimation(GameOverActivity.this, R.anim.rotate_imageview);
        iv_DiskMusic.startAnimation(rotate_imageview);

        // Clears the shared result statics so the next game starts from zero. This call must stay
        // after every read of them above.
        resetGame();
    }

    /**
     * Increments a persisted visit counter. Once the counter reaches
     * SOLANSHOWADS_SUCCESS_GAME_ACTIVITY, it shows the AdMob interstitial if loaded or requests a
     * reload otherwise, and then resets the counter to 0 either way. With a threshold of 3, for
     * example, the ad is tried on every third game over.
     */
    private void loadFullAds() {
        try {
            int number = ConstSaveData.GetDataTypeNumberByName(GameOverActivity.this, ConstSaveData.ADS_TILES_GAMEOVER_ACTIVITY, 0);
            number += 1;
            ConstSaveData.SaveDataTypeNumberByName(GameOverActivity.this, ConstSaveData.ADS_TILES_GAMEOVER_ACTIVITY, number);
            // Reads back the value just saved, so it equals number.
            int numberAdsFull = ConstSaveData.GetDataTypeNumberByName(GameOverActivity.this, ConstSaveData.ADS_TILES_GAMEOVER_ACTIVITY, 0);
            if (numberAdsFull >= ConstSaveData.SOLANSHOWADS_SUCCESS_GAME_ACTIVITY) {
                AdsManager adsManager = new AdsManager();
                com.google.android.gms.ads.InterstitialAd mInterstitialAd = adsManager.getAds();
                if (mInterstitialAd.isLoaded()) {
                    mInterstitialAd.show();
                } else {
                    adsManager.reloadAdsAdmob();
                }
                ConstSaveData.SaveDataTypeNumberByName(GameOverActivity.this, ConstSaveData.ADS_TILES_GAMEOVER_ACTIVITY, 0);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Creates a new Facebook interstitial on each call. The listener shows the ad as soon as
     * loading finishes; load errors are only logged.
     */
    private void loadFullAdsFAN() {

        interstitialAd = new InterstitialAd(this, getString(R.string.id_full_fan));
        InterstitialAdListener interstitialAdListener = new InterstitialAdListener() {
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
        };
        interstitialAd.setAdListener(interstitialAdListener);

        interstitialAd.loadAd();
    }

    /**
     * Shows the Facebook ad only when one exists, has loaded and is not invalidated; otherwise it
     * does nothing.
     */
    private void showFullAdsFAN(){
        if (interstitialAd != null && interstitialAd.isAdLoaded()) {
            if (interstitialAd.isAdInvalidated()) {
                return;
            }
            interstitialAd.show();
        }
    }
    private void playSoundGameOver(){
        mp.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the player created in onCreate; mp must not be used after this.
        mp.release();
    }
    // Saved entries look like "uri|star|score", joined with "$"
    private void saveDataGame(FileUri file) {
        // Rebuilds the whole stored list, replaces or adds this song's record, and writes the list
        // back as one string. It returns early without writing when the run does not beat the
        // stored record.
        if (file != null){
            String dataSave = "";
            ArrayList<DataGameEntity> dataGameEntities = new ArrayList<DataGameEntity>();
            String data = ConstSaveData.GetDataTypeStringByName(GameOverActivity.this,ConstSaveData.DATA_GAME,"");
            if (!data.equals("")){
                String[] dataSplit = data.split("\\$");
                for (int i = 0; i < dataSplit.length; i++) {
                    String[] dataItemSplit = dataSplit[i].split("\\|");
                    DataGameEntity dataGameEntity = new DataGameEntity(dataItemSplit[0], Integer.parseInt(dataItemSplit[1]), Integer.parseInt(dataItemSplit[2]));
                    dataGameEntities.add(dataGameEntity);
                }
            }

            Uri uri = file.getUri();
            int index = getIndexDataGame(uri,dataGameEntities);
            DataGameEntity itemDataGame = new DataGameEntity(uri.toString(),ConstantGame.STAR_SONG,ConstantGame.SCORE_GAME);

            if (index != -1){
                // When either star or score is higher, the whole record is taken from this run.
                // For example, a stored 3 stars and 500 with this run's 2 stars and 800 saves 2
                // and 800.
                if (ConstantGame.STAR_SONG > dataGameEntities.get(index).getStar() || ConstantGame.SCORE_GAME > dataGameEntities.get(index).getScore()){
                    // Removing and then appending moves the updated record to the end of the list.
                    dataGameEntities.remove(index);
                    dataGameEntities.add(itemDataGame);
                }else {
                    return;
                }
            }else {
                // A first run with 0 stars and a score of 0 stores no record.
                if (ConstantGame.STAR_SONG > 0 || ConstantGame.SCORE_GAME > 0){
                    dataGameEntities.add(itemDataGame);
                }else{
                    return;
                }
            }

            // Joins records with '$' between them and no trailing separator, matching the split
            // used when reading.
            for (int i = 0; i < dataGameEntities.size(); i++) {
                DataGameEntity dataGameEntity = dataGameEntities.get(i);
                String item = dataGameEntity.getUri()+"|"+dataGameEntity.getStar()+"|"+dataGameEntity.getScore();
                dataSave += item;
                if (i != dataGameEntities.size()-1){
                    dataSave += "$";
                }
            }

            ConstSaveData.SaveDataTypeStringByName(GameOverActivity.this,ConstSaveData.DATA_GAME,dataSave);
        }
    }
    /**
     * Performs a linear search comparing each stored URI string with uri.toString(). It returns
     * the position of the first match, or -1 when there is none.
     */
    private int getIndexDataGame(Uri uri, ArrayList<DataGameEntity> dataGameEntities){
        int index = -1;
        for (int i = 0; i < dataGameEntities.size(); i++) {
            if (dataGameEntities.get(i).getUri().equals(uri.toString())){
                return i;
            }
        }
        return index;
    }

    /**
     * Resets only these four statics, so later readers see false, -1 and zeros until a new game
     * sets them.
     */
    public void resetGame(){
        ConstantGame.IS_CHEDO_VOTAN = false;
        ConstantGame.COUNT_LOOP_CHEDO_VOTAN = -1;
        ConstantGame.SCORE_GAME = 0;
        ConstantGame.STAR_SONG = 0;
    }
}
