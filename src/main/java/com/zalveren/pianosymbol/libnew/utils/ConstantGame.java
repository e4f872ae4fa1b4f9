package com.zalveren.pianosymbol.libnew.utils;

import com.zalveren.pianosymbol.PianoGameActivity;
import com.zalveren.pianosymbol.gamemultiinstrument.PianoGameMultiActivity;
import com.zalveren.pianosymbol.gametiles.GameOverActivity;

/**
 * Game state shared between the screens through static fields.
 */
public class ConstantGame {

    public enum DanhMucLoaiDan {
        NORMAL, DANDON, DANDOI
    }

    public enum DanhMucChoosePlaying {
        DM_SHEETMUSIC, DM_TILES, DM_TILES_CIRCLE, PLAYINGTILES
    }

    public enum DanhMucChoose2Instrument {
        DM_SELECT1, DM_SELECT2
    }

    /** Extra pulses added to the end of a tiles song, so scrolling runs on past the last note. */
    public static final int SPACE_TOTAL_SONG_GAME = 1000;

    public static String TITLE_SONG = "";
    public static String OTHER_SONG = "";

    /** 0: the song was chosen in ChonLoaiNhacActivity, 1: in FindSongActivity. */
    public static int TYPE_VIDEO_CHON_LOAI_NHAC_OR_FIND_ALL = 0;
    /** 1 when InstrumentsGameActivity is opened from the Tiles game, 2 from the two-instrument game. */
    public static int TYPE_INSTRUMENT_FROM_PIANO_GAME = 0;

    public static int SCORE_GAME = 0;
    public static int STAR_SONG = 0;
    /** Endless mode: the tiles song has looped at least once. */
    public static boolean IS_CHEDO_VOTAN = false;
    public static int COUNT_LOOP_CHEDO_VOTAN = -1;
    /** Continues left by rewarded video in a tiles round. */
    public static int NUMBER_WATCH_VIDEO = 3;
    /** Pulse the tiles round resumes from after a continue. */
    public static double CURRENT_TIME_CONTINEW = 0;

    public static DanhMucLoaiDan TypeSelectDanhMucLoaiDan = DanhMucLoaiDan.NORMAL;
    public static DanhMucChoosePlaying TypeSelectDanhMucChoosePlaying = DanhMucChoosePlaying.DM_TILES;
    public static DanhMucChoose2Instrument TypeSelectDanhMucChoose2Instrument = DanhMucChoose2Instrument.DM_SELECT1;

    public static PianoGameActivity instancePianoActivity;
    public static PianoGameMultiActivity instancePianoMultiActivity;
    public static GameOverActivity instanceGameOverActivity;
}
