/*
 * Lists the .mid files bundled in several asset folders, lets the user narrow the list by typing,
 * and opens a tapped song in one of several game screens. A tap goes through openFileNew to a
 * choice panel, which stores the chosen mode in ConstantGame. When ads are not removed, a song
 * whose name contains ": hot" is held in currentFileUri and opens only after a rewarded video pays
 * out. A remote config value picks which rewarded-video provider is loaded and shown, and the
 * callbacks of both providers lead back to the same doOpen methods. Other screens and the static
 * instrument-icon helpers reach this activity through globalFindSongActivity, so popUpView must be
 * inflated before those helpers run.
 */
package com.zalveren.pianosymbol;

import android.app.ListActivity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.zalveren.pianosymbol.adapter.InstrumentEntity;
import com.zalveren.pianosymbol.gamemultiinstrument.PianoGameMultiActivity;
import com.zalveren.pianosymbol.gamemultiinstrument.SelectInstrumentsMultiActivity;
import com.zalveren.pianosymbol.gametiles.PlayTilesActivity;
import com.zalveren.pianosymbol.libnew.utils.ConstantGame;
import com.zalveren.pianosymbol.sheetmusic.gameobject.SheetMusicGameActivity;
import com.zalveren.pianosymbol.util.AdsManager;
import com.zalveren.pianosymbol.util.AudioManager;
import com.zalveren.pianosymbol.util.ConstSaveData;
import com.zalveren.pianosymbol.util.Utils;
import com.pribelor.FileUri;
import com.pribelor.IconArrayAdapter;
import com.pribelor.MidiFile;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Locale;

/**
 * Implements TextWatcher itself so the filter box calls back into this activity; only
 * onTextChanged does any work.
 */
public class FindSongActivity  extends ListActivity implements TextWatcher  {
    /**
     * Set in onCreate to the most recently created instance; the reward callbacks and the static
     * instrument helpers reach the activity through it, so after a recreation it refers to the new
     * one.
     */
    public static FindSongActivity globalFindSongActivity;
    private static final int MY_PERMISSIONS_REQUEST_READ_MEDIA = 111;
    /**
     * Song entries in display order with duplicate names removed; passed across configuration
     * changes by onRetainNonConfigurationInstance.
     */
    ArrayList<FileUri> songlist;
    /**
     * Backs the ListView and does the filtering; every path through onCreate assigns it, which
     * onTextChanged relies on.
     */
    IconArrayAdapter<FileUri> adapter;
    EditText filterText;
    /**
     * Song waiting for a rewarded video when it was picked on this screen
     * (TYPE_VIDEO_CHON_LOAI_NHAC_OR_FIND_ALL set to 1); the reward callbacks open it.
     */
    public FileUri currentFileUri;
    /**
     * AdMob rewarded video; it is created on every onCreate but loaded only when INDEX_ADS is not
     * 1.
     */
    private RewardedVideoAd mRewardedVideoAd;

    /**
     * Facebook rewarded video, used when INDEX_ADS is 1; it stays null otherwise and is replaced
     * by a fresh object after each completed view.
     */
    private com.facebook.ads.RewardedVideoAd rewardedVideoAd;
    /**
     * Provider switch read from remote config: 1 selects the Facebook ad and any other value
     * selects AdMob; 2 is the fallback when the value cannot be parsed.
     */
    private  int INDEX_ADS = 2;
    private final String TAG = "PIANO";
    ImageView ivClose;

    /**
     * Hands the built list to the next instance after a configuration change, so that onCreate can
     * reuse it instead of scanning the asset folders again.
     */
    public Object onRetainNonConfigurationInstance() {
        return songlist;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        globalFindSongActivity = this;
        // Vietnamese devices get "vi" and every other device language gets "en"; the switch runs
        // before setContentView below.
        Locale current = getResources().getConfiguration().locale ;
        if(current.getLanguage().equals("vi")) {
            Utils.changeLanguage(getApplicationContext(),"vi");
        } else {
            Utils.changeLanguage(getApplicationContext(),"en");
        }

        setContentView(R.layout.activity_find_songs);

        try {
            // A missing or non-numeric config value throws here and drops to the fallback of 2,
            // which means AdMob.
            INDEX_ADS = Integer.parseInt(FirebaseRemoteConfig.getInstance().getString(ConstSaveData.CONFIG_MANAGER_ADS));
        } catch (Exception e) {
            INDEX_ADS = 2;
            e.printStackTrace();
        }


        /* Restore the midi file list, if it was saved.
         * Otherwise, load the midi files from the assets.
         */
        songlist = (ArrayList<FileUri>) getLastNonConfigurationInstance();
        // A restored list gets its adapter here; loadDataListViewSongs then skips the rescan
        // because the list is non-empty, but it still wires up the filter box and the close
        // button.
        if (songlist != null) {
            adapter = new IconArrayAdapter<FileUri>
                    (this, android.R.layout.simple_list_item_1, songlist);
            setListAdapter(adapter);
        }
        loadDataListViewSongs();

        /////setup ads - video
        MobileAds.initialize(this, "ca-app-pub-0000000000000000~0000000000");
        // Use an activity context to get the rewarded video instance.
        mRewardedVideoAd = MobileAds.getRewardedVideoAdInstance(this);
        // Only the closed and rewarded callbacks do any work; the others are empty.
        mRewardedVideoAd.setRewardedVideoAdListener(new RewardedVideoAdListener() {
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
                // Starts loading the next AdMob ad as soon as this one closes, so another can be
                // ready for a later tap on the video button.
                loadRewardedVideoAd();
                // Tiles play takes its reward in two steps. onRewarded only sets isCompleteVideo,
                // and the continue happens here once the ad screen has closed. The flag is then
                // cleared, so a later close without a reward does nothing.
                if(ConstantGame.TypeSelectDanhMucChoosePlaying == ConstantGame.DanhMucChoosePlaying.PLAYINGTILES) {
                    if(PlayTilesActivity.globalPlayTilesActivity.isCompleteVideo) {
                        PlayTilesActivity.globalPlayTilesActivity.rewardVideoContinueNew();
                        PlayTilesActivity.globalPlayTilesActivity.isCompleteVideo = false;
                    }
                }
            }

            @Override
            public void onRewarded(RewardItem rewardItem) {
                try{
                    // mpopup is the watch-video panel from showPanelXemVideo; it stays null if
                    // that panel has never opened in this instance.
                    if(mpopup != null) {
                        mpopup.dismiss();
                    }
                    loadRewardedVideoAd();
                    // The mode stored by the choose-playing panel picks the game screen, and
                    // TYPE_VIDEO_CHON_LOAI_NHAC_OR_FIND_ALL picks where the song comes from: 1
                    // means currentFileUri of this activity, 0 means currentFileUri of
                    // ChonLoaiNhacActivity.globalActivity. For example, DM_SHEETMUSIC with 0 opens
                    // the other screen's song as sheet music from here.
                    if(ConstantGame.TypeSelectDanhMucChoosePlaying == ConstantGame.DanhMucChoosePlaying.DM_TILES) {
                        if(ConstantGame.TYPE_VIDEO_CHON_LOAI_NHAC_OR_FIND_ALL == 1) {
                            if(currentFileUri != null) {
                                doOpenFileNew(currentFileUri);
                            }
                        } else if(ConstantGame.TYPE_VIDEO_CHON_LOAI_NHAC_OR_FIND_ALL == 0) {
                            if(ChonLoaiNhacActivity.globalActivity.currentFileUri != null){
                                doOpenFileNew(ChonLoaiNhacActivity.globalActivity.currentFileUri);
                            }
                        }
                    }  else if(ConstantGame.TypeSelectDanhMucChoosePlaying == ConstantGame.DanhMucChoosePlaying.DM_SHEETMUSIC) {
                        if(ConstantGame.TYPE_VIDEO_CHON_LOAI_NHAC_OR_FIND_ALL == 1) {
                            if(currentFileUri != null) {
                                doOpenSheetMusicNew(currentFileUri);
                            }
                        } else if(ConstantGame.TYPE_VIDEO_CHON_LOAI_NHAC_OR_FIND_ALL == 0) {
                            if(ChonLoaiNhacActivity.globalActivity.currentFileUri != null){
                                doOpenSheetMusicNew(ChonLoaiNhacActivity.globalActivity.currentFileUri);
                            }
                        }
                    } else if(ConstantGame.TypeSelectDanhMucChoosePlaying == ConstantGame.DanhMucChoosePlaying.DM_TILES_CIRCLE) {
                        if(ConstantGame.TYPE_VIDEO_CHON_LOAI_NHAC_OR_FIND_ALL == 1) {
                            // Goes through the static instance rather than this; they are the same
                            // object unless a newer instance has been created.
                            if(FindSongActivity.globalFindSongActivity.currentFileUri != null) {
                                FindSongActivity.globalFindSongActivity.doOpenTilesCircleNew(FindSongActivity.globalFindSongActivity.currentFileUri);
                            }
                        } else if(ConstantGame.TYPE_VIDEO_CHON_LOAI_NHAC_OR_FIND_ALL == 0) {
                            if(ChonLoaiNhacActivity.globalActivity.currentFileUri != null){
                                // A tiles-circle song from the other screen is opened by that
                                // screen's own method, unlike the tiles and sheet-music cases
                                // above.
                                ChonLoaiNhacActivity.globalActivity.doOpenTilesCircle(ChonLoaiNhacActivity.globalActivity.currentFileUri);
                            }
                        }
                    } else if(ConstantGame.TypeSelectDanhMucChoosePlaying == ConstantGame.DanhMucChoosePlaying.PLAYINGTILES) {
                        // Only the flag is set here; onRewardedVideoAdClosed above does the
                        // continue.
                        PlayTilesActivity.globalPlayTilesActivity.isCompleteVideo = true;
                    }

                }catch (Exception ex) {
                    // Any exception, such as one from a null static activity reference, is
                    // printed, and the rest of the dispatch is skipped.
                    ex.printStackTrace();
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
        });


        // Only the chosen provider gets an ad loaded, and INDEX_ADS does not change after this
        // point, so the video button only ever asks that same provider.
        if(INDEX_ADS == 1) {
            loadVideoFAN();
        } else {
            loadRewardedVideoAd();
        }
    }




    /**
     * Builds a new Facebook rewarded video, attaches its listener and starts loading it. It is
     * called from onCreate and again after each completed view, once the finished object has been
     * destroyed.
     */
    private void loadVideoFAN() {
        rewardedVideoAd = new com.facebook.ads.RewardedVideoAd(this,  getString(R.string.id_video_fan));
        rewardedVideoAd.setAdListener(new com.facebook.ads.RewardedVideoAdListener()     {
            @Override
            public void onError(Ad ad, AdError error)  {
                // Rewarded video ad failed to load
                Log.e(TAG, "Rewarded video ad failed to load: " + error.getErrorMessage());
            }

            @Override
            public void onAdLoaded(Ad ad)
            {
                // Rewarded video ad is loaded and ready to be displayed
                Log.d(TAG, "Rewarded video ad is loaded and ready to be displayed!");
            }

            @Override
            public void onAdClicked(Ad ad)
            {
                // Rewarded video ad clicked
                Log.d(TAG, "Rewarded video ad clicked!");
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                // Rewarded video ad impression logged
                Log.d(TAG, "Rewarded video ad impression logged!");
            }

            @Override
            public void onRewardedVideoCompleted() {
                // The video has been watched: grant the reward by opening the chosen song
                Log.d(TAG, "Rewarded video completed!");
                try{
                    if(mpopup != null) {
                        mpopup.dismiss();
                    }
                    // The finished ad is destroyed, and a new one is built and loaded before the
                    // song opens, so the field holds the fresh object when showVideoFAN next
                    // checks it.
                    rewardedVideoAd.destroy();
                    loadVideoFAN();
                    // Same dispatch as the AdMob onRewarded callback, covering the three
                    // song-opening modes.
                    if(ConstantGame.TypeSelectDanhMucChoosePlaying == ConstantGame.DanhMucChoosePlaying.DM_TILES) {
                        if(ConstantGame.TYPE_VIDEO_CHON_LOAI_NHAC_OR_FIND_ALL == 1) {
                            if(currentFileUri != null) {
                                doOpenFileNew(currentFileUri);
                            }
                        } else if(ConstantGame.TYPE_VIDEO_CHON_LOAI_NHAC_OR_FIND_ALL == 0) {
                            if(ChonLoaiNhacActivity.globalActivity.currentFileUri != null){
                                doOpenFileNew(ChonLoaiNhacActivity.globalActivity.currentFileUri);
                            }
                        }
                    }  else if(ConstantGame.TypeSelectDanhMucChoosePlaying == ConstantGame.DanhMucChoosePlaying.DM_SHEETMUSIC) {
                        if(ConstantGame.TYPE_VIDEO_CHON_LOAI_NHAC_OR_FIND_ALL == 1) {
                            if(currentFileUri != null) {
                                doOpenSheetMusicNew(currentFileUri);
                            }
                        } else if(ConstantGame.TYPE_VIDEO_CHON_LOAI_NHAC_OR_FIND_ALL == 0) {
                            if(ChonLoaiNhacActivity.globalActivity.currentFileUri != null){
                                doOpenSheetMusicNew(ChonLoaiNhacActivity.globalActivity.currentFileUri);
                            }
                        }
                    } else if(ConstantGame.TypeSelectDanhMucChoosePlaying == ConstantGame.DanhMucChoosePlaying.DM_TILES_CIRCLE) {
                        if(ConstantGame.TYPE_VIDEO_CHON_LOAI_NHAC_OR_FIND_ALL == 1) {
                            if(currentFileUri != null) {
                                doOpenTilesCircleNew(currentFileUri);
                            }
                        } else if(ConstantGame.TYPE_VIDEO_CHON_LOAI_NHAC_OR_FIND_ALL == 0) {
                            if(ChonLoaiNhacActivity.globalActivity.currentFileUri != null){
                                ChonLoaiNhacActivity.globalActivity.doOpenTilesCircle(ChonLoaiNhacActivity.globalActivity.currentFileUri);
                            }
                        }
                    }
                }catch (Exception ex) {
                    ex.printStackTrace();
                }

            }

            @Override
            public void onRewardedVideoClosed() {
                // The Rewarded Video ad was closed
                Log.d(TAG, "Rewarded video ad closed!");
            }
        });
        rewardedVideoAd.loadAd();
    }


    /**
     * Shows the ad only when it exists, has loaded and has not been invalidated; otherwise the tap
     * does nothing and the watch-video panel stays open.
     */
    private void showVideoFAN() {
        if (rewardedVideoAd != null && rewardedVideoAd.isAdLoaded() && !rewardedVideoAd.isAdInvalidated()) {
            rewardedVideoAd.show();
        }
    }

    /**
     * mRewardedVideoAd is always created in onCreate, so only its loaded state needs checking.
     */
    private void showVideoAdmob() {
        if (mRewardedVideoAd.isLoaded()) {
            mRewardedVideoAd.show();
        }
    }

    /**
     * Starts an asynchronous load under the ad unit id from resources; the result arrives through
     * the listener set in onCreate.
     */
    private void loadRewardedVideoAd() {
        mRewardedVideoAd.loadAd(getString(R.string.id_video_admob),
                new AdRequest.Builder().build());
    }

    /**
     * Builds the list only when none was restored or the restored one is empty; the filter box and
     * close button are wired up on every call.
     */
    private void loadDataListViewSongs() {
        /* Create the MidiFile list from the midi files */
        if (songlist == null || songlist.size() == 0) {
            songlist = new ArrayList<FileUri>();
            // Folder order sets the display order. It also decides which of two entries of one
            // name is dropped below: the later one.
            loadAssetMidiFiles("nhacnuocngoaiimage");
            loadAssetMidiFiles("nhacnuocngoai");
            loadAssetMidiFiles("top100image");
            loadAssetMidiFiles("top100new");
            loadAssetMidiFiles("top100");
            loadAssetMidiFiles("animeimage");
            loadAssetMidiFiles("anime");
            loadAssetMidiFiles("videogame");
            loadAssetMidiFiles("phimimage");
            loadAssetMidiFiles("phim");
            loadAssetMidiFiles("nhacvietimage");
            loadAssetMidiFiles("nhacviet");
            loadAssetMidiFiles("nhacnoelimage");
            loadAssetMidiFiles("nhacnoel");
            /* Drop entries whose name is already listed */
            ArrayList<FileUri> songlistOld = songlist;
            songlist = new ArrayList<>();
            // Keyed on each entry's toString, the same text that the filter and the ": hot" check
            // use. HashSet.add returns false for a name already seen, so only the first entry of
            // each name is kept and the list order is unchanged.
            HashSet<String> names = new HashSet<>();
            // For example A, A, B, A becomes A, B.
            for(FileUri f: songlistOld) {
                if(names.add(f.toString())) {
                    songlist.add(f);
                }
            }
            /* Setup the array adapter to display the list */
            adapter = new IconArrayAdapter<FileUri>
                    (this, android.R.layout.simple_list_item_1, songlist);
            // A new adapter is needed because songlist now refers to the deduplicated list, not
            // the one filled above.
            setListAdapter(adapter);
        }

        filterText = findViewById(R.id.name_filter);
        // This activity is the watcher, so each edit runs onTextChanged, which filters the adapter
        // again.
        filterText.addTextChangedListener(this);
        // A text box whose keyboard offers no suggestions.
        filterText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        // Keeps the soft keyboard hidden when the screen opens, even though it contains the filter
        // box.
        this.getWindow()
                .setSoftInputMode(
                        WindowManager.LayoutParams
                                .SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        ivClose = findViewById(R.id.ivClose);
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Close the search screen
                AudioManager.playSoundClick(getApplicationContext());
                finish();
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /* Add every .mid file of the given assets folder to the song list. */
    void loadAssetMidiFiles(String folderName) {
        try {
            // AssetManager.list returns the bare file names in the folder; an IOException ends the
            // scan without a message and keeps whatever this folder had already added.
            String[] list = this.getResources().getAssets().list(folderName);
            for (String name : list) {
                // Only the exact suffixes .mid and .MID match, so a name such as song.Mid is
                // skipped.
                if (name.endsWith(".mid") || name.endsWith(".MID")) {
                    Uri path = Uri.parse("file:///android_asset/"+ folderName+"/" + name);
                    FileUri f = new FileUri(path, name);
                    songlist.add(f);
                }
            }
        }
        catch (IOException e) {}
    }

    /* When a list item is clicked, let the user choose how to play the song. */
    @Override
    protected void onListItemClick(ListView listView,
                                   View itemView, int position, long itemID) {
        super.onListItemClick(listView, itemView, position, itemID);

        AudioManager.playSoundClick(getApplicationContext());
        // The item is read from the adapter, which the filter box narrows, rather than from
        // songlist, so the position matches the rows on screen.
        FileUri file = (FileUri) this.getListAdapter().getItem(position);
        openFileNew(file);
    }

    PopupWindow mpopupDownload;

    /**
     * Full-screen, focusable popup shown when there is no network; the close icon and the close
     * button both just dismiss it.
     */
    private void showPanelDownloadSong() {
        View popupView = getLayoutInflater().inflate(R.layout.item_panel_download_song, null);

        mpopupDownload = new PopupWindow(
                popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);

        mpopupDownload.setAnimationStyle(android.R.style.Animation_Dialog);
        mpopupDownload.showAtLocation(popupView, Gravity.CENTER, 0, 0);

        ImageView ivClose = popupView.findViewById(R.id.iv_Close);
        ivClose.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                mpopupDownload.dismiss();
            }
        });

        Button btnClose = popupView.findViewById(R.id.btnClose);
        btnClose.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                mpopupDownload.dismiss();
            }
        });

    }

    public void openFileNew(FileUri file) {
        // With no network the song is not offered at all and only the download notice appears.
        // When online, an AdMob reload is started before the choice panel appears.
        boolean isNetWorking = Utils.isNetworkAvailable(getApplicationContext());
        if(!isNetWorking) {
            showPanelDownloadSong();
        } else {
            new AdsManager().reloadAdsAdmob();
            showPanelChoosePlaying(file);
        }
    }

    PopupWindow mpopupChoosePlay;
    /**
     * Each of the three options follows the same steps: record the mode in ConstantGame, close
     * this panel, then either open the song or hold it back behind a rewarded video.
     */
    private void showPanelChoosePlaying(FileUri file) {
        View popupView = getLayoutInflater().inflate(R.layout.item_panel_choose_playing, null);

        mpopupChoosePlay = new PopupWindow(
                popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);

        mpopupChoosePlay.setAnimationStyle(android.R.style.Animation_Dialog);
        mpopupChoosePlay.showAtLocation(popupView, Gravity.CENTER, 0, 0);

        ImageView ivClose = popupView.findViewById(R.id.iv_Close);
        ivClose.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                mpopupChoosePlay.dismiss();
            }
        });

        LinearLayout llSheetMusic = popupView.findViewById(R.id.ll_Sheet_Music);
        llSheetMusic.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                // The mode is stored before the video panel can open, because the reward callbacks
                // read it to choose the game screen.
                ConstantGame.TypeSelectDanhMucChoosePlaying = ConstantGame.DanhMucChoosePlaying.DM_SHEETMUSIC;
                mpopupChoosePlay.dismiss();
                // DATA_REMOVE_ADS reads as 0 when nothing is saved, so the video gate applies
                // until a non-zero value is stored.
                int flag = ConstSaveData.GetDataTypeNumberByName(getApplicationContext(), ConstSaveData.DATA_REMOVE_ADS, 0);
                if(flag == 0) {
                    // Only names containing ": hot" are gated. With a flag of 0, such a song is
                    // held in currentFileUri with source 1 and is opened by a reward callback. Any
                    // other song, or any song once the flag is non-zero, opens at once.
                    if(file.toString().contains(": hot")) {
                        currentFileUri = file;
                        ConstantGame.TYPE_VIDEO_CHON_LOAI_NHAC_OR_FIND_ALL = 1;
                        showPanelXemVideo();
                    } else {
                        doOpenSheetMusicNew(file);
                    }
                } else {
                    doOpenSheetMusicNew(file);
                }

            }
        });

        LinearLayout llTiles = popupView.findViewById(R.id.ll_Tiles);
        llTiles.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                ConstantGame.TypeSelectDanhMucChoosePlaying = ConstantGame.DanhMucChoosePlaying.DM_TILES;
                mpopupChoosePlay.dismiss();

                // Same gate as the sheet-music option; a rewarded song reaches the piano game
                // through doOpenFileNew.
                int flag = ConstSaveData.GetDataTypeNumberByName(getApplicationContext(), ConstSaveData.DATA_REMOVE_ADS, 0);
                if(flag == 0) {
                    if(file.toString().contains(": hot")) {
                        currentFileUri = file;
                        ConstantGame.TYPE_VIDEO_CHON_LOAI_NHAC_OR_FIND_ALL = 1;
                        showPanelXemVideo();
                    } else {
                        doOpenFileNew(file);
                    }
                } else {
                    doOpenFileNew(file);
                }
            }
        });

        LinearLayout llTilesCircle = popupView.findViewById(R.id.ll_Tiles_Circle);
        llTilesCircle.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                ConstantGame.TypeSelectDanhMucChoosePlaying = ConstantGame.DanhMucChoosePlaying.DM_TILES_CIRCLE;
                mpopupChoosePlay.dismiss();

                // Same gate again; here the reward path ends in doOpenTilesCircleNew.
                int flag = ConstSaveData.GetDataTypeNumberByName(getApplicationContext(), ConstSaveData.DATA_REMOVE_ADS, 0);
                if(flag == 0) {
                    if(file.toString().contains(": hot")) {
                        currentFileUri = file;
                        ConstantGame.TYPE_VIDEO_CHON_LOAI_NHAC_OR_FIND_ALL = 1;
                        showPanelXemVideo();
                    } else {
                        doOpenTilesCircleNew(file);
                    }
                } else {
                    doOpenTilesCircleNew(file);
                }
            }
        });

    }

    PopupWindow mpopupChoose2Instruments;
    /**
     * Inflated panel of the current two-instrument dialog; the static updateUISelectInstrument
     * methods find their views through it, via globalFindSongActivity.
     */
    public View popUpView;
    public void showPanelChoose2Instruments(FileUri file) {
        // popUpView is assigned before the icon updates below run, so they find the views of this
        // new panel.
        popUpView = getLayoutInflater().inflate(R.layout.item_panel_select_instrument_multi, null);

        mpopupChoose2Instruments = new PopupWindow(
                popUpView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);

        mpopupChoose2Instruments.setAnimationStyle(android.R.style.Animation_Dialog);
        mpopupChoose2Instruments.showAtLocation(popUpView, Gravity.CENTER, 0, 0);


        // Slot 1 always shows an icon. Slot 2 keeps its placeholder text until a multi instrument
        // has been saved; that key reads as -1 when nothing is saved.
        updateUISelectInstrument1();
        int flag = ConstSaveData.GetDataTypeNumberByName(globalFindSongActivity, ConstSaveData.DATA_INDEX_INSTRUMENT_MULTI1, -1);
        if(flag != -1 ) {
            updateUISelectInstrument2();
        }

        ImageView ivClose = popUpView.findViewById(R.id.iv_Close);
        ivClose.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                mpopupChoose2Instruments.dismiss();
            }
        });

        LinearLayout llSelect1 = popUpView.findViewById(R.id.ll_Select1);
        llSelect1.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                // Records in ConstantGame which slot was tapped, before the picker screen starts.
                ConstantGame.TypeSelectDanhMucChoose2Instrument = ConstantGame.DanhMucChoose2Instrument.DM_SELECT1;
                Intent intent = new Intent(getApplicationContext(), SelectInstrumentsMultiActivity.class);
                startActivity(intent);
            }
        });

        LinearLayout llSelect2 = popUpView.findViewById(R.id.ll_Select2);
        llSelect2.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                ConstantGame.TypeSelectDanhMucChoose2Instrument = ConstantGame.DanhMucChoose2Instrument.DM_SELECT2;
                Intent intent = new Intent(getApplicationContext(), SelectInstrumentsMultiActivity.class);
                startActivity(intent);
            }
        });

        Button btnPlay = popUpView.findViewById(R.id.btn_Play);
        btnPlay.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                // Play needs a saved second instrument; without one a toast asks for it and the
                // panel stays open.
                int flagIns = ConstSaveData.GetDataTypeNumberByName(getApplicationContext(), ConstSaveData.DATA_INDEX_INSTRUMENT_MULTI1, -1);
                if(flagIns == -1) {
                    Toast.makeText(getApplicationContext(), getString(R.string.info_choose_nhac_cu_2), Toast.LENGTH_LONG).show();
                } else {
                    mpopupChoose2Instruments.dismiss();
                    doOpenMultiInstrument(file);

                }
            }
        });
    }


    public void doOpenMultiInstrument(FileUri file) {
        byte[] data = file.getData(this);
        // Opens only data longer than six bytes that passes MidiFile.hasMidiHeader; anything else,
        // including a null read, shows an error dialog instead.
        if (data != null && data.length > 6 && MidiFile.hasMidiHeader(data)) {
            String title = "";
            String other = "";
            // Splits the name on ":" into other (the part before) and title (the part after). For
            // example, "A : B" gives other "A" and title "B"; "A:B:C" gives "A" and "B" and
            // ignores the rest; a name with no colon is used for both.
            String[] str = file.toString().split("\\:");
            if (str.length > 0) {
                other = str[0].trim();
            }

            if (str.length > 1) {
                title = str[1].trim();
            } else {
                if (str.length > 0) {
                    title = str[0].trim();
                }
            }
            // Set in ConstantGame before the launch; only the full name goes into the intent, as
            // MidiTitleID.
            ConstantGame.TITLE_SONG = title;
            ConstantGame.OTHER_SONG = other;

            // The song URI travels as the intent data.
            Intent intent = new Intent(Intent.ACTION_VIEW, file.getUri(),
                    this, PianoGameMultiActivity.class);
            intent.putExtra("MidiTitleID", file.toString());
            startActivity(intent);
        } else {
            ChonLoaiNhacActivity.showErrorDialog(
                    "Error: Unable to open song: " + file.toString(), this);
        }
    }

    /**
     * Static and reached through globalFindSongActivity, so it needs showPanelChoose2Instruments
     * to have inflated popUpView on the latest instance. It hides the placeholder text and shows
     * the icon.
     */
    public static void updateUISelectInstrument1() {
        View popUpView = globalFindSongActivity.popUpView;
        TextView   tv_Select1 = popUpView.findViewById(R.id.tv_Select1);
        ImageView iv_Select1 = popUpView.findViewById(R.id.iv_Select1);
        tv_Select1.setVisibility(View.GONE);
        iv_Select1.setVisibility(View.VISIBLE);
        // The position in this list equals the saved index, 0 to 19; a saved value outside that
        // range makes lst.get throw.
        ArrayList<InstrumentEntity> lst = new ArrayList<>();
        lst.add(new InstrumentEntity( 0, "Piano"));
        lst.add(new InstrumentEntity( 1, "PianoHQ"));
        lst.add(new InstrumentEntity( 2, "Guitar"));
        lst.add(new InstrumentEntity( 3, "Flute"));
        lst.add(new InstrumentEntity( 4, "Violin"));
        lst.add(new InstrumentEntity( 5, "Organ"));
        lst.add(new InstrumentEntity( 6, "Sax"));
        lst.add(new InstrumentEntity( 7, "Panpipe"));
        lst.add(new InstrumentEntity( 8, "Accordion"));
        lst.add(new InstrumentEntity( 9, "Bass"));
        lst.add(new InstrumentEntity( 10, "Bell"));
        lst.add(new InstrumentEntity( 11, "Brass"));
        lst.add(new InstrumentEntity( 12, "Cello"));
        lst.add(new InstrumentEntity( 13, "Drum"));
        lst.add(new InstrumentEntity( 14, "Handdrum"));
        lst.add(new InstrumentEntity( 15, "Harmonica"));
        lst.add(new InstrumentEntity( 16, "Harp"));
        lst.add(new InstrumentEntity( 17, "Macaras"));
        lst.add(new InstrumentEntity( 18, "Trumpet"));
        lst.add(new InstrumentEntity( 19, "Vibraphone"));

        // Slot 1 reads DATA_INDEX_INSTRUMENT and defaults to 0, which is Piano.
        int instrumentIndex = ConstSaveData.GetDataTypeNumberByName(globalFindSongActivity, ConstSaveData.DATA_INDEX_INSTRUMENT, 0);
        InstrumentEntity ins = lst.get(instrumentIndex);
        // The drawable name is "nc_" plus the lower-cased instrument name: index 2 gives nc_guitar
        // and index 1 gives nc_pianohq.
        String nameImg = "nc_" + ins.getNameInstrument().toLowerCase().trim();
        // getIdentifier returns 0 when no drawable has that name.
        int resID = globalFindSongActivity.getResources().getIdentifier(nameImg , "drawable", globalFindSongActivity.getPackageName());
        iv_Select1.setImageResource(resID);
    }

    /**
     * Same lookup for slot 2, with its own copy of the instrument table.
     */
    public static void updateUISelectInstrument2() {
        View popUpView = globalFindSongActivity.popUpView;
        TextView   tv_Select2 = popUpView.findViewById(R.id.tv_Select2);
        ImageView iv_Select2 = popUpView.findViewById(R.id.iv_Select2);
        tv_Select2.setVisibility(View.GONE);
        iv_Select2.setVisibility(View.VISIBLE);
        ArrayList<InstrumentEntity> lst = new ArrayList<>();
        lst.add(new InstrumentEntity( 0, "Piano"));
        lst.add(new InstrumentEntity( 1, "PianoHQ"));
        lst.add(new InstrumentEntity( 2, "Guitar"));
        lst.add(new InstrumentEntity( 3, "Flute"));
        lst.add(new InstrumentEntity( 4, "Violin"));
        lst.add(new InstrumentEntity( 5, "Organ"));
        lst.add(new InstrumentEntity( 6, "Sax"));
        lst.add(new InstrumentEntity( 7, "Panpipe"));
        lst.add(new InstrumentEntity( 8, "Accordion"));
        lst.add(new InstrumentEntity( 9, "Bass"));
        lst.add(new InstrumentEntity( 10, "Bell"));
        lst.add(new InstrumentEntity( 11, "Brass"));
        lst.add(new InstrumentEntity( 12, "Cello"));
        lst.add(new InstrumentEntity( 13, "Drum"));
        lst.add(new InstrumentEntity( 14, "Handdrum"));
        lst.add(new InstrumentEntity( 15, "Harmonica"));
        lst.add(new InstrumentEntity( 16, "Harp"));
        lst.add(new InstrumentEntity( 17, "Macaras"));
        lst.add(new InstrumentEntity( 18, "Trumpet"));
        lst.add(new InstrumentEntity( 19, "Vibraphone"));

        // Slot 2 is keyed on DATA_INDEX_INSTRUMENT_MULTI1, the same key that the Play button and
        // showPanelChoose2Instruments test against -1.
        int instrumentIndex = ConstSaveData.GetDataTypeNumberByName(globalFindSongActivity, ConstSaveData.DATA_INDEX_INSTRUMENT_MULTI1, 0);
        InstrumentEntity ins = lst.get(instrumentIndex);
        String nameImg = "nc_" + ins.getNameInstrument().toLowerCase().trim();
        int resID = globalFindSongActivity.getResources().getIdentifier(nameImg , "drawable", globalFindSongActivity.getPackageName());
        iv_Select2.setImageResource(resID);
    }



    public void doOpenSheetMusicNew(FileUri file) {
        byte[] data = file.getData(this);

        // Same MIDI check as the other open methods, but with no title parsing: only the name goes
        // along, as MidiTitleID.
        if (data != null && data.length > 6 && MidiFile.hasMidiHeader(data)) {
            Intent intent = new Intent(Intent.ACTION_VIEW, file.getUri(),
                    this, SheetMusicGameActivity.class);
            intent.putExtra("MidiTitleID", file.toString());
            startActivity(intent);
        }
        else {
            ChonLoaiNhacActivity.showErrorDialog(
                    "Error: Unable to open song: " + file.toString(), this);
        }
    }

    public void doOpenTilesCircleNew(FileUri file) {
        byte[] data = file.getData(this);

        // Launches PlayTilesActivity after the same check and with the same extra as the
        // sheet-music opener.
        if (data != null && data.length > 6 && MidiFile.hasMidiHeader(data)) {
            Intent intent = new Intent(Intent.ACTION_VIEW, file.getUri(),
                    this, PlayTilesActivity.class);
            intent.putExtra("MidiTitleID", file.toString());
            startActivity(intent);
        }
        else {
            ChonLoaiNhacActivity.showErrorDialog(
                    "Error: Unable to open song: " + file.toString(), this);
        }
    }


    PopupWindow mpopup;
    /**
     * mpopup keeps its value after the panel is dismissed; the reward callbacks call dismiss on it
     * once more when a reward arrives, which closes the panel if it is still open.
     */
    private void showPanelXemVideo() {
        View popupView = getLayoutInflater().inflate(R.layout.item_panel_showvideo, null);

        mpopup = new PopupWindow(
                popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);

        mpopup.setAnimationStyle(android.R.style.Animation_Dialog);
        mpopup.showAtLocation(popupView, Gravity.CENTER, 0, 0);

        ImageView ivClose = popupView.findViewById(R.id.iv_Close);
        ivClose.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                mpopup.dismiss();
            }
        });


        ImageView ivXemVideo = popupView.findViewById(R.id.btnVideoAds);
        ivXemVideo.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                // Asks the provider that onCreate loaded; if its ad is not ready the tap does
                // nothing and the panel stays open.
                if(INDEX_ADS == 1) {
                    showVideoFAN();
                } else { //admob
                    showVideoAdmob();
                }
            }
        });

        Button btnClose = popupView.findViewById(R.id.btnClose);
        btnClose.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                mpopup.dismiss();
            }
        });

    }

    /**
     * Serves the tiles option, both from the choice panel and from the reward callbacks. It parses
     * other and title from the name the same way doOpenMultiInstrument does, then launches
     * PianoGameActivity.
     */
    public void doOpenFileNew(FileUri file) {
        byte[] data = file.getData(this);
        if (data != null && data.length > 6 && MidiFile.hasMidiHeader(data)) {
            String title = "";
            String other ="";
            String[] str = file.toString().split("\\:");
            if(str.length > 0) {
                other = str[0].trim();
            }

            if(str.length > 1) {
                title = str[1].trim();
            } else {
                if(str.length > 0) {
                    title = str[0].trim();
                }
            }
            ConstantGame.TITLE_SONG = title;
            ConstantGame.OTHER_SONG = other;

            Intent intent = new Intent(Intent.ACTION_VIEW, file.getUri(),
                    this, PianoGameActivity.class);
            // FLAG_ACTIVITY_CLEAR_TOP: if a PianoGameActivity is already in the task, the
            // activities above it are cleared, so repeated opens do not stack game screens.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("MidiTitleID", file.toString());
            startActivity(intent);
        }
        else {
            ChonLoaiNhacActivity.showErrorDialog(
                    "Error: Unable to open song: " + file.toString(), this);
        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // filterText is assigned in loadDataListViewSongs, and this check covers any call that
        // comes before that. The query is lower-cased with the default locale, so typing "Love"
        // filters with "love", and it is handed to the adapter's filter, which runs
        // asynchronously.
        if(filterText != null) {
            String text = filterText.getText().toString().toLowerCase(Locale.getDefault());
            adapter.getFilter().filter(text);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {
    }


    @Override
    public void afterTextChanged(Editable s) {
    }
}
