/*
 * Hosts the song-selection screen as four tabs plus shortcut buttons, and routes a chosen MIDI
 * song into one of three game activities. On Android M and later it first asks for storage and
 * audio permission. loadDataExternal sets the static globalActivity and builds everything; it runs
 * at once when storage access is already held, or from the permission callback once access is
 * granted. The static openFile shows either an offline panel or a chooser popup, and each chooser
 * option calls an open method that refuses bad data and otherwise starts a game with the song's
 * Uri and display string. Song title parts and game mode also travel through ConstantGame static
 * fields.
 */
package com.zalveren.pianosymbol;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.TabActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TabHost;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.zalveren.pianosymbol.gametiles.PlayTilesActivity;
import com.zalveren.pianosymbol.libnew.utils.ConstantGame;
import com.zalveren.pianosymbol.service.NotificationReceiver;
import com.zalveren.pianosymbol.sheetmusic.gameobject.SheetMusicGameActivity;
import com.zalveren.pianosymbol.util.AdsManager;
import com.zalveren.pianosymbol.util.AudioManager;
import com.zalveren.pianosymbol.util.ConstSaveData;
import com.zalveren.pianosymbol.util.Utils;
import com.zalveren.pianosymbol.util.ViewDialogs;
import com.pribelor.FileBrowserActivity;
import com.pribelor.FileUri;
import com.pribelor.MidiFile;
import com.pribelor.RecentSongsActivity;

import java.util.Calendar;

public class ChooseSongGameActivity extends TabActivity{

    private static final int MY_PERMISSIONS_REQUEST_READ_MEDIA = 111;

    /**
     * The shared application Tracker, assigned in loadDataExternal; it is null before then.
     */
    Tracker sTracker;
    /**
     * Set only after the data load runs, which happens pre-M or once the read permission is
     * granted, and cleared when this screen is destroyed. openFile dereferences it without a
     * check; its callers are this screen's tabs.
     */
    static ChooseSongGameActivity globalActivity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_tabhost_choose_song);

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int hasReadExternalPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
            if (hasReadExternalPermission != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO}, MY_PERMISSIONS_REQUEST_READ_MEDIA );
                // Nothing is built until the permission result arrives; if it is denied, the
                // screen keeps only its bare layout.
                return;
            }
            else{
                globalActivity = this;
                loadDataExternal();
            }
        }else{
            globalActivity = this;
            loadDataExternal();
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cleared only while it still points at this instance, so a newer screen that has already
        // taken the slot is not wiped.
        if (globalActivity == this) {
            globalActivity = null;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_READ_MEDIA:
                // Only the first result, READ_EXTERNAL_STORAGE, decides; the RECORD_AUDIO answer
                // is not checked. An empty array, as from a cancelled request, loads nothing.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Permission was granted, yay!
                    globalActivity = this;
                    loadDataExternal();
                }
                break;
            default:
                break;
        }

    }

    private void loadDataExternal(){
        // The cast requires the application class to be AnalyticsApplication. A Login event is
        // sent every time the data load runs, so once per creation of this screen with permission
        // held.
        sTracker = ((AnalyticsApplication) this.getApplication()).getDefaultTracker();
        sTracker.enableExceptionReporting(true);
        sTracker.enableAdvertisingIdCollection(true);
        sTracker.enableAutoActivityTracking(true);
        sTracker.send(new HitBuilders.EventBuilder().setCategory("Action").setAction("Login").build());

        // tạo quảng cáo
        AdsManager adMangager = new  AdsManager();
        try{
            // Ad setup failures are only logged, so the tabs below still get built.
            adMangager.createAds(this);
        }catch (Exception e){
            e.printStackTrace();
        }

        // Schedule the daily notification only once
        int isCheckNot = ConstSaveData.GetDataTypeNumberByName(this,ConstSaveData.CHECK_NOTIFICATION,0);
        if(isCheckNot==0){
            // Set the alarm to start at 8:30 p.m.
            Calendar calendar = Calendar.getInstance();
            // Only hour and minute are set, so seconds and milliseconds keep the current time's
            // values. Example: at 09:00 the time 20:30 today is still ahead, so the first trigger
            // stays today.
            calendar.set(Calendar.HOUR_OF_DAY, 20);
            calendar.set(Calendar.MINUTE, 30);
            // After 8:30 p.m. the first alarm is tomorrow's, so that it does not fire at once.
            if (calendar.getTimeInMillis() < System.currentTimeMillis()) {
                calendar.add(Calendar.DAY_OF_YEAR, 1);
            }

            // setRepeating() lets you specify a precise custom interval--in this case, 1 day= alarm after every 24 hours.
            Intent intent = new Intent(getBaseContext(), NotificationReceiver.class);
            // Request code 0 with FLAG_UPDATE_CURRENT yields the same PendingIntent for this
            // receiver each time, so a repeated call would replace the alarm rather than add a
            // second one.
            PendingIntent pIntent = PendingIntent.getBroadcast(getBaseContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            AlarmManager alarm = (AlarmManager) getBaseContext().getSystemService(Context.ALARM_SERVICE);
            if(alarm!=null){
                // RTC_WAKEUP fires on wall-clock time and wakes the device; INTERVAL_DAY repeats
                // every 24 hours after the first trigger.
                alarm.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pIntent);
            }
            // Saved even when the AlarmManager service is missing, so scheduling is not retried.
            ConstSaveData.SaveDataTypeNumberByName(this,ConstSaveData.CHECK_NOTIFICATION,1);
        }

        Bitmap allFilesIcon = BitmapFactory.decodeResource(getResources(), R.drawable.allfilesicon);
        Bitmap noteIcon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_note1);
        Bitmap browseFilesIcon = BitmapFactory.decodeResource(getResources(), R.drawable.browsefilesicon);

        final TabHost tabHost=getTabHost();
        // Tab indices follow insertion order: 0 All, 1 Recent, 2 Browse, 3 SinglePiano. The change
        // listener below relies on index 3.
        tabHost.addTab(tabHost.newTabSpec("All").setIndicator(getResources().getString(R.string.home),new BitmapDrawable(allFilesIcon)).setContent(new Intent(this,ChonLoaiNhacActivity.class)));
        tabHost.addTab(tabHost.newTabSpec("Recent").setIndicator(getResources().getString(R.string.choose_recent),new BitmapDrawable(noteIcon)).setContent(new Intent(this,RecentSongsActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)));
        tabHost.addTab(tabHost.newTabSpec("Browse").setIndicator(getResources().getString(R.string.choose_browse),new BitmapDrawable(browseFilesIcon)).setContent(new Intent(this,FileBrowserActivity.class)));
        tabHost.addTab(tabHost.newTabSpec("SinglePiano").setIndicator(getResources().getString(R.string.choi_tu_do),new BitmapDrawable(noteIcon)).setContent(new Intent(this,LoadingActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)));

        tabHost.setCurrentTab(0);

        // Paints every tab with the unselected color and white titles; tab 0 then gets the
        // selected color, since setCurrentTab(0) ran before any listener existed.
        for(int i=0; i<tabHost.getTabWidget().getChildCount();i++)
        {
            tabHost.getTabWidget().getChildAt(i).setBackgroundColor(Color.parseColor("#222E50")); // unselected
            TextView tv = (TextView) tabHost.getTabWidget().getChildAt(i).findViewById(android.R.id.title); //Title
            tv.setTextColor(Color.parseColor("#ffffff"));
        }

        tabHost.getTabWidget().getChildAt(0).setBackgroundColor(Color.parseColor("#222F40")); // selected

        tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener()
        {
            @Override
            public void onTabChanged(String tabId)
            {
                for(int i=0; i<tabHost.getTabWidget().getChildCount();i++)
                {
                    tabHost.getTabWidget().getChildAt(i).setBackgroundColor(Color.parseColor("#222E50")); // unselected
                }

                // Only backgrounds are reset here; the title colors set earlier are kept.
                tabHost.getTabWidget().getChildAt(tabHost.getCurrentTab()).setBackgroundColor(Color.parseColor("#222F40")); // selected
                // The SinglePiano tab never stays selected. It snaps back to tab 0 and opens
                // DanDonActivity directly, with TypeSelectDanhMucLoaiDan set to DANDON and
                // instancePianoActivity cleared. setCurrentTab(0) re-enters this listener with tab
                // 0, which only recolors the tabs.
                if(tabHost.getCurrentTab()==3){
                    tabHost.setCurrentTab(0);
                    ConstantGame.TypeSelectDanhMucLoaiDan = ConstantGame.DanhMucLoaiDan.DANDON;
                    ConstantGame.instancePianoActivity = null;
                    Intent intent = new Intent(getApplicationContext(),DanDonActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }
            }
        });

        LinearLayout ll_btn_Find = (LinearLayout) findViewById(R.id.ll_btn_Find);
        ll_btn_Find.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                AudioManager.playSoundClick(getApplicationContext());
                Intent intent = new Intent(getApplicationContext(),FindSongActivity.class);
                startActivity(intent);
            }
        });

        LinearLayout ll_btn_Shop = (LinearLayout) findViewById(R.id.ll_btn_Shop);
        ll_btn_Shop.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
				AudioManager.playSoundClick(getApplicationContext());
				Intent intent = new Intent(getApplicationContext(),ShopGameActivity.class);
				startActivity(intent);
            }
        });

        LinearLayout ll_btn_Instrument = (LinearLayout) findViewById(R.id.ll_btn_Instrument);
        ll_btn_Instrument.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                AudioManager.playSoundClick(getApplicationContext());
                // The static is written before startActivity, so it already holds 0 when
                // InstrumentsGameActivity is created.
                ConstantGame.TYPE_INSTRUMENT_FROM_PIANO_GAME = 0;
                Intent intent = new Intent(getApplicationContext(),InstrumentsGameActivity.class);
                startActivity(intent);
            }
        });

        // Like the alarm, the promo dialog appears on the first data load only; its flag is saved
        // right after it is shown.
        int isShowQC = ConstSaveData.GetDataTypeNumberByName(this,ConstSaveData.CHECK_SHOW_QUANGCAO_GAME,0);
        if(isShowQC==0){
            ViewDialogs.showDialogQuangCaoGame_PianoTiles(this);
            ConstSaveData.SaveDataTypeNumberByName(this, ConstSaveData.CHECK_SHOW_QUANGCAO_GAME, 1);
        }
    }



    private static final int RC_SIGN_IN = 9001;

    PopupWindow mpopupChoosePlay;
    PopupWindow mpopupDownload;
    /**
     * Each call inflates a fresh full-screen popup and overwrites mpopupChoosePlay. Every option
     * handler dismisses it before opening the song, so the game starts over a closed chooser.
     */
    private void showPanelChoosePlaying(final FileUri fileuri) {

        View popupView = getLayoutInflater().inflate(R.layout.item_panel_choose_playing, null);
        // It matches the parent in width and height. Because the popup is focusable, it takes
        // key input and the back key dismisses it.
        mpopupChoosePlay  = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT,true);

        mpopupChoosePlay.setAnimationStyle(android.R.style.Animation_Dialog);

        mpopupChoosePlay.showAtLocation(popupView, Gravity.CENTER, 0, 0);

        ImageView iv_Close = (ImageView) popupView.findViewById(R.id.iv_Close);
        iv_Close.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                mpopupChoosePlay.dismiss();
            }
        });

        LinearLayout ll_Sheet_Music = (LinearLayout) popupView.findViewById(R.id.ll_Sheet_Music);
        ll_Sheet_Music.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                mpopupChoosePlay.dismiss();
                doOpenSheetMusic(fileuri);
            }
        });

        // The Tiles option opens PianoGameActivity through doOpenFile, while Tiles Circle goes to
        // PlayTilesActivity.
        LinearLayout ll_Tiles = (LinearLayout) popupView.findViewById(R.id.ll_Tiles);
        ll_Tiles.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                mpopupChoosePlay.dismiss();
                doOpenFile(fileuri);
            }
        });
        LinearLayout ll_Tiles_Circle = (LinearLayout) popupView.findViewById(R.id.ll_Tiles_Circle);
        ll_Tiles_Circle.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                mpopupChoosePlay.dismiss();
                doOpenTilesCircle(fileuri);
            }
        });

    }

    /**
     * Data that is null, shorter than 7 bytes or failing MidiFile.hasMidiHeader is refused with a
     * blocking dialog before any activity starts. Otherwise SheetMusicGameActivity receives the
     * song Uri as intent data and its display string under MidiTitleID; doOpenTilesCircle follows
     * the same steps for PlayTilesActivity.
     */
    public void doOpenSheetMusic(FileUri fileuri) {

        byte[] data = fileuri.getData(this);
        if (data == null || data.length <= 6 || !MidiFile.hasMidiHeader(data)) {
            showErrorDialog("Error: Unable to open song: " + fileuri.toString(),this);
            return;
        }

        Intent intent = new Intent(Intent.ACTION_VIEW,
                fileuri.getUri(), this, SheetMusicGameActivity.class);
        intent.putExtra("MidiTitleID", fileuri.toString());
        this.startActivity(intent);
    }
    public void doOpenTilesCircle(FileUri fileuri) {

        byte[] data = fileuri.getData(this);
        if (data == null || data.length <= 6 || !MidiFile.hasMidiHeader(data)) {
            showErrorDialog("Error: Unable to open song: " + fileuri.toString(),this);
            return;
        }

        Intent intent = new Intent(Intent.ACTION_VIEW,
                fileuri.getUri(), this, PlayTilesActivity.class);
        intent.putExtra("MidiTitleID", fileuri.toString());
        this.startActivity(intent);
    }

    /**
     * Static so tab activities can call it without a reference to this screen. When
     * Utils.isNetworkAvailable reports false, the offline panel is shown and the song is not
     * opened; otherwise the Admob ads are reloaded through a new AdsManager before the chooser
     * appears.
     */
    public static void openFile(final FileUri fileuri) {
        if(!Utils.isNetworkAvailable(globalActivity)){
            globalActivity.showPanelDownloadSong();
        }else{
            AdsManager mAdsManager = new AdsManager();
            mAdsManager.reloadAdsAdmob();

            globalActivity.showPanelChoosePlaying(fileuri);
        }
    }

    /**
     * Both the close icon and the close button only dismiss this panel; it offers no retry.
     */
    private void showPanelDownloadSong() {

        View popupView = getLayoutInflater().inflate(R.layout.item_panel_download_song, null);
        mpopupDownload  = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT,true);

        mpopupDownload.setAnimationStyle(android.R.style.Animation_Dialog);


        mpopupDownload.showAtLocation(popupView, Gravity.CENTER, 0, 0);

        ImageView iv_Close = (ImageView) popupView.findViewById(R.id.iv_Close);
        iv_Close.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                mpopupDownload.dismiss();
            }
        });

        Button btnClose = (Button) popupView.findViewById(R.id.btnClose);
        btnClose.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                mpopupDownload.dismiss();
            }
        });

    }


    /** Open the file for game. */
    public void doOpenFile(FileUri fileuri) {
        byte[] data = fileuri.getData(this);
        if (data == null || data.length <= 6 || !MidiFile.hasMidiHeader(data)) {
            showErrorDialog("Error: Unable to open song: " + fileuri.toString(),this);
            return;
        }

        // The display string is split on colons. For example, 'Artist: Tune' gives OTHER_SONG
        // 'Artist' and TITLE_SONG 'Tune'; with no colon, both get the whole trimmed string, and
        // parts after a second colon are dropped. A string made only of colons splits to an empty
        // array, leaving both empty.
        String[] pieces_sp = fileuri.toString().split("\\:");
        String OTHER_SONG="";
        String TITLE_SONG="";
        if(pieces_sp.length>0) OTHER_SONG = pieces_sp[0].trim();
        if(pieces_sp.length>1) TITLE_SONG = pieces_sp[1].trim();
        else {
            if(pieces_sp.length>0) TITLE_SONG = pieces_sp[0].trim();
        }
        // These statics are set before startActivity, so they already hold this song's parts when
        // the game activity is created.
        ConstantGame.TITLE_SONG = TITLE_SONG;
        ConstantGame.OTHER_SONG = OTHER_SONG;

        Intent intent = new Intent(Intent.ACTION_VIEW,
                fileuri.getUri(), this, PianoGameActivity.class);
        // If a PianoGameActivity is already in the task, CLEAR_TOP removes the activities above
        // it.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("MidiTitleID", fileuri.toString());
        this.startActivity(intent);
    }


    /**
     * Not cancelable, so back or an outside touch will not close it; the empty OK handler relies
     * on the dialog closing itself when a button is pressed. It is static so other screens can
     * show it with their own Activity.
     */
    public static void showErrorDialog(final String message, Activity activity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage(message);
        builder.setCancelable(false);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id)
            {
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

}
