/*
 * Turns the song held by pianoManager into falling square tiles in four middle columns and scores
 * touches on them. Once the view is measured with a piano manager set, onMeasure builds the column
 * borders, groups the song notes through getListMidiNote and turns each group into a FullTouchNote
 * through initListNoteTouchs; listNoteTouchs is a sliding window over those groups. Tile
 * rectangles are stored relative to pulse zero, and drawNote, getNoteTouchIsTouch and the
 * bottom-edge check in drawGame all shift them down by currentPulseTime times pixelsPerPulse,
 * which the tick runnable advances. onTouch marks hit tiles, drops finished groups from the window
 * head and appends the next one. When the window empties near the song end, the tick restarts the
 * song faster; drawing needs both setPianoManager and setPlayTilesActivity and runs only between
 * attach and detach.
 */
package com.zalveren.pianosymbol.gametiles;

import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.media.audiofx.Visualizer;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Transformation;
import android.widget.AdapterView;

import com.zalveren.pianosymbol.R;
import com.zalveren.pianosymbol.gametiles.entitytiles.BorderNoteEntity;
import com.zalveren.pianosymbol.gametiles.entitytiles.FullTouchNote;
import com.zalveren.pianosymbol.gametiles.entitytiles.NoteFall;
import com.zalveren.pianosymbol.gametiles.entitytiles.NoteTouchEntity;
import com.zalveren.pianosymbol.gametiles.entitytiles.PointEntity;
import com.zalveren.pianosymbol.libnew.utils.ConstantGame;
import com.zalveren.pianosymbol.util.Utils;
import com.pribelor.FileUri;
import com.pribelor.MidiNote;
import com.pribelor.MidiTrack;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Falling-tile game view. Four columns of tiles built from the song scroll down as the song
 * position advances. Touching the tiles of the first unfinished group scores; a miss or a tile
 * reaching the bottom leads to the game over dialog. A background executor times the ticks that
 * advance the position; the ticks, like drawing and touch handling, run on the main thread.
 */
public class PianoRollViewTiles extends View implements View.OnTouchListener, ValueAnimator.AnimatorUpdateListener {

    /**
     * Measured size, set in onMeasure; width places the four columns and height is the line a
     * tile's bottom must not reach.
     */
    public int width;
    public int height;
    private Bitmap mBitmap;
    private Paint mBitmapPaint;
    private Paint paint;
    private int keyOffset;
    private int numKeys;
    private int[][] keyPositions;
    /**
     * pianoManager from PianoManagerTiles
     */
    private PianoManagerTiles pianoManager;
    private Paint paintVisualizerBottom;
    private Paint paintVisualizerTop;
    private Rect clip;
    /**
     * Number of waveform bars drawn across the clip in drawGame; initVisuallizer sets 150 and
     * setDensity clamps later values.
     */
    private float density = 0;
    /**
     * Pixels taken off each waveform bar's stroke width so neighbouring bars stay apart.
     */
    private int gap = 0;
    private int startMotionY;
    private float startMotionCenter;
    private float startMotionScale;
    private int firstMotionY;
    private float scale;
    private static float INITIAL_SCALE = 1f;
    private static float MAX_SCALE = 2f;
    private int mCenterColor;
    /**
     * Converts pulse distances into pixels. With 0.6, a tile whose note starts 1000 pulses after
     * the current position has its bottom 600 px above the top edge.
     */
    public float pixelsPerPulse;
    private Handler scrollTimer;
    private Handler touchTimer;
    private int numTouches = 0;
    private float pointx;
    private float pointy;
    private Paint middleLine;
    private int minRange = 0;
    private int maxRange = 0;
    private int progress = 0;
    private int layoutWidthRollView = 0;
    /**
     * Column cursor for the next tile, kept between calls of initListNoteTouchs, so a rebuilt song
     * does not have to start in the same column as before.
     */
    private int indexColumn = 1;
    /**
     * Top-left corner of the pause bitmap; isTouchPause tests touches against the same corner plus
     * the bitmap size.
     */
    private int leftPause = 25;
    private int topPause = 20;
    /**
     * Pixels subtracted from deltaY on every tick; raised by 0.5 each time the song restarts, so
     * later rounds scroll faster.
     */
    private float SPEED_GAME = 1.5f;
    public float SPEED_GAME_CLONE = 1.5f;
    /**
     * Note groups from getListMidiNote. It stays empty while no piano manager is set, and its
     * emptiness is what lets onMeasure rebuild tiles on every measure until a song is present.
     */
    private ArrayList<ArrayList<MidiNote>> listMidiNotes = new ArrayList<ArrayList<MidiNote>>();
    private boolean isAddListNoteTouchStep = false;
    private int numberNoteEnd = 0;
    /**
     * Bound to the main looper so each tick runs on the same thread as drawing and touch handling.
     */
    Handler mHandlerTick = new Handler(Looper.getMainLooper());
    /**
     * Posted to the main thread by the executor every 10 ms, so it shares the tile lists with
     * drawing and touches without races. It only moves the song position and never invalidates,
     * so tiles move on screen only because onDraw keeps requesting the next frame.
     */
    Runnable mTickRunnable = new Runnable() {
        @Override
        public void run() {
            if (!isFinish && pianoManager != null) {
                // deltaY decays toward a fixed speed: each tick computes (deltaY - speed) * 0.75,
                // which settles at -3 * speed. From 0 with speed 1.5 it goes -1.125, -1.97, -2.6,
                // and tends to -4.5.
                deltaY -= getSPEED_GAME();
                deltaY = deltaY * 7.5f / 10;
                // Read before the position moves, so the restart test below uses the window as it
                // stood at the start of the tick.
                FullTouchNote fullTouchNote = getFullNoteTouchNoCheck();

                // Below the song length the position advances by -deltaY / pixelsPerPulse; at the
                // settled -4.5 px and 0.6 that is 7.5 pulses per tick. At or past the end, the
                // length is stretched by SPACE_TOTAL_SONG_GAME on each tick instead, so the
                // position itself stops moving.
                if (pianoManager.getCurrentPulseTime() < pianoManager.getMidifile()
                        .getTotalPulses()) {
                    pianoManager.setCurrentPulseTime(
                            pianoManager.getCurrentPulseTime() - deltaY / pixelsPerPulse);
                } else {
                    pianoManager.getMidifile().setTotalPulses(
                            pianoManager.getMidifile().getTotalPulses()
                                    + ConstantGame.SPACE_TOTAL_SONG_GAME);
                }
                // Restarts only when every group in the window is finished and the position is
                // within two SPACE_TOTAL_SONG_GAME of the end. A star count of 0 jumps to 3, and
                // any other count goes up by one.
                if (fullTouchNote == null && pianoManager.getCurrentPulseTime() > pianoManager
                        .getMidifile().getTotalPulses() - ConstantGame.SPACE_TOTAL_SONG_GAME * 2) {
                    ConstantGame.IS_CHEDO_VOTAN = true;
                    if (ConstantGame.STAR_SONG == 0) {
                        ConstantGame.STAR_SONG = 3;
                    } else {
                        ConstantGame.STAR_SONG++;
                    }
                    setSPEED_GAME(getSPEED_GAME() + 0.5f);
                    // Rewinds to pulse zero and builds fresh FullTouchNote objects from the same
                    // listMidiNotes, so no tile carries a touched flag into the next round.
                    pianoManager.setCurrentPulseTime(0);

                    listNoteBanDau = initListNoteTouchs();
                    // The window takes at most SIZE_MAX_NOTE groups, fewer when the song has fewer.
                    countIndex = Math.min(SIZE_MAX_NOTE, listNoteBanDau.size());
                    listNoteTouchs = new ArrayList<FullTouchNote>(
                            listNoteBanDau.subList(0, countIndex));
                    // Called with the rebuild because drawNote hides any note that pianoPlaying
                    // reports as played, and the new round reuses the same MidiNote objects.
                    pianoManager.pianoPlaying.resetCorrectNote();
                }
            }
        }
    };
    /**
     * Replaced on each playGameNew and shut down on detach; its single thread only posts ticks to
     * mHandlerTick.
     */
    private ScheduledThreadPoolExecutor executor = null;
    /**
     * Handle of the repeating tick post, cancelled by pauseGameNew, playGameNew and
     * onDetachedFromWindow.
     */
    ScheduledFuture<?> scheduledFuture = null;
    /**
     * All note groups of the song, in play order
     */
    ArrayList<FullTouchNote> listNoteBanDau = new ArrayList<FullTouchNote>();
    /**
     * Maximum number of groups kept in listNoteTouchs at a time.
     */
    private int SIZE_MAX_NOTE = 9;
    /**
     * Index in listNoteBanDau of the next group to append when the head group finishes; it keeps
     * growing past the list end, and then nothing is appended.
     */
    private int countIndex;
    private int PADDING_WIDTH = 3;
    public Handler mHandlerVisualizerHight = new Handler();
    private Runnable mVisualizerHightTask = new Runnable() {
        @Override
        public void run() {
            drawIndicator(canvas, barNum, false);
        }
    };
    public Handler mHandlerVisualizerIdle = new Handler();
    private Runnable mVisualizerIdleTask = new Runnable() {
        @Override
        public void run() {
            drawIndicator(canvas, barNum, true);
        }
    };
    /**
     * Set by each hit in onTouch and cleared by mResetVisualizerTask two seconds after a finger
     * lifts; the waveform draws only while it is true and bytes is present.
     */
    public boolean isShowVisualizer = false;
    public int stepNum = 10;
    private int duration = 3000;
    private int barNum = 30;
    private int barColor = Color.BLACK;
    /**
     * Holds the canvas of the frame being drawn; drawGame assigns it before drawRollView, which is
     * why showTextEffectGame can draw onto it without taking a canvas parameter.
     */
    private Canvas canvas;
    /**
     * True until onAttachedToWindow and again after detach; while true the tick runnable and
     * drawGame do nothing.
     */
    boolean isFinish = true; // DetachedFromWindow
    private Drawable[] noteMusicTouch;
    private boolean isErrorNoteDown = false;
    float _spawnInterval = 0.3f;
    float mDeltaTime = 0f;
    /**
     * The window of groups currently drawn and hit-tested. The first unfinished group is always
     * its head, because onTouch removes a group from index 0 as soon as it is finished.
     */
    public ArrayList<FullTouchNote> listNoteTouchs = new ArrayList<FullTouchNote>();
    protected Visualizer visualizer;
    /**
     * Latest waveform capture from setPlayer's listener, read by drawGame.
     */
    protected byte[] bytes;
    // paint
    protected Paint paintVisualizer;
    protected int color = Color.BLUE;
    public Handler mHandlerHideTextCheDoVoTan = new Handler();
    /**
     * Posted from drawRollView on every frame while the flag is set; the first of these posts
     * clears the flag two seconds after the text first shows.
     */
    private Runnable mHideTextCheDoVoTanRunner = new Runnable() {
        @Override
        public void run() {
            ConstantGame.IS_CHEDO_VOTAN = false;
        }
    };
    public Handler mHandlerResetVisualizer = new Handler();
    public Runnable mResetVisualizerTask = new Runnable() {
        @Override
        public void run() {
            isShowVisualizer = false;
        }
    };
    /**
     * Music icons that fall after a hit; drawGame draws and moves them, and showEffectMusicFall
     * removes each one after a second.
     */
    private List<NoteFall> mListPointFall = new ArrayList<>();
    /**
     * Largest ripple radius in pixels; each Ripple scales its animated fraction by it.
     */
    int radiusMultiplicator = 150;
    /**
     * Touch points currently showing a ripple; the type of each point selects the white or the red
     * ripple set.
     */
    private List<PointEntity> mListPointTouch = new ArrayList<>();
    private List<Ripple> mRipples = new ArrayList<>();
    private List<Ripple> mRippleReds = new ArrayList<>();
    private boolean isShowEffectBubble = false;
    private float pointXBubble = -1f;
    private float pointYBubble = -1f;
    /**
     * Pixels the tiles move per tick, negative while the song advances; the tick runnable updates
     * it.
     */
    public float deltaY;
    private float dX;
    private float dY;
    /**
     * Set once the first time a tile reaches the bottom; nothing in this view clears it, so that
     * path schedules the game over dialog at most once per view.
     */
    public boolean isShowedGameOverDown = false;
    /**
     * Guards showGameOver against repeats while a finger stays down; cleared when a finger lifts.
     */
    public boolean isShowedGameOver = false;
    private Handler mHandlerGameOver = new Handler();
    /**
     * Runs one second after a miss so the rewind and the red effect show before the dialog.
     */
    private Runnable mGameOverRunner = new Runnable() {
        @Override
        public void run() {
            showDialogCountDownTimer();
        }
    };
    Runnable flingScroll = new Runnable() {
        @Override
        public void run() {
        }
    };
    /**
     * Bitmap note red
     */
    private Bitmap bitmapNote;
    /**
     * Bitmap note normal
     */
    private Bitmap bitmapNoteNormal;
    private Bitmap bitmapStar;
    private Bitmap bitmapPause;
    /**
     * Shared by all bitmap decodes in this view: full size and RGB_565, two bytes per pixel with
     * no alpha channel.
     */
    private BitmapFactory.Options options = new BitmapFactory.Options();
    private long lastMotionTime;
    long startTime;
    private Bitmap bitmapText1;
    private Bitmap bitmapText2;
    private Bitmap bitmapText3;
    private PlayTilesActivity playTilesActivity;
    /**
     * The four column rectangles from getListBorderNote, built in onMeasure from the width of that
     * moment.
     */
    ArrayList<BorderNoteEntity> listBorderNotes;

    /**
     * Instantiates a new piano roll view.
     */
    @SuppressWarnings("deprecation")
    public PianoRollViewTiles(Context context, AttributeSet attr) {
        super(context, attr);

        // Decode options are set before any bitmap below is decoded with them.
        options.inDither = false;
        options.inJustDecodeBounds = false;
        options.inSampleSize = 1;
        options.mCancel = false;
        options.inPreferredConfig = Bitmap.Config.RGB_565;

        mBitmapPaint = new Paint(Paint.DITHER_FLAG);
        paint = new Paint();
        paint.setAntiAlias(false);
        paint.setTextSize(9);

        paintVisualizerBottom = new Paint();
        paintVisualizerTop = new Paint();

        pixelsPerPulse = 0.6f;
        canvas = new Canvas();
        noteMusicTouch = new Drawable[1];
        noteMusicTouch[0] = getContext().getResources()
                .getDrawable(R.drawable.ic_not_touch);

        scrollTimer = new Handler();
        touchTimer = new Handler();

        this.setOnTouchListener(this);

        setDisplayedKeys(21, 108);

        // Starting column for the first tile; values above 4 wrap back to 1 in initListNoteTouchs.
        indexColumn = Utils.randomInt(1, 4);
        // init bitmap pause
        bitmapPause = BitmapFactory
                .decodeResource(getResources(), R.drawable.ic_pause_white,
                        options);

        // The star icon is scaled to a fixed 60 by 55 px, so its size does not follow the screen
        // density.
        bitmapStar = Bitmap.createScaledBitmap(BitmapFactory
                .decodeResource(getResources(), R.drawable.ic_star_play, options), 60,
                55, false);

        initEffectText(context);
        init();
        // Styled attributes override the field initial values, using their own defaults when an
        // attribute is absent; the TypedArray is recycled in finally even if a read throws.
        TypedArray a = context.obtainStyledAttributes(attr,
                R.styleable.EffectVisualizer, 0, 0);
        try {
            barNum = a.getInt(R.styleable.EffectVisualizer_barNum, 222);
            stepNum = a.getInt(R.styleable.EffectVisualizer_stepNum, 32);
            duration = a.getInt(R.styleable.EffectVisualizer_duration, 2000);
            barColor = a.getColor(R.styleable.EffectVisualizer_barColor,
                    Color.parseColor("#6B6978"));
        } finally {
            a.recycle();
        }
        // Run last in the constructor, so it sets density and gap after everything else is
        // initialised.
        this.initVisuallizer();
    }

    /**
     * Returns an empty list when no piano manager is set. Each group holds one note, or two when
     * two neighbouring notes of a track start together; the pair's second note is stored first.
     */
    private ArrayList<ArrayList<MidiNote>> getListMidiNote() {
        ArrayList<ArrayList<MidiNote>> returnList = new ArrayList<ArrayList<MidiNote>>();
        /**
         * delayTiles: minimum time between two notes
         */
        int delayTiles = 300;
        if (pianoManager != null) {

            for (MidiTrack track : pianoManager.getMidifile().getTracks()) {
                // getNumberTrackLike gives the number of the first track with notes. When that
                // number is 0, only tracks numbered 0 are read; otherwise every track is read.
                if (getNumberTrackLike() == 0 && track.trackNumber() != getNumberTrackLike()) {
                    continue;
                }

                // Spacing is tracked per track: the first note of a track is not compared with the
                // previous track. The groups of all tracks read are put in time order at the end.
                MidiNote previousNote = null;
                // Only two notes are paired. For three notes at pulse 0, the first two form a pair
                // and the third becomes a single group pushed to pulse 300 by the spacing rule.
                for (int index = 0; index < track.getNotes().size(); index++) {
                    MidiNote oneNote = track.getNotes().get(index);
                    ArrayList<MidiNote> listNoteTile = new ArrayList<MidiNote>();
                    // two notes starting together form one tile group
                    if (index + 1 < track.getNotes().size() &&
                            oneNote.getStartTime() == track.getNotes().get(index + 1).getStartTime()) {
                        index++;
                        MidiNote twoNote = track.getNotes().get(index);
                        if (previousNote != null) {
                            // The paired note is compared with the same previous note as its
                            // partner, so when both are pushed forward they land on the same start
                            // and stay together.
                            if (previousNote.getStartTime() + delayTiles > twoNote.getStartTime()) {
                                twoNote.setStartTime(previousNote.getStartTime() + delayTiles);
                            }
                        }
                        listNoteTile.add(twoNote);
                    }
                    if (previousNote != null) {
                        // Spacing cascades along a track: notes at 1000, 1100 and 1350 become
                        // 1000, 1300 and 1600, since each is compared with the already moved
                        // previous note.
                        if (previousNote.getStartTime() + delayTiles > oneNote.getStartTime()) {
                            oneNote.setStartTime(previousNote.getStartTime() + delayTiles);
                        }
                    }
                    listNoteTile.add(oneNote);
                    returnList.add(listNoteTile);
                    // remember the previous note for the next spacing check
                    previousNote = oneNote;
                }
            }
            // Orders groups from all tracks read by the start of their first note;
            // Collections.sort is stable, so equal starts keep their read order.
            Collections.sort(returnList,
                    (a, b) -> Integer.compare(a.get(0).getStartTime(), b.get(0).getStartTime()));
        }
        return returnList;
    }

    private ScheduledThreadPoolExecutor createSingleScheduledExecutor() {
        // One worker thread is enough because the only task besides the purge posts a tick to the
        // main thread.
        final ScheduledThreadPoolExecutor executor = new ScheduledThreadPoolExecutor(1);
        // Every ten seconds, removes cancelled tasks from the queue of this executor.
        executor.scheduleWithFixedDelay(() -> executor.purge(),
                10, 10, TimeUnit.SECONDS);
        return executor;
    }

    public void playGameNew() {
        // Every call creates a fresh single-thread executor for the new future, and shuts the
        // previous one down with its purge task.
        if (this.scheduledFuture != null) {
            // Cancelling first keeps the old future from posting ticks alongside the new one.
            this.scheduledFuture.cancel(true);
        }
        if (executor != null) {
            executor.shutdownNow();
        }

        executor = createSingleScheduledExecutor();

        // Fixed-rate scheduling of the posts; each tick runs on the main thread.
        this.scheduledFuture = executor.scheduleAtFixedRate(() -> mHandlerTick.post(mTickRunnable), 10, 10, TimeUnit.MILLISECONDS);

    }

    /**
     * Also drops the ticks already posted to the main thread.
     */
    public void pauseGameNew() {
        // Clears every message on the tick handler, including ticks the executor posted but the
        // main thread has not run yet; the executor stays alive until the next playGameNew or
        // detach.
        mHandlerTick.removeCallbacksAndMessages(null);
        mHandlerTick.removeCallbacks(mTickRunnable);

        if (this.scheduledFuture != null) {
            this.scheduledFuture.cancel(true);
        }
    }

    /**
     * On Measure.
     *
     * @param widthMeasureSpec  the width measure spec
     * @param heightMeasureSpec the height measure spec
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The size comes from the parent's measure specs; the call below sets it again unchanged
        // after width and height are stored.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        this.width = getMeasuredWidth();
        this.layoutWidthRollView = width;
        this.height = getMeasuredHeight();

        setMeasuredDimension(width, height);
        // Building runs on each measure pass until the song yields at least one note group. Column
        // borders must come first, because tile size and columns are read from them.
        if (this.listMidiNotes.size() <= 0) {
            this.listBorderNotes = getListBorderNote();
            // init note img
            Bitmap noteTempRed = BitmapFactory
                    .decodeResource(getResources(), R.drawable.ic_note_red, options);
            Bitmap noteTempNew = BitmapFactory
                    .decodeResource(getResources(), R.drawable.ic_notenew1, options);

            // init border note
            BorderNoteEntity borderNoteEntity =
                    getBorderFromIndexColumn(1);

            // Tiles are square with the width of column 1, 180 px if that column is missing. With
            // a 1080 px wide view a column is 135 px, so both note bitmaps become 135 by 135.
            int sizeRect = 180;
            if (borderNoteEntity != null) {
                sizeRect = borderNoteEntity.getRight()
                        - borderNoteEntity.getLeft();
            }
            bitmapNote = Bitmap.createScaledBitmap(noteTempRed, sizeRect,
                    sizeRect, false);
            bitmapNoteNormal = Bitmap
                    .createScaledBitmap(noteTempNew, sizeRect, sizeRect,
                            false);
            this.listMidiNotes = getListMidiNote();
            listNoteBanDau = initListNoteTouchs();
            // The window starts with the first SIZE_MAX_NOTE groups (all of them when the song has
            // fewer), and later groups are appended one by one as groups finish.
            countIndex = Math.min(SIZE_MAX_NOTE, listNoteBanDau.size());
            listNoteTouchs = new ArrayList<FullTouchNote>(
                    listNoteBanDau.subList(0, countIndex));
        }

    }

    /**
     * Turns every group of listMidiNotes into a FullTouchNote of square NoteTouchEntity rectangles
     * in song coordinates. A note starting at 1000 with pixelsPerPulse 0.6 and 135 px tiles gets
     * bottom -600 and top -735, reaching the screen top when the position hits 1000.
     */
    private ArrayList<FullTouchNote> initListNoteTouchs() {
        BorderNoteEntity borderNoteEntity =
                getBorderFromIndexColumn(1);
        int sizeRect = 180;
        if (borderNoteEntity != null) {
            sizeRect = borderNoteEntity.getRight()
                    - borderNoteEntity.getLeft();
        }
        ArrayList<FullTouchNote> fullTouchNotes = new ArrayList<FullTouchNote>();
        for (int index = 0; index < listMidiNotes.size(); index++) {
            ArrayList<MidiNote> listNote = listMidiNotes.get(index);
            ArrayList<NoteTouchEntity> noteTouchEntities =
                    new ArrayList<NoteTouchEntity>();

            for (int y = 0; y < listNote.size(); y++) {
                MidiNote midiNote = listNote.get(y);
                // Wraps a cursor left at 5 by the step below back to column 1 before it is used.
                if (indexColumn > 4) {
                    indexColumn = 1;
                }
                long rightBeginDraw =
                        midiNote.getStartTime() + midiNote.getDuration();
                int xBegin;
                int xEnd;
                // The int cast applies before the sign change, so the offset truncates toward
                // zero: 0.6 * 1001 = 600.6 becomes -600.
                int spaceTops = (int) (midiNote.getStartTime() * pixelsPerPulse) * -1;
                BorderNoteEntity p =
                        getBorderFromIndexColumn(indexColumn);
                xBegin = p.getLeft();
                xEnd = p.getRight();
                noteTouchEntities.add(
                        new NoteTouchEntity(indexColumn, xBegin,
                                spaceTops - sizeRect, xEnd, spaceTops, midiNote, 0, 0, 0));
                // Inside a two-note group the cursor jumps two columns, then one more below, so
                // the second note lands three columns on, modulo 4. Starting in column 1 the pair
                // uses columns 1 and 4, the second note never shares its partner's column, and the
                // next group starts in column 3.
                if (listNote.size() > 1) {
                    indexColumn = indexColumn + 2;
                    if (indexColumn > 4) {
                        indexColumn = indexColumn - 4;
                    }
                }
                indexColumn = indexColumn + 1;

            }
            fullTouchNotes.add(new FullTouchNote(0, noteTouchEntities));
        }
        return fullTouchNotes;
    }

    /**
     * Decodes the three praise images that drawRollView shows at score milestones.
     */
    private void initEffectText(Context context) {

        bitmapText1 = BitmapFactory
                .decodeResource(getResources(), R.drawable.ic_text_cool1, options);

        bitmapText2 = BitmapFactory
                .decodeResource(getResources(), R.drawable.ic_text_great2, options);

        bitmapText3 = BitmapFactory
                .decodeResource(getResources(), R.drawable.ic_text_perfect3, options);


    }

    /**
     * Builds the borders of the four note columns
     *
     * @return the column borders
     */
    public ArrayList<BorderNoteEntity> getListBorderNote() {

        // Columns cover the middle half of the view, one eighth of the width each, and each left
        // edge reuses the previous right edge so truncation leaves no gaps. For a width of 1080
        // the edges are 270, 405, 540, 675 and 810.
        ArrayList<BorderNoteEntity> listBorderNote = new ArrayList<BorderNoteEntity>();

        int left1 = (int) ((width * 2) / 8f);
        int right1 = (int) ((width * 3) / 8f);

        int left2 = right1;
        int right2 = (int) ((width * 4) / 8f);

        int left3 = right2;
        int right3 = (int) ((width * 5) / 8f);

        int left4 = right3;
        int right4 = (int) ((width * 6) / 8f);

        listBorderNote.add(new BorderNoteEntity(1, left1, 0, right1, height));
        listBorderNote.add(new BorderNoteEntity(2, left2, 0, right2, height));
        listBorderNote.add(new BorderNoteEntity(3, left3, 0, right3, height));
        listBorderNote.add(new BorderNoteEntity(4, left4, 0, right4, height));

        return listBorderNote;
    }

    /**
     * Draw Game.
     *
     * @param canvas the canvas
     */
    public void drawGame(Canvas canvas) {
        // The inner isFinish check repeats the outer one; pianoManager is checked only after the
        // activity and the canvas.
        if (!isFinish && playTilesActivity != null && canvas != null) {
            if (isFinish) {
                return;
            }

            if (pianoManager == null) {
                return;
            }

            this.canvas = canvas;
            clip = canvas.getClipBounds();
            paintVisualizerTop.setColor(barColor);
            paintVisualizerTop.setAlpha(150);
            paintVisualizerBottom.setColor(barColor);
            paintVisualizerBottom.setAlpha(100);


            // Draws the latest waveform as density vertical bars around the middle line, one per
            // evenly spaced sample.
            if (isShowVisualizer && this.bytes != null) {
                // draw visualizer sound
                int viewHeight = this.height;

                int visualizerWidth = (clip.right - clip.left);
                float step = visualizerWidth / density;
                // Spreads density samples across the buffer. For 1024 bytes and 150 bars,
                // sampleStep is 6.83 and the last index read is ceil(149 * 6.83) = 1018.
                float sampleStep = this.bytes.length / density;

                canvas.drawLine(clip.left, viewHeight / 2, clip.left
                        + visualizerWidth, viewHeight / 2, middleLine);
                paintVisualizer.setStrokeWidth(step - gap);
                paintVisualizerBottom.setStrokeWidth(step - gap);
                paintVisualizerTop.setStrokeWidth(step - gap);
                for (int i = 0; i < density; i++) {
                    float sample = this.bytes[(int) Math.ceil(i * sampleStep)];
                    int yPos = (int) sample;
                    // Bar length is (128 - |sample|) * (viewHeight / 2) / 50 in integer steps. A
                    // byte of -128 gives 0; a byte of 25 on a 1920 px view gives 103 * 960 / 50 =
                    // 1977 px, taller than the half height.
                    int speed = (128 - Math.abs(yPos));
                    int ySpeed = viewHeight / 2 + speed
                            * (viewHeight / 2) / 50;
                    int ySpeedTop = viewHeight / 2 - speed
                            * (viewHeight / 2) / 50;

                    float startX = i * step + step / 2 + clip.left;

                    canvas.drawLine(startX, ySpeedTop, startX, viewHeight / 2,
                            paintVisualizerBottom);
                    canvas.drawLine(startX, ySpeed, startX, viewHeight / 2,
                            paintVisualizerTop);

                }
                // Asks for another frame while the waveform is showing.
                this.invalidate();
            }
            drawRollView(canvas);

            // game over when the next note reaches the bottom
            FullTouchNote fullTouchNote = getFullNoteTouchNoCheck();

            if (fullTouchNote != null) {
                ArrayList<NoteTouchEntity> noteTouchEntities =
                        fullTouchNote.getNoteTouchEntities();
                if (noteTouchEntities.size() > 0) {
                    NoteTouchEntity noteTouchEntity = noteTouchEntities.get(0);
                    if (noteTouchEntity != null) {
                        // Tests only the first entity of the first unfinished group, whether or
                        // not that tile was already touched. On a 1920 px view a tile starting at
                        // 1000 pulses ends the game once the position reaches 4200.
                        if (noteTouchEntity.getBottom() + pianoManager.getCurrentPulseTime() * pixelsPerPulse >= height) {
                            isErrorNoteDown = true;
                            showGameOverDown();
                        }
                    }
                }
            }
            // EFFECT
            if (mListPointTouch.size() > 0) {
                for (int i = 0; i < mListPointTouch.size(); i++) {
                    PointEntity pointNew = mListPointTouch.get(i);
                    drawEffectCircleNews(canvas, pointNew.getpX(), pointNew.getpY(),
                            pointNew.getTypeNote());
                }
            }
            if (mListPointFall.size() > 0) {
                BorderNoteEntity borderNoteEntity = getBorderFromIndexColumn(1);
                if (borderNoteEntity != null) {
                    int right = borderNoteEntity.getRight();
                    int left = borderNoteEntity.getLeft();
                }
                for (int index = 0; index < mListPointFall.size(); index++) {
                    NoteFall noteFall = mListPointFall.get(index);
                    // Each falling icon is drawn at a fixed 45 by 65 px box, then moved by
                    // updateFallDown so the next frame shows it lower.
                    noteMusicTouch[0].setBounds((int) noteFall.getX(), (int) noteFall
                                    .getY(), (int) noteFall.getX() + 45,
                            (int) noteFall.getY() + 65);
                    noteMusicTouch[0].draw(canvas);
                }
                for (int i = 0; i < mListPointFall.size(); i++) {
                    NoteFall nf = mListPointFall.get(i);
                    nf.updateFallDown();
                }
            }
        }
    }


    /**
     * On Layout.
     *
     * @param changed the changed
     * @param left    the left
     * @param top     the top
     * @param right   the right
     * @param bottom  the bottom
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right,
                            int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    /**
     * Gets the graduate float list.
     *
     * @param n Number of graduate
     * @param v value
     * @return the graduate float list
     */
    private List<Float> getGraduateFloatList(int n, float v) {
        // Returns n evenly spaced values up to v, with the last replaced by the first so an
        // animation over them loops back to its start. For n = 4 and v = 8 the result is 2, 4, 6,
        // 2; for n <= 0 it is empty.
        List<Float> result = new ArrayList<Float>();
        if (n > 0) {
            double interval = v / n;
            for (int i = 1; i <= n; i++) {
                double newV = i * interval;
                float value = (float) newV;
                result.add(value);
            }
            // get last item equal first item
            float valueLast = result.get(0);
            result.set(result.size() - 1, valueLast);
        }
        return result;
    }

    /**
     * Generate Anim for amplitude number
     *
     * @param listFloat the list float
     * @param m         List Anim amplitude
     */
    private void generateAnim(List<Float> listFloat, int m) {
        // Builds m endless animators, each running over its own shuffle of the given list; the
        // shuffles reorder the caller's list itself. The last value is set equal to the first each
        // time so every repeat starts where the previous one ended.
        animList = new ArrayList<ValueAnimator>();
        if (listFloat.size() > 0) {
            for (int j = 0; j < m; j++) {
                // listUpdate using for Draw
                Collections.shuffle(listFloat);
                // get last item equal firstItem
                float valueFirst = listFloat.get(0);
                listFloat.set(listFloat.size() - 1, valueFirst);
                float[] arrays = new float[listFloat.size()];
                int index = 0;
                for (Float f : listFloat) {
                    arrays[index++] = (f != null ? f : Float.NaN);
                }
                ValueAnimator anim = ValueAnimator.ofFloat(arrays);
                anim.setDuration(duration);
                anim.setRepeatCount(ValueAnimator.INFINITE);
                anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(
                            ValueAnimator valueAnimator) {
                    }
                });
                anim.start();
                animList.add(anim);
            }
        }
    }

    private List<ValueAnimator> animList;

    /**
     * Draws n mirrored bars around the middle of the view, reading animList by bar index, so it
     * expects at least n animators when off is false.
     */
    private void drawIndicator(Canvas canvas, int n, boolean off) {
        if (animList != null && animList.size() > 0) {
            // Calculation dimension for line or bar
            int width = clip.right - clip.left;
            // Bars share 80 percent of the width and the n - 1 gaps share the rest. For width 1000
            // and n = 30, d is 26.67 + 6.90 = 33.56 and margin is 6.90, so the last bar ends
            // exactly at 1000.
            double d = ((float) width * 0.8 / (double) n) + ((float) width * 0.2 / ((double) n - 1));
            double margin = ((float) width * 0.2 / ((double) n - 1));
            float m = 20;
            int next = 0;
            boolean isAnim = false;
            for (int i = 0; i < n - 1; i++) {
                Random rand = new Random();
                float hRand;
                if (!off) {
                    // Every 45th bar starts a run of animated bars whose length grows from 25 to
                    // 30 to 35 and then stays at 35; bars outside a run get a random height from 1
                    // to 5 px.
                    if (i % 45 == 0) {
                        if (m < 35) {
                            m = m + 5;
                        }
                        next = i + (int) m;
                        isAnim = true;
                        hRand = (float) this.animList.get(i).getAnimatedValue();
                    } else {
                        if (isAnim && i < next) {
                            hRand = (float) this.animList.get(i).getAnimatedValue();
                        } else {
                            isAnim = false;
                            next = 0;
                            //random height for loa blink
                            hRand = 1 + rand
                                    .nextFloat() * (5 - 1);
                        }
                    }
                } else {
                    //random height for loa blink
                    hRand = 1 + rand
                            .nextFloat() * (5 - 1);
                }

                // draw on top of view line
                canvas.drawRect(
                        (float) (d * i + clip.left),
                        height / 2f - hRand,
                        (float) (d * i + d
                                - margin + clip.left),
                        (float) height / 2, paintVisualizerTop);

                // draw on bottom of view line
                canvas.drawRect(
                        (float) (d * i + clip.left),
                        (float) height / 2
                        ,
                        (float) (d * i + d
                                - margin + clip.left), height / 2f + hRand,
                        paintVisualizerBottom);
                // last item
                if (i == n - 2) {
                    // The last bar is drawn in the same pass as bar n - 2 and gets an extra random
                    // 1 to 15 px so it stands out.
                    if (!off) {
                        hRand = (float) this.animList.get(i + 1).getAnimatedValue();
                    } else {
                        hRand = 1 + rand
                                .nextFloat() * (5 - 1);
                    }
                    float disbetween = 1 + new Random().nextFloat()
                            * (15 - 1);
                    canvas.drawRect((float) (d * (i + 1) + clip.left),
                            height / 2f - hRand - disbetween,
                            (float) ((d * (i + 2) - margin) + clip.left),
                            (float) height / 2, paintVisualizerTop);

                    // draw on bottom of view line
                    canvas.drawRect(
                            (float) (d * (i + 1) + clip.left),
                            (float) height / 2,
                            (float) ((d * (i + 2) - margin) + clip.left),
                            height / 2f + hRand + disbetween,
                            paintVisualizerBottom);
                }
            }
        }
    }

    /**
     * Set number of steps for visualizer
     *
     * @param step step
     */
    public void setStepNum(int step) {
        this.stepNum = step;
    }

    /**
     * Set duration for one animation
     *
     * @param millisecond duration
     */
    public void setDuration(int millisecond) {
        this.duration = millisecond;
    }

    /**
     * Set number of bar for visualizer
     *
     * @param t number of bars
     */
    public void setBarNum(int t) {
        this.barNum = t;
    }

    /**
     * Set color for bar of visualizer
     *
     * @param color
     */
    public void setBarColor(int color) {
        this.barColor = color;
    }

    @Override
    public void onDraw(Canvas canvas) {
        this.drawGame(canvas);
        // The ticks only change the song position, so each frame schedules the next one to
        // keep the tiles moving.
        this.postInvalidate();
    }

    /**
     * Draws onto the canvas field, so it only works while drawGame is running a frame. Indices
     * other than 1, 2 and 3 draw nothing.
     */
    private void showTextEffectGame(int index, int x, int y) {

        if (index == 1) {
            canvas.drawBitmap(bitmapText1, x, y, mCharacterPaint);
        } else if (index == 2) {
            canvas.drawBitmap(bitmapText2, x, y, mCharacterPaint);
        } else if (index == 3) {
            canvas.drawBitmap(bitmapText3, x, y, mCharacterPaint);
        }
    }


    public void update() {
    }

    public void update(float dt) {
        mDeltaTime = dt;
    }

    /**
     * Draw roll view
     *
     * @param canvas
     */
    private void drawRollView(Canvas canvas) {
        // Draws the column lines, the unfinished tiles of the window, the red miss tile, the pause
        // button, the score, the stars and the praise text, in that order, with later items on
        // top.
        if (pianoManager != null && pianoManager.getMidifile() != null) {
            paint.setColor(Color.parseColor("#F1F5FB"));
            paint.setAlpha(60);
            paint.setAntiAlias(true);
            if (listBorderNotes != null && listBorderNotes.size() > 0) {
                // The left edge of column 1 plus every column's right edge gives five lines for
                // four columns.
                canvas.drawLine(
                        listBorderNotes.get(0).getLeft(), 0,
                        listBorderNotes.get(0).getLeft(), height, paint);
            }
            for (int l = 0; l < listBorderNotes.size(); l++) {
                BorderNoteEntity b = listBorderNotes.get(l);
                canvas.drawLine(b.getRight(), 0, b.getRight(), this.height,
                        paint);
            }
            // The stroke style does not affect the tile bitmaps; it stays set on paint for all
            // later frames.
            paint.setStyle(Paint.Style.STROKE);

            for (int i = 0; i < listNoteTouchs.size(); i++) {
                drawNote(listNoteTouchs.get(i), 0, canvas);
            }

            // The red tile stays centred on the missed point until a finger lifts.
            if (this.touchingErrorPointNull) {
                canvas.drawBitmap(bitmapNote, this.pointx
                                - bitmapNote.getWidth() / 2,
                        this.pointy - bitmapNote.getHeight() / 2, null);
            }


            canvas.drawBitmap(bitmapPause, leftPause,
                    topPause, null);

            // The typeface is loaded on the first frame from the activity's assets; drawGame only
            // runs with an activity set, so one is present here.
            if (paintText == null) {
                paintText = new Paint();
                Typeface typeface = Typeface.createFromAsset(playTilesActivity.getAssets(), "fonts/utm_avo.ttf");
                paintText.setTypeface(typeface);
                paintText.setAntiAlias(true);
                paintText.setColor(Color.WHITE);

            }
            // sizeScale is 1 or 1.2 while scaleTextScore runs, so the score text pulses between 60
            // and 72 px.
            paintText.setTextSize(this.sizeScale * 60);

            drawTextCenter(canvas, paintText, ConstantGame.SCORE_GAME + "", 65);
            // draw number star
            canvas.drawBitmap(bitmapStar, width - 115
                            - bitmapStar.getWidth() / 2,
                    20, new Paint());
            paintText.setTextSize(40);
            canvas.drawText(ConstantGame.STAR_SONG + "", width
                            - 50 - (paintText.descent() / 2 - paintText.ascent() / 2),
                    65, paintText);
            if (ConstantGame.IS_CHEDO_VOTAN) {
                paintText.setTextSize(50);
                drawTextCenter(canvas, paintText, playTilesActivity.getString(R.string.che_do_vo_tan), 150);
                mHandlerHideTextCheDoVoTan.postDelayed(mHideTextCheDoVoTanRunner, 2000);
            }
            // Multiples of 15 are tested first, so 15 and 30 show the third image, 10 and 20 the
            // second, and 5 and 25 the first. The image stays on every frame while the score
            // remains at that value.
            if (ConstantGame.SCORE_GAME > 0) {
                if (ConstantGame.SCORE_GAME % 15 == 0) {
                    showTextEffectGame(3, this.width / 2 - bitmapText3.getWidth() / 2, 100);
                } else if (ConstantGame.SCORE_GAME % 10 == 0) {
                    showTextEffectGame(2, this.width / 2 - bitmapText2.getWidth() / 2, 100);
                } else if (ConstantGame.SCORE_GAME % 5 == 0) {
                    showTextEffectGame(1, this.width / 2 - bitmapText1.getWidth() / 2, 100);
                }
            }
        }

    }

    private Paint paintText = null;
    private float sizeScale = 1.0f;

    private Rect r = new Rect();

    /**
     * Centres the text on the view width; subtracting the bounds' left offset keeps glyphs that
     * start right of the origin from shifting it off centre.
     */
    private void drawTextCenter(Canvas canvas, Paint p, String text, float y) {
        p.setTextAlign(Paint.Align.LEFT);
        p.getTextBounds(text, 0, text.length(), r);
        float x = this.width / 2f - r.width() / 2f - r.left;
        canvas.drawText(text, x, y, p);
    }

    /**
     * Returns the track number of the first track that has notes, or -1 when none has.
     */
    private int getNumberTrackLike() {
        for (MidiTrack track : pianoManager.getMidifile().getTracks()) {
            if (track.getNotes().size() > 0) {
                return track.trackNumber();
            }
        }
        return -1;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Enables ticks and drawing; until this runs both do nothing.
        this.isFinish = false;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops the tick and draw paths first, then cancels the timed work, so nothing still
        // queued reaches the resources released below.
        this.isFinish = true;

        if (this.scheduledFuture != null) {
            this.scheduledFuture.cancel(true);
            this.scheduledFuture = null;
        }
        if (executor != null) { // null when the window closes before the first play
            executor.shutdownNow();
        }

        mHandlerHideTextCheDoVoTan.removeCallbacks(mHideTextCheDoVoTanRunner);
        mHandlerHideTextCheDoVoTan.removeCallbacksAndMessages(null);
        mHandlerGameOver.removeCallbacks(mGameOverRunner);
        mHandlerGameOver.removeCallbacksAndMessages(null);
        mHandlerVisualizerHight.removeCallbacks(mVisualizerHightTask);
        mHandlerVisualizerHight.removeCallbacksAndMessages(null);
        mHandlerVisualizerIdle.removeCallbacks(mVisualizerIdleTask);
        mHandlerVisualizerIdle.removeCallbacksAndMessages(null);
        mHandlerResetVisualizer.removeCallbacks(mResetVisualizerTask);
        mHandlerResetVisualizer.removeCallbacksAndMessages(null);
        mHandlerTick.removeCallbacks(mTickRunnable);
        mHandlerTick.removeCallbacksAndMessages(null);

        // pianoManager is nulled after its sound pool and timer are released; any tick still
        // queued then finds it null and returns.
        if (pianoManager != null) {
            this.pianoManager.soundController
                    .releaseSoundPool(this.getContext());
            this.pianoManager.timer
                    .removeCallbacks(this.pianoManager.TimerCallback);
            this.pianoManager = null;
        }
        // bitmapNote and bitmapNoteNormal are created in onMeasure, so this expects the view to
        // have been measured at least once.
        bitmapNote.recycle();
        bitmapNote = null;
        bitmapNoteNormal.recycle();
        bitmapNoteNormal = null;

        bitmapPause.recycle();
        bitmapPause = null;
        bitmapStar.recycle();
        bitmapStar = null;
        bitmapText1.recycle();
        bitmapText1 = null;
        bitmapText2.recycle();
        bitmapText2 = null;
        bitmapText3.recycle();
        bitmapText3 = null;

        setBackgroundDrawable(null);
        unbindDrawables(this);
        System.gc();
        System.runFinalization();
    }

    /**
     * Unbind all drawables view
     */
    private void unbindDrawables(View view) {
        // For this view, which is not a ViewGroup, only the background callback is cleared.
        // AdapterView is skipped because it does not support removeAllViews.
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

    /**
     * Draws each untouched tile of a group that is not finished and not reported as played. The
     * bottom sits at (currentPulseTime - start) * pixelsPerPulse, and the bitmap is a square
     * rising from it.
     */
    private void drawNote(FullTouchNote fullTouchNote,
                          int i, Canvas canvas) {
        if (!fullTouchNote.isCheckAllTouch()) {
            ArrayList<NoteTouchEntity> noteTouchEntities =
                    fullTouchNote.getNoteTouchEntities();
            for (int y = 0; y < noteTouchEntities.size(); y++) {
                NoteTouchEntity noteTouchEntity = noteTouchEntities.get(y);
                if (noteTouchEntity.isCheckTouch()) {
                    continue;
                }
                MidiNote midiNote = noteTouchEntity.getMidiNote();
                // Culling uses the note's full duration: with position 1000, pixelsPerPulse 0.6,
                // start 1500 and duration 400, top is -540 and bottom -300, so the tile is skipped
                // until the position passes 1500.
                int top =
                        (int) (-1 * (midiNote.getStartTime() + midiNote
                                .getDuration() - pianoManager.getCurrentPulseTime())
                                * pixelsPerPulse);
                int bottom =
                        (int) (-1 * (midiNote.getStartTime() - pianoManager.getCurrentPulseTime())
                                * pixelsPerPulse);

                if (top > height || bottom < 0) {
                    continue;
                }
                // An exception while drawing one tile is printed and only that tile is skipped.
                try {
                    if (pianoManager.pianoPlaying.wasNotePlayed(midiNote)) {
                        continue;
                    }
                    BorderNoteEntity p =
                            getBorderFromIndexColumn(noteTouchEntity
                                    .getIndexColumn());
                    if (p != null) {
                        int sizeRect = p.getRight() - p.getLeft();

                        int xBegin = p.getLeft();
                        int ytop = bottom - sizeRect;
                        canvas.drawBitmap(bitmapNoteNormal, xBegin, ytop, null);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }
    }

    /**
     * Linear search by indexNote; returns the first match or null.
     */
    private FullTouchNote getFullTouchNoteFromIndexNote(int indexNote) {
        for (int i = 0; i < listNoteTouchs.size(); i++) {
            FullTouchNote fullTouchNote = listNoteTouchs.get(i);
            if (fullTouchNote.getIndexNote() == indexNote) {
                return fullTouchNote;
            }
        }
        return null;
    }

    /**
     * Compares against the stored rectangles as they are, without the currentPulseTime *
     * pixelsPerPulse shift that getNoteTouchIsTouch applies.
     */
    private NoteTouchEntity getNoteTouchFromPointTouch(float x1, float y1,
                                                       ArrayList<NoteTouchEntity> noteTouchs) {
        for (int i = 0; i < noteTouchs.size(); i++) {
            NoteTouchEntity item = noteTouchs.get(i);
            if (x1 >= item.getLeft() && x1 <= item.getRight() && y1 >= item.getTop()
                    && y1 <= item.getBottom()) {
                return item;
            }
        }
        return null;
    }

    /**
     * Check point touch in Area any
     *
     * @param x1
     * @param y1
     * @param noteTouch
     * @return
     */
    private boolean isTouchNoteTouchFromPointTouch(float x1, float y1, NoteTouchEntity noteTouch) {
        if (x1 >= noteTouch.getLeft() && x1 <= noteTouch.getRight() && y1 >= noteTouch.getTop()
                && y1 <= noteTouch.getBottom()) {
            return true;
        }
        return false;
    }

    /**
     * Returns the first entity with that indexNote, or null.
     */
    private NoteTouchEntity getNoteTouchFromIndexNote(int indexNote,
                                                      ArrayList<NoteTouchEntity> listNoteTouchInRow) {
        for (int i = 0; i < listNoteTouchInRow.size(); i++) {
            NoteTouchEntity item = listNoteTouchInRow.get(i);
            if (item.getIndexNote() == indexNote) {
                return item;
            }
        }
        return null;
    }

    /**
     * Finds the border of the column with the given number.
     *
     * @param numberColumn column number, 1 to 4
     * @return the border from index column
     */
    private BorderNoteEntity getBorderFromIndexColumn(int numberColumn) {
        // Returns null when no border has that number, for example 5.
        for (int index = 0; index < listBorderNotes.size(); index++) {
            BorderNoteEntity b = listBorderNotes.get(index);
            if (b.getNumberBorder() == numberColumn) {
                return b;
            }
        }
        return null;
    }

    /**
     * Scroll.
     *
     * @param pixels the pixels
     */
    public void scroll(int pixels) {
        // Sets the range fields to the full view width and the scroll to the origin, and stores
        // the pixel count in progress.
        minRange = 0;
        maxRange = 0 + layoutWidthRollView;
        this.scrollTo(0, 0);
        this.progress = pixels;
        if (!isFinish) {
            this.update();
        }
    }


    /**
     * On restore instance state.
     *
     * @param state the state
     */
    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        super.onRestoreInstanceState(state);
    }

    /**
     * Check whether the note lies inside the visible view
     *
     * @param midiNote
     * @param index
     * @return
     */
    public boolean isShowingDrawNote(MidiNote midiNote, int index) {
        // Measures from the bottom edge rather than the top. For a height of 1920, start 2000,
        // duration 500, position 0 and pixelsPerPulse 0.6, top is 420 and bottom 720, so the note
        // counts as visible.
        int top = height - (int) ((midiNote.getStartTime() + midiNote
                .getDuration() - pianoManager.getCurrentPulseTime())
                * pixelsPerPulse);
        int bottom = height - (int) ((midiNote.getStartTime() - pianoManager.getCurrentPulseTime())
                * pixelsPerPulse);

        if (top > height || bottom < 0) {
            return false;
        }
        return true;
    }

    /* Handle touch events in a single-thread.
     *
     * ACTION_DOWN / ACTION_POINTER_DOWN - Pause, or check the touched notes.
     * ACTION_UP / ACTION_POINTER_UP     - Reset the touch state.
     * Other actions are consumed without effect.
     */
    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // Masking drops the pointer index bits, so a second finger arrives as ACTION_POINTER_DOWN
        // and takes the same path as the first.
        int action = motionEvent.getAction() & MotionEvent.ACTION_MASK;
        int pointerCount = motionEvent.getPointerCount();

        switch (action) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:
                dX = view.getX() - motionEvent.getRawX();
                dY = view.getY() - motionEvent.getRawY();

                try {
                    // check touch pause
                    float xDown = motionEvent.getX();
                    float yDown = motionEvent.getY();
                    // The pause button is tested with the primary pointer only and takes priority
                    // over tiles under it.
                    if (isTouchPause(xDown, yDown)) {
                        pianoManager.pauseGame();
                        if (playTilesActivity != null) {
                            playTilesActivity.viewDialogs.showDialogPanelPause(playTilesActivity);
                        }
                        return true;
                    }
                    startMotionY = (int) motionEvent.getY();
                    isTouchLong = true;
                    countTick = 0;
                    FullTouchNote tempFullTouchNote = getFullNoteTouchNoCheck();
                    this.tempFullTouchNote = tempFullTouchNote;
                    if (tempFullTouchNote != null) {
                        int countFinger = 0;
                        // Every pointer still down is tested, not just the new one; a finger
                        // resting on a tile already marked as touched is skipped and does not add
                        // to countFinger.
                        for (int o = 0; o < pointerCount; o++) {
                            try {
                                int x = (int) motionEvent.getX(o);
                                int y = (int) motionEvent.getY(o);

                                NoteTouchEntity noteTouchIsTouchDown = getNoteTouchIsTouch(x, y,
                                        tempFullTouchNote);
                                if (noteTouchIsTouchDown != null) {
                                    isShowVisualizer = true;
                                    MidiNote note = noteTouchIsTouchDown.getMidiNote();
                                    // Plays the note at velocity 127, the MIDI maximum, and scores
                                    // one point per tile.
                                    pianoManager.soundController
                                            .play(note.getNumber(), 127);

                                    showEffectBubble(x, y);
                                    showEffectMusicFall(x, y);
                                    scaleTextScore();
                                    pianoManager.pianoPlaying.correctNotePlayed(note);
                                    ConstantGame.SCORE_GAME++;
                                    noteTouchIsTouchDown.setCheckTouch(true);
                                    countFinger++;

                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                                break;
                            }
                        }

                        try {
                            setCheckAllTouchFromNoteTouch(tempFullTouchNote);
                            if (tempFullTouchNote != null && tempFullTouchNote.isCheckAllTouch()) {
                                // The finished group is always the window head, so removing index
                                // 0 drops it. With 12 groups the window starts at 0 to 8 and
                                // countIndex 9; three finishes append 9, 10 and 11, and later
                                // finishes append nothing.
                                if (listNoteTouchs.size() > 0) {
                                    listNoteTouchs.remove(0);
                                }
                                if (countIndex <= listNoteBanDau.size() - 1) {
                                    listNoteTouchs.add(listNoteBanDau.get(countIndex));
                                }
                                countIndex++;

                            }
                            // A touch counts as a miss only when no pointer hit a tile; for a
                            // two-note group, hitting one of the two scores and leaves the group
                            // unfinished.
                            if (countFinger == 0) {
                                // touch point unknow
                                pianoManager.pauseGame();
                                this.touchingErrorPointNull = true;
                                this.pointx = motionEvent.getX();
                                this.pointy = motionEvent.getY();
                                showEffectBubbleRed(pointx, pointy);
                                showGameOver();
                            }
                            return true;
                        } catch (Exception e) {
                            e.printStackTrace();
                            return true;
                        }
                    } else {
                        pianoManager.pauseGame();
                        this.touchingErrorPointNull = true;
                        this.pointx = motionEvent.getX();
                        this.pointy = motionEvent.getY();
                        showEffectBubbleRed(pointx, pointy);
                        showGameOver();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
                // Lifting any finger starts the two second visualizer timeout and lets the next
                // miss show the game over again; a dialog already scheduled still runs.
                resetEffectVisualizer();
                touchingErrorPointNull = false;
                touchingErrorWrongIndexPoint = false;
                isShowedGameOver = false;
                isTouchLong = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                return true;
        }

        return true;
    }

    private void initVisuallizer() {
        // Default bar count and gap, read by drawGame when it draws the waveform.
        this.density = 150;
        this.gap = 4;
        this.middleLine = new Paint();
        this.middleLine.setColor(Color.parseColor("#6B6978"));
        paintVisualizer = new Paint();
    }

    /**
     * Set color for bar (Visuallizer)
     *
     * @param color color
     */
    public void setColor(int color) {
        this.color = color;
        paintVisualizer.setColor(this.color);
    }

    /**
     * Set the number of visualizer lines
     *
     * @param density clamped to 10..250
     */
    public void setDensity(float density) {
        // The gap is chosen from the new density. Values from 251 to 256 are kept as given; only
        // values above 256 become 250 with no gap.
        if (density > 180) {
            // Dense bars get a thinner middle line and gap. For example, 200 gives gap 1, 300
            // becomes 250 with gap 0, and 5 becomes 10 with gap 4.
            this.middleLine.setStrokeWidth(1);
            this.gap = 1;
        } else
            this.gap = 4;
        this.density = density;
        if (this.density > 256) {
            this.density = 250;
            this.gap = 0;
        } else if (this.density <= 10) {
            this.density = 10;
        }
    }

    public void setPlayer(int audioSessionId) {
        // Configures the capture before enabling it: largest capture size, half the maximum rate,
        // waveform only. Each capture replaces bytes and requests a redraw.
        visualizer = new Visualizer(audioSessionId);
        // Disable Visualizer Reference to start
        visualizer.setEnabled(false);

        // Set Number of capture size
        visualizer
                .setCaptureSize(Visualizer.getCaptureSizeRange()[1]);

        // Capture waveform data for drawing
        visualizer.setDataCaptureListener(
                new Visualizer.OnDataCaptureListener() {
                    public void onWaveFormDataCapture(
                            android.media.audiofx.Visualizer visualizer,
                            byte[] bytes, int samplingRate) {
                        PianoRollViewTiles.this.bytes = bytes;
                        PianoRollViewTiles.this.invalidate();
                    }

                    public void onFftDataCapture(
                            android.media.audiofx.Visualizer visualizer,
                            byte[] bytes, int samplingRate) {
                    }
                },
                Visualizer.getMaxCaptureRate() / 2, true, false);
        visualizer.setEnabled(true);
    }

    public void release() {
        // Expects setPlayer to have been called, since it releases the visualizer that setPlayer
        // created.
        visualizer.release();
        bytes = null;
        this.invalidate();
    }

    public Visualizer getVisualizer() {
        return this.visualizer;
    }

    public void resetEffectVisualizer() {
        // Posting again while a reset is pending adds another reset; the first to run clears the
        // flag.
        mHandlerResetVisualizer.postDelayed(mResetVisualizerTask, 2000);
    }

    int countCheck = 0;
    int countTick = 0;
    private ArrayList<int[]> listMultiPoint = new ArrayList<>();

    private void scaleTextScore() {

        try {
            // A two second timer ticking about once a second. onTouch sets countTick to 0 just
            // before, so the first tick raises sizeScale from 1 to 1.2, the next sets it back to
            // 1, and onFinish leaves it at 1.
            new CountDownTimer(2000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    if (countTick % 2 == 0 && sizeScale < 1.3f) {
                        sizeScale += 0.2f;
                    } else {
                        sizeScale = 1;
                    }
                    countTick++;

                }

                @Override
                public void onFinish() {
                    sizeScale = 1;
                }
            }.start();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private boolean checkIndexNoteTouchIsTouchAll(int index) {
        FullTouchNote fullTouchNote =
                listNoteTouchs.get(index);

        if (fullTouchNote.isCheckAllTouch()) {
            return true;
        }
        return false;
    }

    /**
     * Returns the first group in the window not marked finished, or null. Null makes the tick
     * consider a restart, makes onTouch treat a touch as a miss, and skips the bottom check in
     * drawGame.
     */
    private FullTouchNote getFullNoteTouchNoCheck() {
        for (int i = 0; i < listNoteTouchs.size(); i++) {
            FullTouchNote fullTouchNote = listNoteTouchs.get(i);
            if (fullTouchNote.isCheckAllTouch()) {
                continue;
            }
            return fullTouchNote;
        }
        return null;
    }

    /**
     * Hit-tests one point against the untouched tiles of the group, shifted to their screen
     * position. Edges are inclusive, so a point on a shared column edge matches the tile listed
     * first, and each pointer can mark at most one tile.
     */
    private NoteTouchEntity getNoteTouchIsTouch(float x, float y, FullTouchNote fullTouchNote) {
        try {
            if (fullTouchNote != null) {
                ArrayList<NoteTouchEntity> noteTouchEntities =
                        fullTouchNote.getNoteTouchEntities();

                for (int j = 0; j < noteTouchEntities.size(); j++) {
                    NoteTouchEntity noteTouchEntity =
                            noteTouchEntities.get(j);
                    if (noteTouchEntity.isCheckTouch()) {
                        continue;
                    }
                    if (x >= noteTouchEntity.getLeft() && x <= noteTouchEntity.getRight()) {//check finger touch note in area x
                        if (y >= noteTouchEntity.getTop() + pianoManager
                                .getCurrentPulseTime() * pixelsPerPulse
                                && y <= noteTouchEntity.getBottom() + pianoManager
                                .getCurrentPulseTime() * pixelsPerPulse) { // check finger touch note in area y
                            return noteTouchEntity;
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Marks the full note as touched once every note in it is touched
     *
     * @param fullTouchNote
     */
    private void setCheckAllTouchFromNoteTouch(FullTouchNote fullTouchNote) {
        // Marks the group finished only when every entity is touched; a group with no entities is
        // marked at once.
        ArrayList<NoteTouchEntity> noteTouchEntities = fullTouchNote.getNoteTouchEntities();
        for (int index = 0; index < noteTouchEntities.size(); index++) {
            if (!noteTouchEntities.get(index).isCheckTouch()) {
                return;
            }
        }

        fullTouchNote.setCheckAllTouch(true);
    }

    /**
     * Returns the array positions whose entries are not null, in ascending order.
     */
    private ArrayList<Integer> listIndexTouchFromTouchEntities(NoteTouchEntity[] noteTouchEntities) {
        ArrayList<Integer> listIndex = new ArrayList<Integer>();
        for (int i = 0; i < noteTouchEntities.length; i++) {
            if (noteTouchEntities[i] != null) {
                listIndex.add(i);
            }
        }
        return listIndex;
    }

    private boolean isTouchPause(float x, float y) {
        // The hit box is the pause bitmap's own size placed at leftPause and topPause, with edges
        // inclusive.
        int leftPauseW = this.leftPause + bitmapPause.getWidth();
        int topPauseH = this.topPause + bitmapPause.getHeight();

        if (x >= this.leftPause && x <= leftPauseW && y >= this.topPause
                && y <= topPauseH) {
            return true;
        }

        return false;
    }

    /**
     * Draw effect circle
     *
     * @param canvas
     * @param px
     * @param py
     */
    private void drawEffectCircleNews(Canvas canvas, float px, float py, int typeNote) {
        // typeNote 0 draws the white ripple set and any other value the red set; the first ripple
        // of each set is drawn filled and the others as rings.
        if (typeNote == 0) {
            int index = 0;
            for (Ripple ripple : mRipples) {
                ripple.draw(index++, canvas, px, py, radiusMultiplicator);
            }
        } else {
            int index = 0;
            for (Ripple ripple : mRippleReds) {
                ripple.draw(index++, canvas, px, py, radiusMultiplicator);
            }
        }
    }

    public PlayTilesActivity getPlayTilesActivity() {
        return playTilesActivity;
    }

    public void setPlayTilesActivity(PlayTilesActivity playTilesActivity) {
        this.playTilesActivity = playTilesActivity;
    }

    private class BubbleBaby {
        int x;
        int y;
        float scale;
    }

    Paint mBubblePaint;
    private Paint mCharacterPaint;
    private Paint mPaint;
    private AlphaAnimation mFadeOut;
    private Transformation mTransformation;

    private void init() {
        mRipples = new ArrayList<>();
        // Each set has three rings fading to alpha 0 over 500 ms; the white ones start at 0.7, 0.5
        // and 0.7 alpha and the red ones are dimmer. The view listens to every animator, so each
        // animation step triggers a redraw.
        mRipples.add(new Ripple(0.3f, 0.6f, 0.7f, 0f, Color.WHITE, 0, 500, 22,
                this));
        mRipples.add(new Ripple(0.6f, 0.75f, 0.5f, 0f, Color.WHITE, 0, 500, 10,
                this));
        mRipples.add(new Ripple(0.7f, 1, 0.7f, 0f, Color.WHITE, 0, 500, 4,
                this));
        mRippleReds = new ArrayList<>();
        mRippleReds.add(new Ripple(0.3f, 0.6f, 0.4f, 0f, Color.RED, 0, 500, 22,
                this));
        mRippleReds.add(new Ripple(0.6f, 0.75f, 0.2f, 0f, Color.RED, 0, 500, 10,
                this));
        mRippleReds.add(new Ripple(0.7f, 1, 0.4f, 0f, Color.RED, 0, 500, 4,
                this));
    }

    /**
     * One expanding, fading circle; radius and alpha animate together, and the radius is a
     * fraction of the maxRadius passed to draw.
     */
    private class Ripple {

        ValueAnimator mAlphaAnimator;
        ValueAnimator mRadiusAnimator;
        AnimatorSet mAnimatorSet;
        Paint mPaint;

        Ripple(float radiusStart, float radiusEnd, float alphaStart,
               float alphaEnd, int color, long delay, long duration,
               float thickness, ValueAnimator.AnimatorUpdateListener listenerUpdate) {
            mRadiusAnimator = ValueAnimator.ofFloat(radiusStart, radiusEnd);
            mRadiusAnimator.setDuration(duration);
            mRadiusAnimator.addUpdateListener(listenerUpdate);
            mRadiusAnimator.setInterpolator(new DecelerateInterpolator());

            mAlphaAnimator = ValueAnimator.ofFloat(alphaStart, alphaEnd);
            mAlphaAnimator.setDuration(duration);
            mAlphaAnimator.addUpdateListener(listenerUpdate);
            mAlphaAnimator.setInterpolator(new DecelerateInterpolator());

            mAnimatorSet = new AnimatorSet();
            mAnimatorSet.playTogether(mRadiusAnimator, mAlphaAnimator);
            mAnimatorSet.setStartDelay(delay);

            mPaint = new Paint();
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setColor(color);
            mPaint.setAlpha((int) (alphaStart * 255));
            mPaint.setAntiAlias(true);
            mPaint.setStrokeWidth(thickness);
        }

        void draw(int i, Canvas canvas, float cx, float cy, float maxRadius) {
            // Reads the current animated values on each draw. With maxRadius 150 the first white
            // ripple grows from 45 to 90 px.
            mPaint.setAlpha((int) ((float) mAlphaAnimator.getAnimatedValue() * 255));
            if (i == 0) {
                mPaint.setStyle(Paint.Style.FILL);
                canvas.drawCircle(cx, cy, (float) mRadiusAnimator.getAnimatedValue() * maxRadius, mPaint);
            } else {
                mPaint.setStyle(Paint.Style.STROKE);
                canvas.drawCircle(cx, cy, (float) mRadiusAnimator.getAnimatedValue() * maxRadius, mPaint);
            }

        }

        void startAnimation() {
            mAnimatorSet.start();
        }

        void stopAnimation() {
            mAnimatorSet.cancel();
        }
    }

    /**
     * Restarts all six ripples together, both colours, whichever one is being shown.
     */
    public void startAnimation() {
        for (Ripple ripple : mRipples) {
            ripple.startAnimation();
        }
        for (Ripple ripple : mRippleReds) {
            ripple.startAnimation();
        }
    }

    public void stopAnimation() {
        for (Ripple ripple : mRipples) {
            ripple.stopAnimation();
        }
        for (Ripple ripple : mRippleReds) {
            ripple.stopAnimation();
        }
    }

    private void refeshView() {
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        // Redraws on each animator step, which keeps ripples moving between ticks.
        invalidate();
    }

    private void showEffectMusicFall(final float pX, final float pY) {
        // The icon is removed after one second, when the timer's onFinish runs.
        final NoteFall nf = new NoteFall(pX, pY);
        mListPointFall.add(nf);
        try {
            new CountDownTimer(1000, 500) {

                @Override
                public void onTick(long millisUntilFinished) {


                }

                @Override
                public void onFinish() {
                    mListPointFall.remove(nf);
                }
            }.start();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void showEffectBubble(final float pX, final float pY) {
        final PointEntity pointEntity = new PointEntity(pX, pY, 0);
        mListPointTouch.add(pointEntity);
        // Restarting the shared ripples also resets any earlier ripple point still in the list, so
        // every visible ripple restarts with the new one.
        stopAnimation();
        startAnimation();
        new CountDownTimer(400, 100) {

            @Override
            public void onTick(long millisUntilFinished) {


            }

            @Override
            public void onFinish() {
                // The point stays for 400 ms, close to the 500 ms ripple length.
                mListPointTouch.remove(pointEntity);

            }
        }.start();
    }

    private void showEffectBubbleRed(final float pX, final float pY) {
        final PointEntity pointEntity = new PointEntity(pX, pY, 1);
        mListPointTouch.add(pointEntity);
        stopAnimation();
        startAnimation();
        new CountDownTimer(400, 100) {

            @Override
            public void onTick(long millisUntilFinished) {


            }

            @Override
            public void onFinish() {
                mListPointTouch.remove(pointEntity);

            }
        }.start();
    }

    private void showGameOverDown() {
        if (!this.isShowedGameOverDown) {
            mHandlerGameOver.removeCallbacks(mGameOverRunner);

            if (playTilesActivity != null) {
                playTilesActivity.playSoundWrong();
            }
            // Rewinds the position by 900 pulses, 540 px at 0.6, so the tile that reached the
            // bottom moves back up before play resumes. The game is paused here because this path
            // does not come from a touch.
            pianoManager.setCurrentPulseTime(pianoManager.getCurrentPulseTime() - 900);
            pianoManager.pauseGame();
            mHandlerGameOver.postDelayed(mGameOverRunner, 1000L);
            this.isShowedGameOverDown = true;
        }
    }

    private void showGameOver() {
        if (!this.isShowedGameOver) {
            mHandlerGameOver.removeCallbacks(mGameOverRunner);
            if (playTilesActivity != null) {
                playTilesActivity.playSoundWrong();
            }
            // Same rewind as showGameOverDown, without pausing, because onTouch has already paused
            // before calling this.
            pianoManager.setCurrentPulseTime(pianoManager.getCurrentPulseTime() - 900);
            mHandlerGameOver.postDelayed(mGameOverRunner, 1000L);
            this.isShowedGameOver = true;
        }
    }


    private void showDialogCountDownTimer() {
        // When continues remain, stores the current position and clears the error state before
        // showing the continue dialog; this branch expects playTilesActivity to be set. Otherwise
        // the activity finishes and GameOverActivity opens for the same file.
        if (ConstantGame.NUMBER_WATCH_VIDEO > 0) {
            ConstantGame.CURRENT_TIME_CONTINEW = pianoManager.getCurrentPulseTime();
            this.touchingErrorWrongIndexPoint = false;
            this.touchingErrorPointNull = false;
            this.isErrorNoteDown = false;
            this.indexNoteMove = -1;
            playTilesActivity.viewDialogs.showDialogPanelCountDownContinew(playTilesActivity);
        } else {
            if (playTilesActivity != null) {
                final FileUri tmpFile = playTilesActivity.file;
                playTilesActivity.finish();
                Intent intent = new Intent(Intent.ACTION_VIEW, tmpFile.getUri(),
                        playTilesActivity, GameOverActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("MidiTitleID", tmpFile.toString());
                playTilesActivity.startActivity(intent);
            }

        }
    }

    /**
     * Distance between the first two pointers; the event must hold at least two.
     */
    private float spacing(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    public boolean surfaceReady;

    public void surfaceCreated(SurfaceHolder holder) {

        surfaceReady = true;
    }

    public void surfaceChanged(SurfaceHolder holder, int format, int width,
                               int height) {

    }

    public void surfaceDestroyed(SurfaceHolder holder) {

        surfaceReady = false;
    }

    /**
     * Tiles are built on the first measure pass after this is set.
     */
    public void setPianoManager(PianoManagerTiles pianoManager) {
        this.pianoManager = pianoManager;
    }

    public float getSPEED_GAME() {
        return SPEED_GAME;
    }

    /**
     * Read by the tick runnable every 10 ms, so a change takes effect on the next tick.
     */
    public void setSPEED_GAME(float speedGame) {
        SPEED_GAME = speedGame;
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
    }

    public void setDisplayedKeys(int start, int end) {
    }

    /**
     * Set on each touch down and cleared when a finger lifts.
     */
    private boolean isTouchLong = false;
    /**
     * Set by a miss so drawRollView draws the red tile; cleared when a finger lifts or the
     * continue dialog opens.
     */
    private boolean touchingErrorPointNull = false;
    private boolean touchingErrorWrongIndexPoint = false;
    private int countTouch = 0;
    private int tempColumn = -1;

    private int startNote = 0;
    private MidiNote tempMidiNote = null;
    private boolean isPause = false;
    /**
     * The group that was first unfinished at the last touch down.
     */
    private FullTouchNote tempFullTouchNote = null;
    private float SpaceDragNote = 0;
    private MidiNote currenMidiNoteDual = null;

    Runnable TouchTimer = new Runnable() {
        @Override
        public void run() {
        }
    };
    public int countNumberTouch = 0;
    /**
     * Set to -1 when the continue dialog opens.
     */
    public int indexNoteMove = -1;
    public int indexNoteWrong = -1;

}
