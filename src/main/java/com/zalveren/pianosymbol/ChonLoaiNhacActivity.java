/*
 * Hosts a tabbed song browser and sends a picked song into one of several game activities. Each of
 * the eight tabs runs its own activity; openFile takes a chosen song and shows either an offline
 * notice or a chooser for Sheet Music, Tiles or Tiles Circle. When ads are not removed and the
 * song's display string contains ": hot", the chosen mode and song are saved in static
 * ConstantGame fields and currentFileUri, and a rewarded-video offer is shown. The reward callback
 * reads those saved values back to open the right game. INDEX_ADS, read from remote config,
 * decides whether Facebook Audience Network or AdMob loads and shows the video, and the static
 * globalActivity lets static helpers and other classes reach the live instance.
 */
package com.zalveren.pianosymbol;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TabHost;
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
import com.zalveren.pianosymbol.activityloainhac.AnimeSongActivity;
import com.zalveren.pianosymbol.activityloainhac.NhacNuocNgoaiSongActivity;
import com.zalveren.pianosymbol.activityloainhac.NhacVietSongActivity;
import com.zalveren.pianosymbol.activityloainhac.NoelSongActivity;
import com.zalveren.pianosymbol.activityloainhac.PhimSongActivity;
import com.zalveren.pianosymbol.activityloainhac.Top100SongActivity;
import com.zalveren.pianosymbol.activityloainhac.TrangChuSongActivity;
import com.zalveren.pianosymbol.activityloainhac.VideoGameSongActivity;
import com.zalveren.pianosymbol.adapter.InstrumentEntity;
import com.zalveren.pianosymbol.gamemultiinstrument.PianoGameMultiActivity;
import com.zalveren.pianosymbol.gamemultiinstrument.SelectInstrumentsMultiActivity;
import com.zalveren.pianosymbol.gametiles.PlayTilesActivity;
import com.zalveren.pianosymbol.libnew.utils.ConstantGame;
import com.zalveren.pianosymbol.sheetmusic.gameobject.SheetMusicGameActivity;
import com.zalveren.pianosymbol.util.AdsManager;
import com.zalveren.pianosymbol.util.ConstSaveData;
import com.zalveren.pianosymbol.util.Utils;
import com.pribelor.FileUri;
import com.pribelor.MidiFile;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Because it is a TabActivity, each tab's content is a separate activity. The class also acts as
 * the AdMob rewarded-video listener, so every AdMob ad event arrives in the callbacks below.
 */
public class ChonLoaiNhacActivity extends TabActivity implements RewardedVideoAdListener {

    /**
     * Set at the start of onCreate, so it points at the most recently created instance. The static
     * instrument helpers and the anonymous listeners go through it rather than through an
     * outer-instance reference.
     */
    public static ChonLoaiNhacActivity globalActivity;
    private final String TAG = "PIANO";
    /**
     * Song waiting for a rewarded video when the offer came from this activity. The reward
     * callbacks open it when the video source flag is 0.
     */
    public FileUri currentFileUri;
    TabHost tabHost;
    /**
     * Rewarded-video offer panel. Both reward callbacks dismiss it, but only if it has been
     * created.
     */
    PopupWindow mpopup;
    private RewardedVideoAd mRewardedVideoAd;
    /**
     * Facebook Audience Network rewarded ad. After each completed video it is destroyed and
     * replaced by a fresh instance from loadVideoFAN.
     */
    private com.facebook.ads.RewardedVideoAd rewardedVideoAd;

    /**
     * Chooses the ad network: 1 means Facebook Audience Network and any other value means AdMob.
     * It starts at 2 and falls back to 2 when the remote value cannot be parsed.
     */
    private int INDEX_ADS = 2;
    /**
     * Root view of the two-instrument panel. The static updateUISelectInstrument1 and
     * updateUISelectInstrument2 look their views up inside it, so it must be inflated first.
     */
    public View popUpView;

    /**
     * The remaining popup fields hold the instrument-pair panel, the play-mode chooser and the
     * offline notice. Each is kept so that its own close handlers can dismiss it.
     */
    PopupWindow mpopupChoose2Instruments;
    PopupWindow mpopupChoosePlay;


    PopupWindow mpopupDownload;

    /**
     * Request code used to match the permission answer in onRequestPermissionsResult.
     */
    private static final int MY_PERMISSIONS_REQUEST_READ_MEDIA = 111;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Assigned before any other setup, so every listener and helper created later already sees
        // this instance.
        globalActivity = this;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_tabhost_song);

        // Only a Vietnamese device locale keeps Vietnamese. Every other language switches the app
        // to English.
        Locale locale = getResources().getConfiguration().locale;
        String language = locale.getLanguage();
        if (language.equals("vi")) {
            Utils.changeLanguage(getApplicationContext(), "vi");
        } else {
            Utils.changeLanguage(getApplicationContext(), "en");
        }

        // Below API 23 the permission is granted at install time, so the runtime check is skipped
        // and setup continues straight away.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(ChonLoaiNhacActivity.this, android.Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(ChonLoaiNhacActivity.this, new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE},
                        MY_PERMISSIONS_REQUEST_READ_MEDIA);
                // The tabs and the rewarded video are set up once the request is answered.
                return;
            }
        }

        // Must run before the ad-network branch below, because it is what sets INDEX_ADS from
        // remote config.
        loadDataExternal();

        // The SDK is initialised before the rewarded-video instance is fetched and its listener
        // set, and that instance must exist before loadRewardedVideoAd uses it.
        MobileAds.initialize(this, "ca-app-pub-0000000000000000~0000000000");
        mRewardedVideoAd = MobileAds.getRewardedVideoAdInstance(this);
        mRewardedVideoAd.setRewardedVideoAdListener(this);

        // Only the selected network loads an ad. showPanelXemVideo tests the same INDEX_ADS value,
        // so it shows from the network that was loaded.
        if (INDEX_ADS == 1) {
            loadVideoFAN();
        } else {
            loadRewardedVideoAd();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only this request code triggers setup. An answer carrying any other code leaves the tabs
        // and the ads untouched.
        if (requestCode == MY_PERMISSIONS_REQUEST_READ_MEDIA) {
            // The songs listed here are assets, so whatever the answer the tabs are built and the
            // rewarded video is set up, as onCreate does when the permission is already granted.
            loadDataExternal();
            MobileAds.initialize(this, "ca-app-pub-0000000000000000~0000000000");
            mRewardedVideoAd = MobileAds.getRewardedVideoAdInstance(this);
            mRewardedVideoAd.setRewardedVideoAdListener(this);
            if (INDEX_ADS == 1) {
                loadVideoFAN();
            } else {
                loadRewardedVideoAd();
            }
        }
    }

    /**
     * Reads the ad-network choice first, then builds the eight category tabs, styles their
     * indicators and keeps the selected tab highlighted through a change listener.
     */
    private void loadDataExternal() {
        try {
            // A remote value that is not an integer throws NumberFormatException. The catch then
            // restores 2, so AdMob is used.
            INDEX_ADS = Integer.parseInt(FirebaseRemoteConfig.getInstance().getString(ConstSaveData.CONFIG_MANAGER_ADS));
        } catch (Exception e) {
            INDEX_ADS = 2;
            e.printStackTrace();
        }

        // The bitmap is decoded once and wrapped in a new BitmapDrawable for each indicator.
        Bitmap icon = BitmapFactory.decodeResource(getResources(), R.drawable.allfilesicon);
        tabHost = getTabHost();

        // Tabs are added in a fixed order, and that order sets their positions for
        // setCurrentTabFromIndex: Home is 0, Top100 is 1, Anime is 2, and so on up to NhacNoel at
        // 7.
        tabHost.addTab(tabHost.newTabSpec("Home").setIndicator(getResources().getString(R.string.home), new BitmapDrawable(icon))
                .setContent(new Intent(this, TrangChuSongActivity.class)));
        tabHost.addTab(tabHost.newTabSpec("Top100").setIndicator(getResources().getString(R.string.top100), new BitmapDrawable(icon))
                .setContent(new Intent(this, Top100SongActivity.class)));
        tabHost.addTab(tabHost.newTabSpec("Anime").setIndicator(getResources().getString(R.string.anime), new BitmapDrawable(icon))
                .setContent(new Intent(this, AnimeSongActivity.class)));
        tabHost.addTab(tabHost.newTabSpec("VideoGame").setIndicator(getResources().getString(R.string.videogame), new BitmapDrawable(icon))
                .setContent(new Intent(this, VideoGameSongActivity.class)));
        tabHost.addTab(tabHost.newTabSpec("Phim").setIndicator(getResources().getString(R.string.phim), new BitmapDrawable(icon))
                .setContent(new Intent(this, PhimSongActivity.class)));
        tabHost.addTab(tabHost.newTabSpec("NhacNuocNgoai").setIndicator(getResources().getString(R.string.nhacnuocngoai), new BitmapDrawable(icon))
                .setContent(new Intent(this, NhacNuocNgoaiSongActivity.class)));
        tabHost.addTab(tabHost.newTabSpec("NhacViet").setIndicator(getResources().getString(R.string.nhacviet), new BitmapDrawable(icon))
                .setContent(new Intent(this, NhacVietSongActivity.class)));
        tabHost.addTab(tabHost.newTabSpec("NhacNoel").setIndicator(getResources().getString(R.string.nhacnoel), new BitmapDrawable(icon))
                .setContent(new Intent(this, NoelSongActivity.class)));

        tabHost.getTabWidget().setPadding(10, 10, 10, 0);
        tabHost.setBackgroundColor(Color.parseColor("#4C335A"));

        // Starts on Home. Its highlight is applied after the styling loop, because that loop gives
        // every tab the plain background.
        tabHost.setCurrentTab(0);

        // For each tab: plain background, a height fixed at 65 pixels whatever the screen density,
        // and white, normal-weight, 14sp text that is not forced to capitals.
        int MAX_TAB = tabHost.getTabWidget().getChildCount();
        for (int i = 0; i < MAX_TAB; i++) {
            tabHost.getTabWidget().getChildAt(i).setBackgroundResource(R.drawable.bg_button_app);
            LinearLayout newLL = (LinearLayout) tabHost.getTabWidget().getChildTabViewAt(i);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, 65);
            newLL.setLayoutParams(params);

            // android.R.id.title is the label view inside the default tab indicator. The cast and
            // the lookup depend on the indicator being that default layout.
            TextView tv = tabHost.getTabWidget().getChildAt(i).findViewById(android.R.id.title);
            tv.setTextColor(Color.parseColor("#ffffff"));
            tv.setAllCaps(false);
            tv.setTypeface(null, Typeface.NORMAL);
            tv.setTextSize(14);
        }
        // Highlights the first tab so that it matches the setCurrentTab(0) call above.
        tabHost.getTabWidget().getChildAt(0).setBackgroundResource(R.drawable.gradient_spinner);

        // On each tab change every indicator is reset to the plain background, and then only the
        // current one gets the highlight. Exactly one tab is highlighted at a time.
        tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(String tabId) {
                for (int i = 0; i < tabHost.getTabWidget().getChildCount(); i++) {
                    tabHost.getTabWidget().getChildAt(i).setBackgroundResource(R.drawable.bg_button_app);
                }
                tabHost.getTabWidget().getChildAt(tabHost.getCurrentTab()).setBackgroundResource(R.drawable.gradient_spinner);
            }
        });
    }

    /**
     * Entry point for a picked song. Offline, it only shows the download notice and opens nothing.
     * Online, it refreshes AdMob ads through a new AdsManager and then offers the three play modes
     * for that song.
     */
    public void openFile(FileUri f) {
        if (!Utils.isNetworkAvailable(getApplicationContext())) {
            showPanelDownloadSong();
        } else {
            AdsManager adsManager = new AdsManager();
            adsManager.reloadAdsAdmob();

            showPanelChoosePlaying(f);
        }
    }

    /**
     * Opens the song in sheet-music mode. The bytes are checked first, and the activity receives
     * the song URI as intent data and the display string as "MidiTitleID".
     */
    public void doOpenSheetMusic(FileUri f) {
        byte[] data = f.getData(this);
        // Rejects null data, data of six bytes or fewer, and data without a MIDI header.
        // Short-circuit order keeps a null array from reaching the length test and keeps a tiny
        // array from reaching hasMidiHeader. For example, a 4-byte file shows the error dialog.
        if (data == null || data.length <= 6 || !MidiFile.hasMidiHeader(data)) {
            showErrorDialog("Error: Unable to open song: " + f.toString(), this);
        } else {
            Uri uri = f.getUri();
            Intent intent = new Intent(Intent.ACTION_VIEW, uri, this, SheetMusicGameActivity.class);
            intent.putExtra("MidiTitleID", f.toString());
            startActivity(intent);
        }
    }

    /**
     * Same byte check as doOpenSheetMusic, but it starts PlayTilesActivity for the circle tiles
     * mode.
     */
    public void doOpenTilesCircle(FileUri f) {
        byte[] data = f.getData(this);
        if (data == null || data.length <= 6 || !MidiFile.hasMidiHeader(data)) {
            showErrorDialog("Error: Unable to open song: " + f.toString(), this);
        } else {
            Uri uri = f.getUri();
            Intent intent = new Intent(Intent.ACTION_VIEW, uri, this, PlayTilesActivity.class);
            intent.putExtra("MidiTitleID", f.toString());
            startActivity(intent);
        }
    }

    /**
     * Used after two instruments are chosen. Along with the byte check, it splits the display
     * string into category and title for the shared static fields.
     */
    public void doOpenMultiInstrument(FileUri f) {
        byte[] data = f.getData(this);
        if (data == null || data.length <= 6 || !MidiFile.hasMidiHeader(data)) {
            showErrorDialog("Error: Unable to open song: " + f.toString(), this);
        } else {
            String nameSong = "";
            String typeSong = "";
            String namesonginarray = f.toString();
            // Splits on a literal colon. "Anime: Song" gives type "Anime" and name "Song". With no
            // colon, "Song" becomes both type and name. "A: B: C" gives type "A" and name "B", and
            // the rest is dropped.
            String[] check = namesonginarray.split("\\:");
            if (check.length > 0) {
                typeSong = check[0].trim();
            }
            if (check.length > 1) {
                nameSong = check[1].trim();
            } else {
                if (check.length > 0) {
                    nameSong = check[0].trim();
                }
            }

            // Both values are written to shared static state before the game activity is started.
            ConstantGame.TITLE_SONG = nameSong;
            ConstantGame.OTHER_SONG = typeSong;

            Uri uri = f.getUri();
            Intent intent = new Intent(Intent.ACTION_VIEW, uri, this, PianoGameMultiActivity.class);
            intent.putExtra("MidiTitleID", f.toString());
            startActivity(intent);
        }
    }


    /**
     * Builds a full-screen, focusable chooser popup with three mode buttons. Each button records
     * its mode, closes the chooser, and then either opens the song or shows the rewarded-video
     * offer.
     */
    private void showPanelChoosePlaying(final FileUri f) {
        View viewGroup = getLayoutInflater().inflate(R.layout.item_panel_choose_playing, null);
        mpopupChoosePlay = new PopupWindow(viewGroup, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        mpopupChoosePlay.setAnimationStyle(android.R.style.Animation_Dialog);
        mpopupChoosePlay.showAtLocation(viewGroup, Gravity.CENTER, 0, 0);

        ImageView iv_Close = viewGroup.findViewById(R.id.iv_Close);
        iv_Close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mpopupChoosePlay.dismiss();
            }
        });

        LinearLayout ll_Sheet_Music = viewGroup.findViewById(R.id.ll_Sheet_Music);
        ll_Sheet_Music.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The mode is recorded before anything else, because if a video is shown, the
                // reward callback later reads this value to decide which game to open.
                ConstantGame.TypeSelectDanhMucChoosePlaying = ConstantGame.DanhMucChoosePlaying.DM_SHEETMUSIC;

                mpopupChoosePlay.dismiss();

                // The remove-ads flag defaults to 0, so a value never saved counts as ads not
                // removed.
                int isHide = ConstSaveData.GetDataTypeNumberByName(getApplicationContext(), ConstSaveData.DATA_REMOVE_ADS, 0);
                if (isHide == 0) {

                    // Only songs whose display string contains ": hot" are gated behind a video.
                    // Every other song opens straight away.
                    if (f.toString().contains(": hot")) {

                        // Saves the song and sets the source flag to 0. The reward callbacks then
                        // use this activity's currentFileUri rather than the one held by
                        // FindSongActivity.
                        currentFileUri = f;

                        ConstantGame.TYPE_VIDEO_CHON_LOAI_NHAC_OR_FIND_ALL = 0;

                        showPanelXemVideo();
                    } else {
                        globalActivity.doOpenSheetMusic(f);
                    }
                } else {
                    globalActivity.doOpenSheetMusic(f);
                }
            }
        });

        LinearLayout ll_Tiles = viewGroup.findViewById(R.id.ll_Tiles);
        ll_Tiles.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                ConstantGame.TypeSelectDanhMucChoosePlaying = ConstantGame.DanhMucChoosePlaying.DM_TILES;

                mpopupChoosePlay.dismiss();

                int isHide = ConstSaveData.GetDataTypeNumberByName(getApplicationContext(), ConstSaveData.DATA_REMOVE_ADS, 0);
                if (isHide == 0) {

                    if (f.toString().contains(": hot")) {

                        currentFileUri = f;

                        ConstantGame.TYPE_VIDEO_CHON_LOAI_NHAC_OR_FIND_ALL = 0;

                        showPanelXemVideo();
                    } else {
                        // Plain Tiles mode goes through doOpenFile, which starts
                        // PianoGameActivity.
                        globalActivity.doOpenFile(f);
                    }
                } else {
                    globalActivity.doOpenFile(f);
                }
            }
        });

        LinearLayout ll_Tiles_Circle = viewGroup.findViewById(R.id.ll_Tiles_Circle);
        ll_Tiles_Circle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                ConstantGame.TypeSelectDanhMucChoosePlaying = ConstantGame.DanhMucChoosePlaying.DM_TILES_CIRCLE;

                mpopupChoosePlay.dismiss();

                int isHide = ConstSaveData.GetDataTypeNumberByName(getApplicationContext(), ConstSaveData.DATA_REMOVE_ADS, 0);
                if (isHide == 0) {

                    if (f.toString().contains(": hot")) {

                        currentFileUri = f;

                        ConstantGame.TYPE_VIDEO_CHON_LOAI_NHAC_OR_FIND_ALL = 0;

                        showPanelXemVideo();
                    } else {
                        globalActivity.doOpenTilesCircle(f);
                    }
                } else {
                    globalActivity.doOpenTilesCircle(f);
                }
            }
        });
    }

    /**
     * Switches to the tab at the given position and redraws the highlight the same way the change
     * listener does. The index must be between 0 and 7, the positions of the tabs built in
     * loadDataExternal.
     */
    public void setCurrentTabFromIndex(int index) {
        tabHost.setCurrentTab(index);

        int MAX_TAB = tabHost.getTabWidget().getChildCount();
        for (int i = 0; i < MAX_TAB; i++) {
            tabHost.getTabWidget().getChildAt(i).setBackgroundResource(R.drawable.bg_button_app);
        }
        tabHost.getTabWidget().getChildAt(tabHost.getCurrentTab()).setBackgroundResource(R.drawable.gradient_spinner);
    }

    /**
     * Shown when there is no network. The close icon and the close button both just dismiss the
     * panel.
     */
    private void showPanelDownloadSong() {
        View viewGroup = getLayoutInflater().inflate(R.layout.item_panel_download_song, null);
        mpopupDownload = new PopupWindow(viewGroup, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        mpopupDownload.setAnimationStyle(android.R.style.Animation_Dialog);
        mpopupDownload.showAtLocation(viewGroup, Gravity.CENTER, 0, 0);

        ImageView iv_Close = viewGroup.findViewById(R.id.iv_Close);
        iv_Close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mpopupDownload.dismiss();
            }
        });

        Button btnClose = viewGroup.findViewById(R.id.btnClose);
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mpopupDownload.dismiss();
            }
        });
    }

    /**
     * Builds the video offer panel in mpopup, so that the reward callbacks can dismiss it once the
     * video pays out.
     */
    private void showPanelXemVideo() {
        View viewGroup = getLayoutInflater().inflate(R.layout.item_panel_showvideo, null);
        mpopup = new PopupWindow(viewGroup, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        mpopup.setAnimationStyle(android.R.style.Animation_Dialog);
        mpopup.showAtLocation(viewGroup, Gravity.CENTER, 0, 0);

        ImageView iv_Close = viewGroup.findViewById(R.id.iv_Close);
        iv_Close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mpopup.dismiss();
            }
        });

        ImageView btnVideoAds = viewGroup.findViewById(R.id.btnVideoAds);
        btnVideoAds.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // If no ad is loaded yet, both show methods do nothing and the panel stays open
                // for another try.
                if (INDEX_ADS == 1) {
                    showVideoFAN();
                } else {
                    showVideoAdmob();
                }
            }
        });

        Button btnClose = viewGroup.findViewById(R.id.btnClose);
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mpopup.dismiss();
            }
        });
    }

    // Hien Panel Choose 2 Instruments
    public void showPanelChoose2Instruments(final FileUri f) {
        // Stored in the field before the update helpers run, because they read their views from
        // popUpView.
        popUpView = getLayoutInflater().inflate(R.layout.item_panel_select_instrument_multi, null);
        mpopupChoose2Instruments = new PopupWindow(popUpView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        mpopupChoose2Instruments.setAnimationStyle(android.R.style.Animation_Dialog);
        mpopupChoose2Instruments.showAtLocation(popUpView, Gravity.CENTER, 0, 0);

        // Slot 1 is always drawn, from the saved DATA_INDEX_INSTRUMENT value. Slot 2 is drawn only
        // when a DATA_INDEX_INSTRUMENT_MULTI1 value has been saved, meaning it differs from the -1
        // default.
        updateUISelectInstrument1();
        int idxInstrumentMulti2 = ConstSaveData.GetDataTypeNumberByName(globalActivity, ConstSaveData.DATA_INDEX_INSTRUMENT_MULTI1, -1);
        if (idxInstrumentMulti2 != -1) {
            updateUISelectInstrument2();
        }

        ImageView iv_Close = popUpView.findViewById(R.id.iv_Close);
        iv_Close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mpopupChoose2Instruments.dismiss();
            }
        });

        LinearLayout ll_Select1 = popUpView.findViewById(R.id.ll_Select1);
        ll_Select1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Records which slot is being picked before opening
                // SelectInstrumentsMultiActivity.
                ConstantGame.TypeSelectDanhMucChoose2Instrument = ConstantGame.DanhMucChoose2Instrument.DM_SELECT1;
                Intent intent = new Intent(globalActivity, SelectInstrumentsMultiActivity.class);
                startActivity(intent);
            }
        });

        LinearLayout ll_Select2 = popUpView.findViewById(R.id.ll_Select2);
        ll_Select2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                ConstantGame.TypeSelectDanhMucChoose2Instrument = ConstantGame.DanhMucChoose2Instrument.DM_SELECT2;
                Intent intent = new Intent(globalActivity, SelectInstrumentsMultiActivity.class);
                startActivity(intent);
            }
        });

        Button btn_Play = popUpView.findViewById(R.id.btn_Play);
        btn_Play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Play is refused with a toast while no second instrument is saved. The panel
                // stays open so that one can be chosen.
                int idxInstrumentMulti1 = ConstSaveData.GetDataTypeNumberByName(globalActivity, ConstSaveData.DATA_INDEX_INSTRUMENT_MULTI1, -1);
                if (idxInstrumentMulti1 == -1) {
                    Toast.makeText(globalActivity, getString(R.string.info_choose_nhac_cu_2), Toast.LENGTH_LONG).show();
                } else {
                    mpopupChoose2Instruments.dismiss();

                    globalActivity.doOpenMultiInstrument(f);
                }
            }
        });
    }

    /**
     * Needs showPanelChoose2Instruments to have inflated globalActivity.popUpView. It hides the
     * placeholder text and shows the saved instrument's image instead.
     */
    public static void updateUISelectInstrument1() {

        TextView tv_Select1 = globalActivity.popUpView.findViewById(R.id.tv_Select1);
        ImageView iv_Select1 = globalActivity.popUpView.findViewById(R.id.iv_Select1);

        tv_Select1.setVisibility(View.GONE);
        iv_Select1.setVisibility(View.VISIBLE);

        // Twenty entries whose list position equals their id, so the saved index is used directly
        // as a list position and must be between 0 and 19.
        ArrayList<InstrumentEntity> instrumentList = new ArrayList<>();
        instrumentList.add(new InstrumentEntity(0, "Piano"));
        instrumentList.add(new InstrumentEntity(1, "PianoHQ"));
        instrumentList.add(new InstrumentEntity(2, "Guitar"));
        instrumentList.add(new InstrumentEntity(3, "Flute"));
        instrumentList.add(new InstrumentEntity(4, "Violin"));
        instrumentList.add(new InstrumentEntity(5, "Organ"));
        instrumentList.add(new InstrumentEntity(6, "Sax"));
        instrumentList.add(new InstrumentEntity(7, "Panpipe"));
        instrumentList.add(new InstrumentEntity(8, "Accordion"));
        instrumentList.add(new InstrumentEntity(9, "Bass"));
        instrumentList.add(new InstrumentEntity(10, "Bell"));
        instrumentList.add(new InstrumentEntity(11, "Brass"));
        instrumentList.add(new InstrumentEntity(12, "Cello"));
        instrumentList.add(new InstrumentEntity(13, "Drum"));
        instrumentList.add(new InstrumentEntity(14, "Handdrum"));
        instrumentList.add(new InstrumentEntity(15, "Harmonica"));
        instrumentList.add(new InstrumentEntity(16, "Harp"));
        instrumentList.add(new InstrumentEntity(17, "Macaras"));
        instrumentList.add(new InstrumentEntity(18, "Trumpet"));
        instrumentList.add(new InstrumentEntity(19, "Vibraphone"));

        // Builds the drawable name from the instrument name. A saved index of 2 selects "Guitar",
        // which gives "nc_guitar". With nothing saved, the default 0 gives "nc_piano".
        String nameImg = "nc_" + instrumentList.get(ConstSaveData.GetDataTypeNumberByName(globalActivity, ConstSaveData.DATA_INDEX_INSTRUMENT, 0)).getNameInstrument().toLowerCase().trim();

        Resources res = globalActivity.getResources();
        iv_Select1.setImageResource(res.getIdentifier(nameImg, "drawable", globalActivity.getPackageName()));
    }

    /**
     * Same steps as updateUISelectInstrument1, but for slot 2, using the
     * DATA_INDEX_INSTRUMENT_MULTI1 value.
     */
    public static void updateUISelectInstrument2() {

        TextView tv_Select2 = globalActivity.popUpView.findViewById(R.id.tv_Select2);
        ImageView iv_Select2 = globalActivity.popUpView.findViewById(R.id.iv_Select2);

        tv_Select2.setVisibility(View.GONE);
        iv_Select2.setVisibility(View.VISIBLE);

        ArrayList<InstrumentEntity> instrumentList = new ArrayList<>();
        instrumentList.add(new InstrumentEntity(0, "Piano"));
        instrumentList.add(new InstrumentEntity(1, "PianoHQ"));
        instrumentList.add(new InstrumentEntity(2, "Guitar"));
        instrumentList.add(new InstrumentEntity(3, "Flute"));
        instrumentList.add(new InstrumentEntity(4, "Violin"));
        instrumentList.add(new InstrumentEntity(5, "Organ"));
        instrumentList.add(new InstrumentEntity(6, "Sax"));
        instrumentList.add(new InstrumentEntity(7, "Panpipe"));
        instrumentList.add(new InstrumentEntity(8, "Accordion"));
        instrumentList.add(new InstrumentEntity(9, "Bass"));
        instrumentList.add(new InstrumentEntity(10, "Bell"));
        instrumentList.add(new InstrumentEntity(11, "Brass"));
        instrumentList.add(new InstrumentEntity(12, "Cello"));
        instrumentList.add(new InstrumentEntity(13, "Drum"));
        instrumentList.add(new InstrumentEntity(14, "Handdrum"));
        instrumentList.add(new InstrumentEntity(15, "Harmonica"));
        instrumentList.add(new InstrumentEntity(16, "Harp"));
        instrumentList.add(new InstrumentEntity(17, "Macaras"));
        instrumentList.add(new InstrumentEntity(18, "Trumpet"));
        instrumentList.add(new InstrumentEntity(19, "Vibraphone"));

        // For example, a saved value of 15 selects "Harmonica", which gives "nc_harmonica". When
        // nothing is saved, the default here is 0, not -1.
        String nameImg = "nc_" + instrumentList.get(ConstSaveData.GetDataTypeNumberByName(globalActivity, ConstSaveData.DATA_INDEX_INSTRUMENT_MULTI1, 0)).getNameInstrument().toLowerCase().trim();

        Resources res = globalActivity.getResources();
        iv_Select2.setImageResource(res.getIdentifier(nameImg, "drawable", globalActivity.getPackageName()));
    }

    // Load Video FB
    private void loadVideoFAN() {

        rewardedVideoAd = new com.facebook.ads.RewardedVideoAd(this, getString(R.string.id_video_fan));
        com.facebook.ads.RewardedVideoAdListener rewardedVideoAdListener = new com.facebook.ads.RewardedVideoAdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                // Rewarded video ad failed to load
                Log.e(TAG, "Rewarded video ad failed to load: " + adError.getErrorMessage());
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Rewarded video ad is loaded and ready to be displayed
                Log.d(TAG, "Rewarded video ad is loaded and ready to be displayed!");
            }

            @Override
            public void onAdClicked(Ad ad) {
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
                // Rewarded video played to completion: open the pending song
                Log.d(TAG, "Rewarded video completed!");

                try {
                    if (mpopup != null) {
                        mpopup.dismiss();
                    }

                    // The used ad is destroyed, and the call below replaces the field with a new
                    // instance before the song is opened.
                    rewardedVideoAd.destroy();
                    loadVideoFAN();

                    // Chooses the game from the saved mode and where the song was saved. A source
                    // flag of 1 takes FindSongActivity's stored song, 0 takes this activity's
                    // song, and any other value opens nothing. This handler has no PLAYINGTILES
                    // branch.
                    if (ConstantGame.TypeSelectDanhMucChoosePlaying == ConstantGame.DanhMucChoosePlaying.DM_TILES) {

                        if (ConstantGame.TYPE_VIDEO_CHON_LOAI_NHAC_OR_FIND_ALL == 1) {

                            if (FindSongActivity.globalFindSongActivity.currentFileUri != null) {
                                doOpenFile(FindSongActivity.globalFindSongActivity.currentFileUri);
                            }
                        } else if (ConstantGame.TYPE_VIDEO_CHON_LOAI_NHAC_OR_FIND_ALL == 0) {
                            if (currentFileUri != null) {
                                doOpenFile(currentFileUri);
                            }
                        }

                    } else if (ConstantGame.TypeSelectDanhMucChoosePlaying == ConstantGame.DanhMucChoosePlaying.DM_SHEETMUSIC) {

                        if (ConstantGame.TYPE_VIDEO_CHON_LOAI_NHAC_OR_FIND_ALL == 1) {

                            if (FindSongActivity.globalFindSongActivity.currentFileUri != null) {
                                doOpenSheetMusic(FindSongActivity.globalFindSongActivity.currentFileUri);
                            }
                        } else if (ConstantGame.TYPE_VIDEO_CHON_LOAI_NHAC_OR_FIND_ALL == 0) {
                            if (currentFileUri != null) {
                                doOpenSheetMusic(currentFileUri);
                            }
                        }

                    } else if (ConstantGame.TypeSelectDanhMucChoosePlaying == ConstantGame.DanhMucChoosePlaying.DM_TILES_CIRCLE) {

                        if (ConstantGame.TYPE_VIDEO_CHON_LOAI_NHAC_OR_FIND_ALL == 1) {

                            if (FindSongActivity.globalFindSongActivity.currentFileUri != null) {
                                doOpenTilesCircle(FindSongActivity.globalFindSongActivity.currentFileUri);
                            }
                        } else if (ConstantGame.TYPE_VIDEO_CHON_LOAI_NHAC_OR_FIND_ALL == 0) {
                            if (currentFileUri != null) {
                                doOpenTilesCircle(currentFileUri);
                            }
                        }
                    }
                } catch (Exception e) {
                    // Any exception while dismissing, reloading or opening is printed and
                    // swallowed, so the ad callback returns normally and no game starts.
                    e.printStackTrace();
                }
            }

            @Override
            public void onRewardedVideoClosed() {
                // The rewarded video ad was closed
                Log.d(TAG, "Rewarded video ad closed!");
            }
        };

        rewardedVideoAd.setAdListener(rewardedVideoAdListener);
        rewardedVideoAd.loadAd();
    }

    private void showVideoFAN() {
        // Shows only a loaded ad that has not been invalidated. Otherwise the tap has no effect.
        if (rewardedVideoAd != null && rewardedVideoAd.isAdLoaded() && !rewardedVideoAd.isAdInvalidated()) {
            rewardedVideoAd.show();
        }
    }

    private void showVideoAdmob() {
        // Shows the AdMob video only when it has finished loading. Otherwise nothing happens.
        if (mRewardedVideoAd != null && mRewardedVideoAd.isLoaded()) {
            mRewardedVideoAd.show();
        }
    }

    /**
     * AdMob reward handler. It closes the offer, starts loading the next video, and opens the
     * pending song by the same mode and source rules as the Facebook completion handler. In
     * PLAYINGTILES mode it only sets a flag, which onRewardedVideoAdClosed acts on.
     */
    @Override
    public void onRewarded(RewardItem rewardItem) {

        try {
            if (mpopup != null) {
                mpopup.dismiss();
            }

            // The next ad starts loading before the game opens, so a new video is ready for the
            // next offer.
            loadRewardedVideoAd();

            if (ConstantGame.TypeSelectDanhMucChoosePlaying == ConstantGame.DanhMucChoosePlaying.DM_TILES) {

                if (ConstantGame.TYPE_VIDEO_CHON_LOAI_NHAC_OR_FIND_ALL == 1) {

                    if (FindSongActivity.globalFindSongActivity.currentFileUri != null) {
                        doOpenFile(FindSongActivity.globalFindSongActivity.currentFileUri);
                    }
                } else if (ConstantGame.TYPE_VIDEO_CHON_LOAI_NHAC_OR_FIND_ALL == 0) {
                    if (currentFileUri != null) {
                        doOpenFile(currentFileUri);
                    }
                }

            } else if (ConstantGame.TypeSelectDanhMucChoosePlaying == ConstantGame.DanhMucChoosePlaying.DM_SHEETMUSIC) {

                if (ConstantGame.TYPE_VIDEO_CHON_LOAI_NHAC_OR_FIND_ALL == 1) {

                    if (FindSongActivity.globalFindSongActivity.currentFileUri != null) {
                        doOpenSheetMusic(FindSongActivity.globalFindSongActivity.currentFileUri);
                    }
                } else if (ConstantGame.TYPE_VIDEO_CHON_LOAI_NHAC_OR_FIND_ALL == 0) {
                    if (currentFileUri != null) {
                        doOpenSheetMusic(currentFileUri);
                    }
                }

            } else if (ConstantGame.TypeSelectDanhMucChoosePlaying == ConstantGame.DanhMucChoosePlaying.DM_TILES_CIRCLE) {

                if (ConstantGame.TYPE_VIDEO_CHON_LOAI_NHAC_OR_FIND_ALL == 1) {

                    if (FindSongActivity.globalFindSongActivity.currentFileUri != null) {
                        doOpenTilesCircle(FindSongActivity.globalFindSongActivity.currentFileUri);
                    }
                } else if (ConstantGame.TYPE_VIDEO_CHON_LOAI_NHAC_OR_FIND_ALL == 0) {
                    if (currentFileUri != null) {
                        doOpenTilesCircle(currentFileUri);
                    }
                }

            } else if (ConstantGame.TypeSelectDanhMucChoosePlaying == ConstantGame.DanhMucChoosePlaying.PLAYINGTILES) {

                // Marks the reward as earned without resuming yet. Resuming waits until the ad is
                // closed.
                PlayTilesActivity.globalPlayTilesActivity.isCompleteVideo = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRewardedVideoAdLeftApplication() {

    }

    @Override
    public void onRewardedVideoAdClosed() {

        // Runs on every close, whether or not the reward was earned, so a skipped video still
        // leads to a fresh ad.
        loadRewardedVideoAd();

        if (ConstantGame.TypeSelectDanhMucChoosePlaying == ConstantGame.DanhMucChoosePlaying.PLAYINGTILES) {

            // The flag is true only if onRewarded ran before the close. It is cleared after
            // resuming, so a later close without a reward does not resume the game again.
            if (PlayTilesActivity.globalPlayTilesActivity.isCompleteVideo) {
                PlayTilesActivity.globalPlayTilesActivity.rewardVideoContinueNew();
                PlayTilesActivity.globalPlayTilesActivity.isCompleteVideo = false;
            }

        }
    }

    @Override
    public void onRewardedVideoStarted() {
    }

    @Override
    public void onRewardedVideoAdLoaded() {
    }

    @Override
    public void onRewardedVideoAdOpened() {
    }

    @Override
    public void onRewardedVideoCompleted() {
    }

    /**
     * Relies on mRewardedVideoAd having been assigned in onCreate or onRequestPermissionsResult.
     * The ad unit comes from a string resource.
     */
    private void loadRewardedVideoAd() {
        mRewardedVideoAd.loadAd(this.getString(R.string.id_video_admob),
                new AdRequest.Builder().build());
    }

    @Override
    public void onRewardedVideoAdFailedToLoad(int errorCode) {
    }

    /**
     * Opens plain Tiles mode. It runs the same byte check and the same category/title split as
     * doOpenMultiInstrument, then starts PianoGameActivity.
     */
    public void doOpenFile(FileUri f) {
        byte[] data = f.getData(this);
        if (data == null || data.length <= 6 || !MidiFile.hasMidiHeader(data)) {
            showErrorDialog("Error: Unable to open song: " + f.toString(), this);
        } else {

            String nameSong = "";
            String typeSong = "";
            String namesonginarray = f.toString();
            String[] check = namesonginarray.split("\\:");
            if (check.length > 0) {
                typeSong = check[0].trim();
            }
            if (check.length > 1) {
                nameSong = check[1].trim();
            } else {
                if (check.length > 0) {
                    nameSong = check[0].trim();
                }
            }

            ConstantGame.TITLE_SONG = nameSong;
            ConstantGame.OTHER_SONG = typeSong;

            Uri uri = f.getUri();
            Intent intent = new Intent(Intent.ACTION_VIEW, uri, this, PianoGameActivity.class);
            // With CLEAR_TOP, an existing PianoGameActivity in the task has the activities above
            // it removed and receives this intent, instead of a second copy stacking on top.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("MidiTitleID", f.toString());
            startActivity(intent);
        }
    }

    /**
     * Display the given error message in an alert dialog.
     */
    public static void showErrorDialog(final String message, Activity context) {
        // Static, so any Activity can show it. The dialog cannot be cancelled, so only OK closes
        // it. The empty handler is enough, because the dialog dismisses itself when a button is
        // pressed.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(message);
        builder.setCancelable(false);
        builder.setPositiveButton(
                "OK",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }
}
