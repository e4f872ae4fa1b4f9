package com.zalveren.pianosymbol;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zalveren.pianosymbol.gametiles.PlayTilesActivity;
import com.zalveren.pianosymbol.sheetmusic.gameobject.SheetMusicGameActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Drives program A's song screens as a user does. Test classes using it run on a tall screen
 * (qualifiers h2400dp), so that every row of a list is laid out.
 */
public final class SongScreens {

    public static final String ASSETS = "file:///android_asset/";
    /** The choose-mode panel's options and the game screen each one starts. */
    public static final int[] MODES = {R.id.ll_Sheet_Music, R.id.ll_Tiles, R.id.ll_Tiles_Circle};
    public static final Class<?>[] GAMES = {SheetMusicGameActivity.class, PianoGameActivity.class, PlayTilesActivity.class};

    private SongScreens() {
    }

    /** The launcher, started with the storage permission granted. */
    public static ChooseSongGameActivity startLauncher() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
        ChooseSongGameActivity launcher = Robolectric.buildActivity(ChooseSongGameActivity.class).setup().get();
        settle();
        return launcher;
    }

    /** Selects a tab and returns the screen it shows. */
    public static Activity openTab(TabActivity host, int index) {
        host.getTabHost().setCurrentTab(index);
        settle();
        return host.getLocalActivityManager().getCurrentActivity();
    }

    /** Types into the screen's filter box and waits until the list shows the result. */
    public static void type(Activity screen, String text) {
        ((EditText) screen.findViewById(R.id.name_filter)).setText(text);
        settle();
    }

    /** The texts shown under the view, in order. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE) {
            return texts;
        }
        if (view instanceof TextView && !(view instanceof EditText) && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    /** The panel (popup window) opened last, if it still shows; else null. */
    public static View panel() {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        return popup != null && popup.isShowing() ? popup.getContentView() : null;
    }

    public static void setOnline(boolean online) {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(online ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    /** Checks that the game screen started last was the given one, with the song's Uri and shown name. */
    public static void assertStarted(Class<?> game, String uri, String title) {
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(game.getName(), started.getComponent().getClassName());
        assertEquals(uri, started.getDataString());
        assertEquals(title, started.getStringExtra("MidiTitleID"));
    }

    /** Lets the filter threads and the main looper finish their work, and lays the windows out. */
    public static void settle() {
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            if (looper != Looper.getMainLooper()) {
                shadowOf(looper).idle();
            }
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }
}
