/*
 * Runs one round of the falling-tiles game for a MIDI song. onCreate links the piano roll view and
 * a PianoManagerTiles, loads the song from the launching Intent (or a bundled asset when there is
 * none), starts looping background music and pauses the game. It then opens a dialog: a continue
 * dialog when the song's saved record has three or more stars, otherwise a countdown. Rewarded
 * video ads report back through onRewarded and onRewardedVideoAdClosed, and the isCompleteVideo
 * flag carries a reward from onRewarded to the close callback. State is shared through static
 * ConstantGame fields and the static globalPlayTilesActivity reference.
 */
package com.zalveren.pianosymbol.gametiles;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.zalveren.pianosymbol.ChonLoaiNhacActivity;
import com.zalveren.pianosymbol.FindSongActivity;
import com.zalveren.pianosymbol.R;
import com.zalveren.pianosymbol.effectgame.xfallview.views.EffectMusicBuild;
import com.zalveren.pianosymbol.gametiles.entitytiles.DataGameEntity;
import com.zalveren.pianosymbol.libnew.utils.ConstantGame;
import com.zalveren.pianosymbol.util.ConstSaveData;
import com.zalveren.pianosymbol.util.Utils;
import com.zalveren.pianosymbol.util.ViewDialogs;
import com.pribelor.FileUri;

import java.util.ArrayList;

public class PlayTilesActivity extends Activity implements RewardedVideoAdListener {
    private static final int DELAY_BEFORE_ANIMATION = 500;
    /**
     * Set in onCreate so ad callbacks and dialogs can reach the running screen; it keeps pointing
     * at the most recently created instance.
     */
    public static PlayTilesActivity globalPlayTilesActivity;
    public FileUri file = null;
    public AdView mAdView;
    public AdRequest adRequest;
    public PianoRollViewTiles pianoRollView;
    public ViewDialogs viewDialogs;
    protected Handler handler;
    public PianoManagerTiles pianoManager;
    PianoManagerDemTiles pianoManagerNhacDem;
    protected MediaPlayer mediaPlayer;
    private EffectMusicBuild effectMusicBuild ;
    private RewardedVideoAd mRewardedVideoAd;
    /**
     * Starts at 2; onCreate overwrites it with the remote config value and falls back to 2 when
     * that value can't be parsed.
     */
    private int INDEX_ADS = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Any device language other than "vi" selects English; this runs before setContentView, so
        // the layout is inflated after the change.
        if (getResources().getConfiguration().locale.getLanguage().equals("vi")) {
            Utils.changeLanguage(getApplicationContext(), "vi");
        } else {
            Utils.changeLanguage(getApplicationContext(), "en");
        }
        setContentView(R.layout.activity_pianotap);


        globalPlayTilesActivity = this;

        // Per-round counters reset here, so each launch of this screen starts with three video
        // watches available and no continue time.
        ConstantGame.CURRENT_TIME_CONTINEW =0;
        ConstantGame.NUMBER_WATCH_VIDEO=3;
        ConstantGame.SCORE_GAME =0; // a round left by Quit or back never reached GameOverActivity's reset

        try{
            // An empty or non-numeric remote value makes parseInt throw NumberFormatException,
            // which the catch turns back into the default of 2.
            INDEX_ADS = Integer.parseInt(FirebaseRemoteConfig.getInstance().getString(ConstSaveData.CONFIG_MANAGER_ADS));
        }catch (Exception e){
            INDEX_ADS=2;
            e.printStackTrace();
        }
        // The banner loads only while the stored DATA_REMOVE_ADS value is 0; a missing value also
        // reads as 0.
        if(ConstSaveData.GetDataTypeNumberByName(getApplicationContext(),ConstSaveData.DATA_REMOVE_ADS,0)==0) {
            try {

                mAdView = findViewById(R.id.adView);
                adRequest = new AdRequest.Builder().build();
                mAdView.loadAd(adRequest);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        MobileAds.initialize(this, "ca-app-pub-0000000000000000~0000000000");
        // The rewarded ad reports to this activity's listener methods and is requested at once, so
        // it may already be loaded when showVideoAdmob runs.
        mRewardedVideoAd = MobileAds.getRewardedVideoAdInstance(this);
        mRewardedVideoAd.setRewardedVideoAdListener(this);
        loadRewardedVideoAd();


        effectMusicBuild = new EffectMusicBuild.Builder((ViewGroup) getWindow().getDecorView())
                .setSrcArrayImage()
                .build();


        handler = new Handler();
        viewDialogs = new ViewDialogs();

        pianoRollView = findViewById(R.id.piano_roll_container);
        // The view and the manager keep references to each other, so the view must exist before
        // the manager is built around it.
        pianoRollView.setPlayTilesActivity(this);
        pianoManager = new PianoManagerTiles(pianoRollView, this);
        pianoRollView.setPianoManager(pianoManager);

        // open the midi file from th Intent
        final Uri data = this.getIntent().getData();
        String title = this.getIntent().getStringExtra("MidiTitleID");

        // With no Intent data the game falls back to a song bundled in the app's assets.
        if (data == null) {
            final Uri uri = Uri.parse("file:///android_asset/Piano_Teacher__N\u1eef_Nhi_T\u00ecnh__hot.mid");
            file = new FileUri(uri, title);
        } else {
            file = new FileUri(data, title);
        }

        if (pianoManager != null) {
            pianoManager.setFileUri(file, this);
            pianoManager.midifile.setTotalPulses(pianoManager.midifile.getTotalPulses()+  ConstantGame.SPACE_TOTAL_SONG_GAME); // extra space at the end of the song

        }
        // Background track loops at 0.1 volume on both channels; onStop pauses it and onStart
        // plays it again.
        mediaPlayer = MediaPlayer.create(PlayTilesActivity.this,R.raw.red_e);
        mediaPlayer.setLooping(true);

        pianoRollView.setColor(Color.parseColor("#6B6978"));
        pianoRollView.setPlayer(mediaPlayer.getAudioSessionId());

        if(mediaPlayer != null) {
            mediaPlayer.setVolume(0.1f, 0.1f);
            mediaPlayer.start();
        }

        // The game stays paused until the dialog opened below finishes its countdown or a choice
        // is made.
        pianoManager.pauseGame();

        ArrayList<DataGameEntity> dataGameEntities = new ArrayList<>();
        String dataSave = ConstSaveData.GetDataTypeStringByName( this, ConstSaveData.DATA_GAME,"");
        if(!dataSave.equals("")){
            // Saved progress is one string of records split on "$", each split on "|" into a uri
            // and two integers; both separators are escaped because split takes a regex. For
            // example "a|3|120$b|1|40" gives two entities.
            String[] entries = dataSave.split("\\$");
            for (int i=0 ; i < entries.length; i++) {
                String[] fields = entries[i].split("\\|");
                dataGameEntities.add(new DataGameEntity(fields[0],Integer.parseInt(fields[1]),Integer.parseInt(fields[2])));
            }
        }

        // Returns -1 when this song has no saved record, which leads to a fresh start just like a
        // record under three stars.
        int curentindexItem = getIndexDataGame(file.getUri(),dataGameEntities);

        if(curentindexItem != -1 ){
            if(dataGameEntities.get(curentindexItem).getStar() >= 3){
                // Three or more saved stars offer to carry on from the saved progress instead of
                // restarting.
                viewDialogs.showDialogPanelContineCollectionStar(this,dataGameEntities,curentindexItem);
            }else {
                ConstantGame.STAR_SONG =0;
                pianoRollView.setSPEED_GAME( pianoRollView.SPEED_GAME_CLONE);
                viewDialogs.showDialogPanelCountDownTimer(this,true);
            }
        }else {
            ConstantGame.STAR_SONG =0;
            pianoRollView.setSPEED_GAME( pianoRollView.SPEED_GAME_CLONE);
            viewDialogs.showDialogPanelCountDownTimer(this,true);
        }

        // lay am thanh khi playing game
        mp = MediaPlayer.create( PlayTilesActivity.this, R.raw.wrong);

    }

    /**
     * Restores the saved stars and score and raises the current speed by (stars - 2) * 0.5. For
     * example, 3 stars add 0.5 and 5 stars add 1.5 to getSPEED_GAME(), not to the base
     * SPEED_GAME_CLONE.
     */
    public void  pressCollectionStar(ArrayList<DataGameEntity> dataGameEntities , int curentindexItem ){
        ConstantGame.STAR_SONG = dataGameEntities.get(curentindexItem).getStar();
        ConstantGame.SCORE_GAME = dataGameEntities.get(curentindexItem).getScore();
        pianoRollView.setSPEED_GAME( pianoRollView.getSPEED_GAME()  + (dataGameEntities.get(curentindexItem).getStar()-2)*0.5F);
        viewDialogs.showDialogPanelCountDownTimer(this,true);
    }

    /**
     * Starts over with zero stars at the base speed SPEED_GAME_CLONE. SCORE_GAME is not touched
     * here; onCreate has already set it to 0.
     */
    public void pressChoiLaiTuDau(){
        ConstantGame.STAR_SONG =0;
        pianoRollView.setSPEED_GAME( pianoRollView.SPEED_GAME_CLONE);
        viewDialogs.showDialogPanelCountDownTimer(this,true);
    }

    /**
     * Linear search comparing the stored uri string with uri.toString(); the first match wins when
     * a uri appears more than once.
     */
    private int getIndexDataGame(Uri uri, ArrayList<DataGameEntity> arr) {
        for (int i=0 ; i<arr.size(); i++){
            if(arr.get(i).getUri().equals(uri.toString())){
                return i;
            }
        }
        return -1;
    }


    /**
     * The manager is created once and reused, but options, file, state and mode are set again on
     * every call, so repeated calls restart the same song.
     */
    public void playSoundNhacDem(){
        if(file!=null) {
            if (pianoManagerNhacDem == null){
                pianoManagerNhacDem = new PianoManagerDemTiles(this,this);
            }
            pianoManagerNhacDem.initOptions(PlayTilesActivity.this);
            pianoManagerNhacDem.setFileUri(file,this);
            pianoManagerNhacDem.setPlayState(PianoManagerDemTiles.PlayState.PLAYTAPDANH);
            pianoManagerNhacDem.setPlayMode(PianoManagerDemTiles.PlayMode.PLAY_ALONG);
        }
    }

    /**
     * Does nothing when playSoundNhacDem was never called.
     */
    public void stopSoundNhacDem(){
        if(pianoManagerNhacDem != null) {
            pianoManagerNhacDem.setPlayState(PianoManagerDemTiles.PlayState.STOP);
        }
    }


    /**
     * Tags the reward source as PLAYINGTILES so onRewarded only sets isCompleteVideo. With ads on,
     * the dialog's continue countdown is cancelled only when a video is ready to show; if none is
     * loaded nothing happens and the countdown keeps running. With ads removed, the countdown is
     * cancelled and the continue is granted at once.
     */
    public void showVideoAdmob(){
        int removeAdmob = ConstSaveData.GetDataTypeNumberByName(getApplicationContext(),ConstSaveData.DATA_REMOVE_ADS,0);
        try {
            if (removeAdmob == 0) {
                ConstantGame.TypeSelectDanhMucChoosePlaying = ConstantGame.DanhMucChoosePlaying.PLAYINGTILES;
                if (mRewardedVideoAd.isLoaded()) {
                    viewDialogs.mHandlerCountDownContinew.removeCallbacks(viewDialogs.mCountDownContinewRunner);
                    mRewardedVideoAd.show();
                }
            } else {
                viewDialogs.mHandlerCountDownContinew.removeCallbacks(viewDialogs.mCountDownContinewRunner);
                rewardVideoContinueNew();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onRewarded(RewardItem rewardItem) {
        // Khi hoan thanh xem Video thi se chuyen sang man hinh Choi

        try {
            loadRewardedVideoAd();
            if(ConstantGame.TypeSelectDanhMucChoosePlaying == ConstantGame.DanhMucChoosePlaying.DM_TILES){
                if(ConstantGame.TYPE_VIDEO_CHON_LOAI_NHAC_OR_FIND_ALL == 1){
                    if (FindSongActivity.globalFindSongActivity.currentFileUri != null) {
                        FindSongActivity.globalFindSongActivity.doOpenFileNew(FindSongActivity.globalFindSongActivity.currentFileUri);
                    }
                }else if(ConstantGame.TYPE_VIDEO_CHON_LOAI_NHAC_OR_FIND_ALL == 0){
                    if (ChonLoaiNhacActivity.globalActivity.currentFileUri != null) {
                        ChonLoaiNhacActivity.globalActivity.doOpenFile(ChonLoaiNhacActivity.globalActivity.currentFileUri);
                    }
                }
            }else if(ConstantGame.TypeSelectDanhMucChoosePlaying == ConstantGame.DanhMucChoosePlaying.DM_SHEETMUSIC){
                if(ConstantGame.TYPE_VIDEO_CHON_LOAI_NHAC_OR_FIND_ALL == 1){
                    if (FindSongActivity.globalFindSongActivity.currentFileUri != null) {
                        FindSongActivity.globalFindSongActivity.doOpenSheetMusicNew(FindSongActivity.globalFindSongActivity.currentFileUri);
                    }
                }else if(ConstantGame.TYPE_VIDEO_CHON_LOAI_NHAC_OR_FIND_ALL == 0){
                    if (ChonLoaiNhacActivity.globalActivity.currentFileUri != null) {
                        ChonLoaiNhacActivity.globalActivity.doOpenSheetMusic(ChonLoaiNhacActivity.globalActivity.currentFileUri);
                    }
                }
            }else if(ConstantGame.TypeSelectDanhMucChoosePlaying == ConstantGame.DanhMucChoosePlaying.DM_TILES_CIRCLE){
                if(ConstantGame.TYPE_VIDEO_CHON_LOAI_NHAC_OR_FIND_ALL == 1){
                    if (FindSongActivity.globalFindSongActivity.currentFileUri != null) {
                        FindSongActivity.globalFindSongActivity.doOpenTilesCircleNew(FindSongActivity.globalFindSongActivity.currentFileUri);
                    }
                }else if(ConstantGame.TYPE_VIDEO_CHON_LOAI_NHAC_OR_FIND_ALL == 0){
                    if (ChonLoaiNhacActivity.globalActivity.currentFileUri != null) {
                        ChonLoaiNhacActivity.globalActivity.doOpenTilesCircle(ChonLoaiNhacActivity.globalActivity.currentFileUri);
                    }
                }
            }else if(ConstantGame.TypeSelectDanhMucChoosePlaying == ConstantGame.DanhMucChoosePlaying.PLAYINGTILES){
                globalPlayTilesActivity.isCompleteVideo = true;
            }

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Set true only by onRewarded for this screen and cleared once the continue is granted, so
     * closing a video early, before the reward, gives no continue.
     */
    public boolean isCompleteVideo =false;


    @Override
    public void onRewardedVideoAdLoaded() {
    }

    @Override
    public void onRewardedVideoAdOpened() {

    }

    @Override
    public void onRewardedVideoStarted() {

    }

    @Override
    public void onRewardedVideoAdClosed() {

        // Reloading on close keeps an ad ready for the next continue or song request.
        loadRewardedVideoAd();

        if(ConstantGame.TypeSelectDanhMucChoosePlaying == ConstantGame.DanhMucChoosePlaying.PLAYINGTILES) {

            // Reads the flag through the static reference, so the instance that gets the reward is
            // the latest one created, not necessarily this.
            if(globalPlayTilesActivity.isCompleteVideo) {
                globalPlayTilesActivity.rewardVideoContinueNew();
                // Also cleared inside rewardVideoContinueNew; either clear stops a second close
                // from granting another continue.
                globalPlayTilesActivity.isCompleteVideo = false;
            }

        }


    }

    @Override
    public void onRewardedVideoAdLeftApplication() {

    }

    @Override
    public void onRewardedVideoAdFailedToLoad(int i) {


    }
    @Override
    public void onRewardedVideoCompleted() {

    }

    public void rewardVideoContinueNew(){
        viewDialogs.rewardContinewGame(this);
        isCompleteVideo = false;
    }

    /**
     * Skips the request while an ad is already loaded, so repeated calls from onCreate and both
     * callbacks don't replace a ready ad.
     */
    private void loadRewardedVideoAd() {
        if (!mRewardedVideoAd.isLoaded()) {
            mRewardedVideoAd.loadAd(getString(R.string.id_video_admob), new AdRequest.Builder().build());
        }
    }



    private MediaPlayer mp;
    /**
     * mp is created at the end of onCreate; each call restarts the short wrong-note sound.
     */
    public void playSoundWrong(){
        if(mp != null){
            mp.start();
        }
    }
    @Override
    protected void onStart() {
        super.onStart();
        // The looping music, paused by onStop, plays again.
        if (mediaPlayer != null) {
            mediaPlayer.start();
        }
        try {

            // 32-bit surface format plus dithering for the window the fall effect draws on.
            getWindow().setFormat(PixelFormat.RGBA_8888);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_DITHER,WindowManager.LayoutParams.FLAG_DITHER);

            // The fall effect starts 500 ms after onStart; if onStop runs within that time, its
            // removeCallbacksAndMessages drops this runnable and the effect never starts.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    effectMusicBuild = new EffectMusicBuild.Builder((ViewGroup) getWindow().getDecorView())
                            .startFall()
                            .animate(1500,1)
                            .build();
                }
            },DELAY_BEFORE_ANIMATION);
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    @Override
    protected void onStop() {
        try {
            effectMusicBuild = new EffectMusicBuild.Builder((ViewGroup) getWindow().getDecorView())
                    .stopFall()
                    .build();
            // A null token removes every pending callback and message on this handler, including
            // the delayed fall start.
            handler.removeCallbacksAndMessages(null);

        }catch (Exception e){
            e.printStackTrace();
        }
        // The looping music stops with the screen; onStart plays it again.
        if (mediaPlayer != null) {
            mediaPlayer.pause();
        }

        super.onStop();
    }



    @Override
    public void onBackPressed() {
        // The default back handling already finishes the activity, so finish() runs on a screen
        // that is already finishing.
        super.onBackPressed();
        finish();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (pianoManager != null) {
            // Stops the manager's timer before its reference is dropped, so no further tick runs
            // against the released view.
            pianoManager.timer.removeCallbacks(pianoManager.TimerCallback);
        }
        pianoManager=null;
        pianoRollView=null;
        System.gc();
        System.runFinalization();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Releases the wrong-note player created in onCreate.
        if(mp != null){
            mp.release();
        }

        if(mediaPlayer != null){
            // Stopped before release so the looping track ends before its resources are freed.
            mediaPlayer.stop();
            mediaPlayer.release();
        }

        // Playback is stopped before the sound pool is released below.
        stopSoundNhacDem();
        if(pianoManager != null){
            pianoManager.timer.removeCallbacks(pianoManager.TimerCallback);
        }
        pianoManager=null;

        if(pianoManagerNhacDem != null){
            // Frees the accompaniment manager's sound pool and timer before its reference is
            // dropped, so playSoundNhacDem would build a new one.
            pianoManagerNhacDem.soundController.releaseSoundPool(this);
            pianoManagerNhacDem.timer.removeCallbacks(pianoManagerNhacDem.TimerCallback);
            pianoManagerNhacDem = null;
        }

        pianoRollView=null;
        System.gc();
        System.runFinalization();
    }

    /**
     * Walks the view tree depth first, clearing each background drawable's callback and emptying
     * each group. AdapterView is skipped because its removeAllViews throws
     * UnsupportedOperationException.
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

    //chuyen Pixel tu Dpi
    private float convertDpToPixel(float d) {
        // Scales dp by densityDpi / 160 (DENSITY_DEFAULT); for example 10 dp on a 480 dpi screen
        // gives 30 px.
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        return (d * (metrics.densityDpi / (float) DisplayMetrics.DENSITY_DEFAULT));
    }

}
