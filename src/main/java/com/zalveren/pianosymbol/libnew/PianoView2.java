/*
 * Draws a horizontally zoomable and scrollable 88-key piano keyboard and turns touches on it into
 * notes played through SoundControllers and reported to a PianoManager. onMeasure builds the Piano
 * key layout for the view height, and calculateKeyPositionNews flattens its white and black key
 * groups into listPiano in pitch order. A key's index in listPiano plus 21 gives the note number
 * used for sound and for the manager. The touch handlers add and remove keys in pressedKeys, which
 * onDraw reads every frame to pick each key's pressed, focused or plain state. Touch coordinates
 * are mapped through the clip rectangle that onDraw saves, so a frame has to be drawn before
 * touches are handled, and drawing only happens between attach and detach; in the NORMAL category
 * a held visible key keeps mAction posted every 20 ms.
 */
package com.zalveren.pianosymbol.libnew;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.zalveren.pianosymbol.PianoManager;
import com.zalveren.pianosymbol.PianoRollView;
import com.zalveren.pianosymbol.R;
import com.zalveren.pianosymbol.gamemultiinstrument.PianoManagerMulti;
import com.zalveren.pianosymbol.libnew.entity.PianoKeyEntity;
import com.zalveren.pianosymbol.libnew.entity.SizeNoteBarKeyEntity;
import com.zalveren.pianosymbol.libnew.entity.StatusPressPianoKeyEntity;
import com.zalveren.pianosymbol.libnew.listener.OnLoadAudioListener;
import com.zalveren.pianosymbol.libnew.listener.OnPianoAutoPlayListener;
import com.zalveren.pianosymbol.libnew.listener.OnPianoListener;
import com.zalveren.pianosymbol.libnew.utils.AudioUtils;
import com.zalveren.pianosymbol.libnew.utils.ConstantGame;
import com.lorlenor.SoundControllers;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class PianoView2 extends View {
    private final int WHITE_KEY = 0;
    private final int BLACK_KEY = 1;

    /**
     * Keys currently held by touch; handleWhiteKeyDown adds them, handleMove, handlePointerUp and
     * handleUp remove them, and onDraw draws each as pressed.
     */
    private ArrayList<PianoKey> pressedKeys = new ArrayList<PianoKey>();
    /**
     * Keys drawn in the focused state when not held; setListPianoKeyPress replaces the reference,
     * and keys are matched by group, position and color, not by identity.
     */
    private List<PianoKey> listPianoKeyPress;
    /**
     * The 88 keys in pitch order, rebuilt by calculateKeyPositionNews; an entry's index plus 21 is
     * its note number, so this order must stay the pitch order.
     */
    private List<PianoKeyEntity> listPiano;

    /**
     * Nine color strings; setPianoColors only replaces them with another array of exactly nine.
     */
    private String[] pianoColors = new String[]{"#C0C0C0", "#A52A2A", "#FF8C00",
            "#FFFF00", "#00FA9A", "#00CED1", "#4169E1", "#FFB6C1", "#FFEBCD"};

    private int maxStream;
    private Piano mPiano;
    private AudioUtils utils = null;
    // x position from which the piano is drawn, set by scroll()
    private int pointXDraw;
    /**
     * Passed to every Piano.initPiano call and never changed in this class, so it stays 1.
     */
    private int valueCurrrentScaleWidth = 1;
    /**
     * Horizontal zoom applied in onDraw and divided out of touch x; pressZoomIn and pressZoomOut
     * keep it within minScaleZoom and maxScaleZoom.
     */
    private float mScaleFactor = 1.0f;
    private float minScaleZoom = 0.6f;
    private float maxScaleZoom = 1.2f;
    int height = 0;
    int width = 0;
    private Paint paint;
    private RectF square;
    private int layoutWidth = 0;
    /**
     * Last value given to scroll, from 0 to 100; zooming and restoring state re-apply it.
     */
    private int progress = 0;
    public boolean canPress = true;
    /**
     * Visible range from minRange to maxRange in piano pixels, set by scroll; autoScroll scrolls
     * only when a key leaves it.
     */
    private int minRange = 0;
    private int maxRange = 0;
    public int dem = 0;
    /**
     * Canvas clip bounds saved by onDraw after scaling, so they are in unscaled piano units and
     * already include the scroll offset; every touch handler adds clip.left and clip.top to the
     * touch point.
     */
    Rect clip;

    public List<SizeNoteBarKeyEntity> listSizeNote = new ArrayList<>();

    /**
     * Starts true so nothing is drawn until onAttachedToWindow clears it, and onDetachedFromWindow
     * sets it again.
     */
    public boolean isFinishPiano = true;
    /**
     * Written by onDraw from the state of each visible key and read by mAction to decide whether
     * to post itself again.
     */
    boolean checkPlay = false;
    public Handler mHandler = new Handler();
    /**
     * Each run asks the piano manager of the static ConstantGame.instancePianoActivity to handle a
     * pressed note, then posts itself again through start() while checkPlay is true; any
     * exception, such as the activity not being set yet, is caught and printed.
     */
    public Runnable mAction = new Runnable() {
        @Override
        public void run() {
            try {
                ConstantGame.instancePianoActivity.pianoManager.callPressDownNote();
                if (checkPlay)
                { start();}

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    private SoundControllers soundController;

    public void setAutoPlayListener(OnPianoAutoPlayListener listener) {}

    public void setPianoListener(OnPianoListener listener) {}

    public void setLoadAudioListener(OnLoadAudioListener listener) {}

    public PianoView2(Context context) {
        this(context, null);
    }

    public PianoView2(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private Context context;

    /**
     * Builds the paint used for key labels, the Piano from the black and white key drawables, the
     * sound controller and an empty focused-key list; the key layout itself is only built once the
     * view is measured.
     */
    public PianoView2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;

        this.paint = new Paint();
        this.paint.setAntiAlias(true);
        this.paint.setStyle(Paint.Style.FILL);
        this.square = new RectF();

        mPiano = new Piano(getContext(), R.drawable.black_piano_key, R.drawable.white_piano_key);
        soundController = new SoundControllers(context);
        setListPianoKeyPress(new ArrayList<PianoKey>());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        width = MeasureSpec.getSize(widthMeasureSpec);
        height = getMeasuredHeight();
        layoutWidth = width;
        mPiano.initPiano(height, valueCurrrentScaleWidth);
        setMeasuredDimension(width, height);
    }

    /**
     * Stores the caller's list itself, so later changes to that list show up on the next frame.
     */
    public void setListPianoKeyPress(List<PianoKey> listPianoKeyPress) {
        this.listPianoKeyPress = listPianoKeyPress;
        refeshView();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Nothing is drawn before the view is attached or after it is detached.
        if (isFinishPiano) {
            return;
        }
        if (!isFinishPiano) {

            canvas.save();
            // Only x is scaled, so zoom widens or narrows keys while their height stays the view
            // height.
            canvas.scale(mScaleFactor, 1);
            clip = canvas.getClipBounds();
            // White keys are drawn first and black keys after them, so black keys paint on top
            // where they overlap.
            List<PianoKey[]> ls = mPiano.getWhitePianoKeys();
            for (int i = 0; i < ls.size(); i++) {
                PianoKey[] pianoKeys = ls.get(i);
                for (
                        PianoKey key : pianoKeys) {
                    // Only keys that containPointX places in the window starting at pointXDraw,
                    // one view width wide at the current scale, are drawn and labelled.
                    if (key.containPointX(pointXDraw, width, mScaleFactor)) {
                        // A held key wins over a focused one, and a key in neither list is drawn
                        // plain. checkPlay turns true for a held key and false for a plain one
                        // while focused keys leave it alone, so after both loops it reflects the
                        // last visible non-focused key drawn, black keys coming last.
                        if (checkKeyIsPress(pressedKeys, key)) {
                            key.getKeyDrawable().setState(new int[]{
                                    android.R.attr.state_pressed
                            });
                            key.getKeyDrawable().draw(canvas);
                            checkPlay = true;
                        } else {
                            if (checkKeyIsPress(listPianoKeyPress, key)) {
                                key.getKeyDrawable().setState(new int[]{
                                        android.R.attr.state_focused
                                });
                                key.getKeyDrawable().draw(canvas);
                            } else {
                                key.getKeyDrawable().setState(new int[]{
                                        android.R.attr.state_empty
                                });
                                key.getKeyDrawable().draw(canvas);
                                checkPlay = false;
                            }
                        }

                        Rect rect = key.getKeyDrawable().getBounds();

                        // The label box is half the key width and sits centered near the key's
                        // bottom: for a key 60 wide, labelSize is 30, the box starts 15 in from
                        // each side, its top is the key bottom minus 40 and its bottom is 10 above
                        // the key bottom.
                        int labelSize = (rect.right - rect.left) / 2;

                        int left = rect.left + labelSize / 2;

                        int top = rect.bottom - labelSize - labelSize / 3;

                        int right = rect.right - labelSize / 2;

                        int bottom = rect.bottom - labelSize / 3;
                        // In the DANDON and DANDOI categories the box runs from half a label above
                        // the key's bottom edge to half the key's bottom coordinate.
                        if (ConstantGame.TypeSelectDanhMucLoaiDan == ConstantGame.DanhMucLoaiDan.DANDON || ConstantGame.TypeSelectDanhMucLoaiDan == ConstantGame.DanhMucLoaiDan.DANDOI) {
                            top = (int) (rect.bottom - labelSize / 2f);
                            bottom = (int) (rect.bottom / 2f);
                        }
                        if (ConstantGame.TypeSelectDanhMucLoaiDan == ConstantGame.DanhMucLoaiDan.NORMAL) {
                            // At the smallest zoom in the NORMAL category the box moves to the
                            // key's vertical middle; the exact float match works because
                            // pressZoomOut assigns minScaleZoom itself when it clamps.
                            if (mScaleFactor == minScaleZoom) {
                                top = (rect.bottom - rect.top - labelSize) / 2;
                                bottom = (int) ((rect.bottom - rect.top) / 2f);
                            }
                        }
                        square.set(left, top, right, bottom);
                        paint.setColor(Color.BLACK);
                        paint.setTextSize(labelSize / 1.8f);

                        Paint.FontMetricsInt fontMetrics = paint.getFontMetricsInt();

                        // Centers the text vertically in the box from the font metrics: with top
                        // 100, bottom 130, metrics top -16 and bottom 4, the baseline is (230 - 4
                        // + 16) / 2 = 121.
                        int baseline = (int) ((square.bottom + square.top - fontMetrics.bottom - fontMetrics.top) / 2f);

                        paint.setTextAlign(Paint.Align.CENTER);
                        canvas.drawText(key.getLetterName(), square.centerX(), baseline, paint);

                        // In the NORMAL category every visible held key posts mAction again on
                        // each frame, which keeps the piano manager's press handling running while
                        // a key is held.
                        if (ConstantGame.TypeSelectDanhMucLoaiDan == ConstantGame.DanhMucLoaiDan.NORMAL) {
                            if (ConstantGame.instancePianoActivity != null && ConstantGame.instancePianoActivity.pianoManager != null) {
                                if (checkKeyIsPress(pressedKeys, key)) {
                                    start();
                                }
                            }
                        }

                    }

                }
            }

            List<PianoKey[]> ls2 = mPiano.getBlackPianoKeys();
            for (int i = 0; i < ls2.size(); i++) {
                PianoKey[] pianoKeys = ls2.get(i);

                for (PianoKey key : pianoKeys) {
                    if (key.containPointX(pointXDraw, width, mScaleFactor)) {
                        if (checkKeyIsPress(pressedKeys, key)) {
                            key.getKeyDrawable().setState(new int[]{
                                    android.R.attr.state_pressed
                            });
                            key.getKeyDrawable().draw(canvas);
                            checkPlay = true;
                        } else {
                            if (checkKeyIsPress(listPianoKeyPress, key)) {
                                key.getKeyDrawable().setState(new int[]{
                                        android.R.attr.state_focused
                                });
                                key.getKeyDrawable().draw(canvas);
                            } else {
                                key.getKeyDrawable().setState(new int[]{
                                        android.R.attr.state_empty
                                });
                                key.getKeyDrawable().draw(canvas);
                                checkPlay = false;
                            }
                        }
                        if (ConstantGame.TypeSelectDanhMucLoaiDan == ConstantGame.DanhMucLoaiDan.NORMAL) {
                            if (ConstantGame.instancePianoActivity != null && ConstantGame.instancePianoActivity.pianoManager != null) {
                                if (checkKeyIsPress(pressedKeys, key)) {
                                    start();
                                }
                            }
                        }


                    }

                }
            }
            // Undoes the scale so the next frame starts from the unscaled canvas.
            canvas.restore();

            // Requesting another invalidate from inside onDraw makes the view redraw continuously
            // while attached, which is how changes to pressedKeys and listPianoKeyPress appear
            // without other redraw calls.
            refeshView();

        }

    }

    /**
     * postInvalidate may be called from any thread, so callers need not be on the UI thread.
     */
    private void refeshView() {
        postInvalidate();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        isFinishPiano = false;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops drawing first, then drops the pending scroll and mAction posts so none run after
        // detach, clears drawable callbacks and releases the sound pool.
        isFinishPiano = true;
        this.removeCallbacks(scrollToProgress);
        mHandler.removeCallbacks(mAction);
        this.setBackgroundDrawable(null);
        unbindDrawables(this);
        soundController.releaseSoundPool(context);
        System.gc();
        System.runFinalization();
    }

    /**
     * Clears the background drawable's callback and, for a ViewGroup that is not an AdapterView,
     * recurses into its children before removing them; for this view only the background branch
     * applies.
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

    /**
     * Returns the first entry whose key has the same group and position as pd, ignoring color, or
     * null if none match.
     */
    private StatusPressPianoKeyEntity getObjectStatusPressPianoKey(List<StatusPressPianoKeyEntity> listStatusPressKeyOld, PianoKey pd) {
        for (int i = 0; i < listStatusPressKeyOld.size(); i++) {
            StatusPressPianoKeyEntity p = listStatusPressKeyOld.get(i);
            PianoKey key = p.getPianoKey();
            if (pd.getGroup() == key.getGroup() && pd.getPositionOfGroup() == key.getPositionOfGroup()) {
                return p;
            }
        }
        return null;
    }


    /**
     * Same lookup as getObjectStatusPressPianoKey: the first entry matching pianoKey by group and
     * position, or null.
     */
    private StatusPressPianoKeyEntity getStatusPressedFromList(List<StatusPressPianoKeyEntity> listStatus, PianoKey pianoKey) {
        for (int i = 0; i < listStatus.size(); i++) {
            StatusPressPianoKeyEntity sttpr = listStatus.get(i);
            PianoKey pk = sttpr.getPianoKey();
            if (pianoKey.getGroup() == pk.getGroup() && pianoKey.getPositionOfGroup() == pk.getPositionOfGroup()) {
                return sttpr;
            }
        }
        return null;
    }

    /**
     * Checks that arr1_ and the keys of arr2_ hold the same keys with the same counts, in any
     * order, using equals; each match removes one copy, so [A, B] against [B, A] is true while [A,
     * A] against [A, B] returns false at the second A. When the sizes match, every key in arr2_
     * has its pressed flag cleared before the comparison.
     */
    public boolean arraysSameMatch(List<PianoKey> arr1_, List<StatusPressPianoKeyEntity> arr2_) {
        /* Create two lists to hold our arrays */
        List<PianoKey> arr1 = new ArrayList<PianoKey>();


        List<PianoKey> arr2 = new ArrayList<PianoKey>();


        // If the two arrays aren't the same size, they're not the same
        if (arr1_.size() != arr2_.size()) {
            return false;
        } else {
            for (int i = 0; i < arr2_.size(); i++) {
                PianoKey p = arr2_.get(i).getPianoKey();
                p.setIsPressed(false);
                arr2.add(p);
            }
        }
        // Add all items from first array to the first list
        arr1.addAll(arr1_);

        // Go through the first list
        for (PianoKey elem1 : arr1) {
            // If the second doesn't contain any element from the first array,
            // some element in the first array isn't in the second array => not the same
            if (!arr2.contains(elem1)) {
                return false;
                // Otherwise, remove this element from the second list
            } else {
                arr2.remove(elem1);
            }
        }
        // If we've removed all elemets, then this list is empty
        // Otherwise, there were fewer elements in the first list => not the same
        return arr2.isEmpty();
    }

    /**
     * Matches by group, position and color rather than by object, so a different PianoKey at the
     * same place on the keyboard counts as pressed; an empty list gives false.
     */
    private boolean checkKeyIsPress(List<PianoKey> listpianoKeyPress, PianoKey pianoKeySelected) {
        boolean isPressed = false;
        if (listpianoKeyPress.size() > 0) {
            for (int i = 0; i < listpianoKeyPress.size(); i++) {
                PianoKey p = listpianoKeyPress.get(i);
                if (pianoKeySelected.getGroup() == p.getGroup() && pianoKeySelected.getPositionOfGroup() == p.getPositionOfGroup()
                        && pianoKeySelected.isBlackKey() == p.isBlackKey()) {
                    return true;
                }
            }

        }
        return isPressed;
    }


    /**
     * Flattens the white and black key groups into listPiano in pitch order and returns one row
     * per key. The first white group gives two keys and the first black group one, groups 1 to 7
     * each add seven white and five black keys, and group 8 adds one white key: 3 + 7 × 12 + 1 =
     * 88. Both key lists must be non-empty, otherwise the rows stay zero and listPiano keeps its
     * old value.
     */
    public int[][] calculateKeyPositionNews() {
        int[][] vitrivitri = new int[88][2];
        if (mPiano != null) {
            List<PianoKey[]> ls = mPiano.getWhitePianoKeys();
            List<PianoKey[]> ls2 = mPiano.getBlackPianoKeys();

            if (ls.size() > 0 && ls2.size() > 0) {
                listPiano = new ArrayList<>();
                // Within each full group the order is white 0, black 0, white 1, black 1, white 2,
                // white 3, black 2, white 4, black 3, white 5, black 4, white 6, which interleaves
                // the keys by pitch.
                listPiano.add(new PianoKeyEntity(WHITE_KEY, ls.get(0)[0]));
                listPiano.add(new PianoKeyEntity(BLACK_KEY, ls2.get(0)[0]));
                listPiano.add(new PianoKeyEntity(WHITE_KEY, ls.get(0)[1]));
                listPiano.add(new PianoKeyEntity(WHITE_KEY, ls.get(1)[0]));
                listPiano.add(new PianoKeyEntity(BLACK_KEY, ls2.get(1)[0]));
                listPiano.add(new PianoKeyEntity(WHITE_KEY, ls.get(1)[1]));
                listPiano.add(new PianoKeyEntity(BLACK_KEY, ls2.get(1)[1]));
                listPiano.add(new PianoKeyEntity(WHITE_KEY, ls.get(1)[2]));
                listPiano.add(new PianoKeyEntity(WHITE_KEY, ls.get(1)[3]));
                listPiano.add(new PianoKeyEntity(BLACK_KEY, ls2.get(1)[2]));
                listPiano.add(new PianoKeyEntity(WHITE_KEY, ls.get(1)[4]));
                listPiano.add(new PianoKeyEntity(BLACK_KEY, ls2.get(1)[3]));
                listPiano.add(new PianoKeyEntity(WHITE_KEY, ls.get(1)[5]));
                listPiano.add(new PianoKeyEntity(BLACK_KEY, ls2.get(1)[4]));

                listPiano.add(new PianoKeyEntity(WHITE_KEY, ls.get(1)[6]));
                listPiano.add(new PianoKeyEntity(WHITE_KEY, ls.get(2)[0]));
                listPiano.add(new PianoKeyEntity(BLACK_KEY, ls2.get(2)[0]));
                listPiano.add(new PianoKeyEntity(WHITE_KEY, ls.get(2)[1]));
                listPiano.add(new PianoKeyEntity(BLACK_KEY, ls2.get(2)[1]));
                listPiano.add(new PianoKeyEntity(WHITE_KEY, ls.get(2)[2]));
                listPiano.add(new PianoKeyEntity(WHITE_KEY, ls.get(2)[3]));
                listPiano.add(new PianoKeyEntity(BLACK_KEY, ls2.get(2)[2]));
                listPiano.add(new PianoKeyEntity(WHITE_KEY, ls.get(2)[4]));
                listPiano.add(new PianoKeyEntity(BLACK_KEY, ls2.get(2)[3]));
                listPiano.add(new PianoKeyEntity(WHITE_KEY, ls.get(2)[5]));
                listPiano.add(new PianoKeyEntity(BLACK_KEY, ls2.get(2)[4]));

                listPiano.add(new PianoKeyEntity(WHITE_KEY, ls.get(2)[6]));
                listPiano.add(new PianoKeyEntity(WHITE_KEY, ls.get(3)[0]));
                listPiano.add(new PianoKeyEntity(BLACK_KEY, ls2.get(3)[0]));
                listPiano.add(new PianoKeyEntity(WHITE_KEY, ls.get(3)[1]));
                listPiano.add(new PianoKeyEntity(BLACK_KEY, ls2.get(3)[1]));
                listPiano.add(new PianoKeyEntity(WHITE_KEY, ls.get(3)[2]));

                listPiano.add(new PianoKeyEntity(WHITE_KEY, ls.get(3)[3]));
                listPiano.add(new PianoKeyEntity(BLACK_KEY, ls2.get(3)[2]));
                listPiano.add(new PianoKeyEntity(WHITE_KEY, ls.get(3)[4]));
                listPiano.add(new PianoKeyEntity(BLACK_KEY, ls2.get(3)[3]));
                listPiano.add(new PianoKeyEntity(WHITE_KEY, ls.get(3)[5]));
                listPiano.add(new PianoKeyEntity(BLACK_KEY, ls2.get(3)[4]));

                listPiano.add(new PianoKeyEntity(WHITE_KEY, ls.get(3)[6]));
                listPiano.add(new PianoKeyEntity(WHITE_KEY, ls.get(4)[0]));
                listPiano.add(new PianoKeyEntity(BLACK_KEY, ls2.get(4)[0]));
                listPiano.add(new PianoKeyEntity(WHITE_KEY, ls.get(4)[1]));
                listPiano.add(new PianoKeyEntity(BLACK_KEY, ls2.get(4)[1]));
                listPiano.add(new PianoKeyEntity(WHITE_KEY, ls.get(4)[2]));
                listPiano.add(new PianoKeyEntity(WHITE_KEY, ls.get(4)[3]));
                listPiano.add(new PianoKeyEntity(BLACK_KEY, ls2.get(4)[2]));
                listPiano.add(new PianoKeyEntity(WHITE_KEY, ls.get(4)[4]));

                listPiano.add(new PianoKeyEntity(BLACK_KEY, ls2.get(4)[3]));
                listPiano.add(new PianoKeyEntity(WHITE_KEY, ls.get(4)[5]));
                listPiano.add(new PianoKeyEntity(BLACK_KEY, ls2.get(4)[4]));

                listPiano.add(new PianoKeyEntity(WHITE_KEY, ls.get(4)[6]));
                listPiano.add(new PianoKeyEntity(WHITE_KEY, ls.get(5)[0]));
                listPiano.add(new PianoKeyEntity(BLACK_KEY, ls2.get(5)[0]));
                listPiano.add(new PianoKeyEntity(WHITE_KEY, ls.get(5)[1]));
                listPiano.add(new PianoKeyEntity(BLACK_KEY, ls2.get(5)[1]));
                listPiano.add(new PianoKeyEntity(WHITE_KEY, ls.get(5)[2]));

                listPiano.add(new PianoKeyEntity(WHITE_KEY, ls.get(5)[3]));
                listPiano.add(new PianoKeyEntity(BLACK_KEY, ls2.get(5)[2]));
                listPiano.add(new PianoKeyEntity(WHITE_KEY, ls.get(5)[4]));
                listPiano.add(new PianoKeyEntity(BLACK_KEY, ls2.get(5)[3]));
                listPiano.add(new PianoKeyEntity(WHITE_KEY, ls.get(5)[5]));
                listPiano.add(new PianoKeyEntity(BLACK_KEY, ls2.get(5)[4]));

                listPiano.add(new PianoKeyEntity(WHITE_KEY, ls.get(5)[6]));
                listPiano.add(new PianoKeyEntity(WHITE_KEY, ls.get(6)[0]));
                listPiano.add(new PianoKeyEntity(BLACK_KEY, ls2.get(6)[0]));
                listPiano.add(new PianoKeyEntity(WHITE_KEY, ls.get(6)[1]));
                listPiano.add(new PianoKeyEntity(BLACK_KEY, ls2.get(6)[1]));
                listPiano.add(new PianoKeyEntity(WHITE_KEY, ls.get(6)[2]));

                listPiano.add(new PianoKeyEntity(WHITE_KEY, ls.get(6)[3]));
                listPiano.add(new PianoKeyEntity(BLACK_KEY, ls2.get(6)[2]));
                listPiano.add(new PianoKeyEntity(WHITE_KEY, ls.get(6)[4]));
                listPiano.add(new PianoKeyEntity(BLACK_KEY, ls2.get(6)[3]));
                listPiano.add(new PianoKeyEntity(WHITE_KEY, ls.get(6)[5]));
                listPiano.add(new PianoKeyEntity(BLACK_KEY, ls2.get(6)[4]));

                listPiano.add(new PianoKeyEntity(WHITE_KEY, ls.get(6)[6]));
                listPiano.add(new PianoKeyEntity(WHITE_KEY, ls.get(7)[0]));
                listPiano.add(new PianoKeyEntity(BLACK_KEY, ls2.get(7)[0]));
                listPiano.add(new PianoKeyEntity(WHITE_KEY, ls.get(7)[1]));
                listPiano.add(new PianoKeyEntity(BLACK_KEY, ls2.get(7)[1]));
                listPiano.add(new PianoKeyEntity(WHITE_KEY, ls.get(7)[2]));

                listPiano.add(new PianoKeyEntity(WHITE_KEY, ls.get(7)[3]));
                listPiano.add(new PianoKeyEntity(BLACK_KEY, ls2.get(7)[2]));
                listPiano.add(new PianoKeyEntity(WHITE_KEY, ls.get(7)[4]));
                listPiano.add(new PianoKeyEntity(BLACK_KEY, ls2.get(7)[3]));
                listPiano.add(new PianoKeyEntity(WHITE_KEY, ls.get(7)[5]));
                listPiano.add(new PianoKeyEntity(BLACK_KEY, ls2.get(7)[4]));

                listPiano.add(new PianoKeyEntity(WHITE_KEY, ls.get(7)[6]));
                listPiano.add(new PianoKeyEntity(WHITE_KEY, ls.get(8)[0]));
                for (int i = 0; i < listPiano.size(); i++) {
                    PianoKeyEntity pianoKeyEntity = listPiano.get(i);
                    PianoKey pianoKey = pianoKeyEntity.getPianoKey();
                    Rect rect = pianoKey.getKeyDrawable().getBounds();
                    // Each row is replaced by three values: the color code (0 white, 1 black), the
                    // left edge and the right edge of the key's drawable bounds.
                    vitrivitri[i] = new int[]{pianoKeyEntity.getBlackOrWhite(), rect.left, rect.right};
                }
            }
            // Drawing is enabled whenever a Piano exists, even when the key lists were empty.
            isFinishPiano = false;
        }
        return vitrivitri;
    }


    /**
     * Builds the same 88 entries in the same order as calculateKeyPositionNews but in a new list,
     * leaving listPiano untouched; it returns an empty list when mPiano is null or either key list
     * is empty.
     */
    public List<PianoKeyEntity> calculateListPianoKeyNews() {

        if (mPiano != null) {
            List<PianoKey[]> ls = mPiano.getWhitePianoKeys();
            List<PianoKey[]> ls2 = mPiano.getBlackPianoKeys();

            if (ls.size() > 0 && ls2.size() > 0) {
                List<PianoKeyEntity> listpk = new ArrayList<>();
                listpk.add(new PianoKeyEntity(WHITE_KEY, ls.get(0)[0]));
                listpk.add(new PianoKeyEntity(BLACK_KEY, ls2.get(0)[0]));
                listpk.add(new PianoKeyEntity(WHITE_KEY, ls.get(0)[1]));
                listpk.add(new PianoKeyEntity(WHITE_KEY, ls.get(1)[0]));
                listpk.add(new PianoKeyEntity(BLACK_KEY, ls2.get(1)[0]));
                listpk.add(new PianoKeyEntity(WHITE_KEY, ls.get(1)[1]));
                listpk.add(new PianoKeyEntity(BLACK_KEY, ls2.get(1)[1]));
                listpk.add(new PianoKeyEntity(WHITE_KEY, ls.get(1)[2]));
                listpk.add(new PianoKeyEntity(WHITE_KEY, ls.get(1)[3]));
                listpk.add(new PianoKeyEntity(BLACK_KEY, ls2.get(1)[2]));
                listpk.add(new PianoKeyEntity(WHITE_KEY, ls.get(1)[4]));
                listpk.add(new PianoKeyEntity(BLACK_KEY, ls2.get(1)[3]));
                listpk.add(new PianoKeyEntity(WHITE_KEY, ls.get(1)[5]));
                listpk.add(new PianoKeyEntity(BLACK_KEY, ls2.get(1)[4]));

                listpk.add(new PianoKeyEntity(WHITE_KEY, ls.get(1)[6]));
                listpk.add(new PianoKeyEntity(WHITE_KEY, ls.get(2)[0]));
                listpk.add(new PianoKeyEntity(BLACK_KEY, ls2.get(2)[0]));
                listpk.add(new PianoKeyEntity(WHITE_KEY, ls.get(2)[1]));
                listpk.add(new PianoKeyEntity(BLACK_KEY, ls2.get(2)[1]));
                listpk.add(new PianoKeyEntity(WHITE_KEY, ls.get(2)[2]));
                listpk.add(new PianoKeyEntity(WHITE_KEY, ls.get(2)[3]));
                listpk.add(new PianoKeyEntity(BLACK_KEY, ls2.get(2)[2]));
                listpk.add(new PianoKeyEntity(WHITE_KEY, ls.get(2)[4]));
                listpk.add(new PianoKeyEntity(BLACK_KEY, ls2.get(2)[3]));
                listpk.add(new PianoKeyEntity(WHITE_KEY, ls.get(2)[5]));
                listpk.add(new PianoKeyEntity(BLACK_KEY, ls2.get(2)[4]));

                listpk.add(new PianoKeyEntity(WHITE_KEY, ls.get(2)[6]));
                listpk.add(new PianoKeyEntity(WHITE_KEY, ls.get(3)[0]));
                listpk.add(new PianoKeyEntity(BLACK_KEY, ls2.get(3)[0]));
                listpk.add(new PianoKeyEntity(WHITE_KEY, ls.get(3)[1]));
                listpk.add(new PianoKeyEntity(BLACK_KEY, ls2.get(3)[1]));
                listpk.add(new PianoKeyEntity(WHITE_KEY, ls.get(3)[2]));

                listpk.add(new PianoKeyEntity(WHITE_KEY, ls.get(3)[3]));
                listpk.add(new PianoKeyEntity(BLACK_KEY, ls2.get(3)[2]));
                listpk.add(new PianoKeyEntity(WHITE_KEY, ls.get(3)[4]));
                listpk.add(new PianoKeyEntity(BLACK_KEY, ls2.get(3)[3]));
                listpk.add(new PianoKeyEntity(WHITE_KEY, ls.get(3)[5]));
                listpk.add(new PianoKeyEntity(BLACK_KEY, ls2.get(3)[4]));

                listpk.add(new PianoKeyEntity(WHITE_KEY, ls.get(3)[6]));
                listpk.add(new PianoKeyEntity(WHITE_KEY, ls.get(4)[0]));
                listpk.add(new PianoKeyEntity(BLACK_KEY, ls2.get(4)[0]));
                listpk.add(new PianoKeyEntity(WHITE_KEY, ls.get(4)[1]));
                listpk.add(new PianoKeyEntity(BLACK_KEY, ls2.get(4)[1]));
                listpk.add(new PianoKeyEntity(WHITE_KEY, ls.get(4)[2]));
                listpk.add(new PianoKeyEntity(WHITE_KEY, ls.get(4)[3]));
                listpk.add(new PianoKeyEntity(BLACK_KEY, ls2.get(4)[2]));
                listpk.add(new PianoKeyEntity(WHITE_KEY, ls.get(4)[4]));

                listpk.add(new PianoKeyEntity(BLACK_KEY, ls2.get(4)[3]));
                listpk.add(new PianoKeyEntity(WHITE_KEY, ls.get(4)[5]));
                listpk.add(new PianoKeyEntity(BLACK_KEY, ls2.get(4)[4]));

                listpk.add(new PianoKeyEntity(WHITE_KEY, ls.get(4)[6]));
                listpk.add(new PianoKeyEntity(WHITE_KEY, ls.get(5)[0]));
                listpk.add(new PianoKeyEntity(BLACK_KEY, ls2.get(5)[0]));
                listpk.add(new PianoKeyEntity(WHITE_KEY, ls.get(5)[1]));
                listpk.add(new PianoKeyEntity(BLACK_KEY, ls2.get(5)[1]));
                listpk.add(new PianoKeyEntity(WHITE_KEY, ls.get(5)[2]));

                listpk.add(new PianoKeyEntity(WHITE_KEY, ls.get(5)[3]));
                listpk.add(new PianoKeyEntity(BLACK_KEY, ls2.get(5)[2]));
                listpk.add(new PianoKeyEntity(WHITE_KEY, ls.get(5)[4]));
                listpk.add(new PianoKeyEntity(BLACK_KEY, ls2.get(5)[3]));
                listpk.add(new PianoKeyEntity(WHITE_KEY, ls.get(5)[5]));
                listpk.add(new PianoKeyEntity(BLACK_KEY, ls2.get(5)[4]));

                listpk.add(new PianoKeyEntity(WHITE_KEY, ls.get(5)[6]));
                listpk.add(new PianoKeyEntity(WHITE_KEY, ls.get(6)[0]));
                listpk.add(new PianoKeyEntity(BLACK_KEY, ls2.get(6)[0]));
                listpk.add(new PianoKeyEntity(WHITE_KEY, ls.get(6)[1]));
                listpk.add(new PianoKeyEntity(BLACK_KEY, ls2.get(6)[1]));
                listpk.add(new PianoKeyEntity(WHITE_KEY, ls.get(6)[2]));

                listpk.add(new PianoKeyEntity(WHITE_KEY, ls.get(6)[3]));
                listpk.add(new PianoKeyEntity(BLACK_KEY, ls2.get(6)[2]));
                listpk.add(new PianoKeyEntity(WHITE_KEY, ls.get(6)[4]));
                listpk.add(new PianoKeyEntity(BLACK_KEY, ls2.get(6)[3]));
                listpk.add(new PianoKeyEntity(WHITE_KEY, ls.get(6)[5]));
                listpk.add(new PianoKeyEntity(BLACK_KEY, ls2.get(6)[4]));

                listpk.add(new PianoKeyEntity(WHITE_KEY, ls.get(6)[6]));
                listpk.add(new PianoKeyEntity(WHITE_KEY, ls.get(7)[0]));
                listpk.add(new PianoKeyEntity(BLACK_KEY, ls2.get(7)[0]));
                listpk.add(new PianoKeyEntity(WHITE_KEY, ls.get(7)[1]));
                listpk.add(new PianoKeyEntity(BLACK_KEY, ls2.get(7)[1]));
                listpk.add(new PianoKeyEntity(WHITE_KEY, ls.get(7)[2]));

                listpk.add(new PianoKeyEntity(WHITE_KEY, ls.get(7)[3]));
                listpk.add(new PianoKeyEntity(BLACK_KEY, ls2.get(7)[2]));
                listpk.add(new PianoKeyEntity(WHITE_KEY, ls.get(7)[4]));
                listpk.add(new PianoKeyEntity(BLACK_KEY, ls2.get(7)[3]));
                listpk.add(new PianoKeyEntity(WHITE_KEY, ls.get(7)[5]));
                listpk.add(new PianoKeyEntity(BLACK_KEY, ls2.get(7)[4]));

                listpk.add(new PianoKeyEntity(WHITE_KEY, ls.get(7)[6]));
                listpk.add(new PianoKeyEntity(WHITE_KEY, ls.get(8)[0]));

                return listpk;
            }
            isFinishPiano = false;
        }
        return new ArrayList<>();

    }

    /**
     * Rebuilds the key layout for the last measured height, for callers that need it outside a
     * measure pass.
     */
    public void initPiano() {
        mPiano.initPiano(height, valueCurrrentScaleWidth);
    }

    /** Keys held on the two-instrument game's keyboard, for its visualizer. */
    public List<PianoKey> listPianoKeyPressSort = new ArrayList<>();
    public List<PianoKey> listKeyFocus = new ArrayList<>();

    /** handleDown for the two-instrument game, which also keeps the keys held. */
    public void handleDownMulti(int index, MotionEvent event, PianoManagerMulti pianoManager) {
        handleDown(index, event, pianoManager);
        // Copies pressedKeys, so later releases do not change this snapshot.
        listPianoKeyPressSort = new ArrayList<>(pressedKeys);
    }

    /** New sounds for the instrument saved since. */
    public void reloadSoundControlFromPiano() {
        // The old pool is released before the new controller replaces it, so every later play call
        // goes to the new one.
        soundController.releaseSoundPool(context);
        soundController = new SoundControllers(context);
    }

    public float getScaleZoomPiano() {
        return mScaleFactor;
    }


    /**
     * Raises the zoom by step, stopping at maxScaleZoom: 1.1 plus 0.2 gives 1.2. The Piano is then
     * rebuilt at the new width and listPiano recomputed before the scroll is re-applied, since
     * scroll reads the new piano width.
     */
    public void pressZoomIn(float step) {

        if (mScaleFactor + step >= maxScaleZoom) {
            mScaleFactor = maxScaleZoom;
        } else {
            mScaleFactor = (mScaleFactor + step);
        }


        mPiano.setScaleWidthPiano(mScaleFactor);

        mPiano.initPiano(height, valueCurrrentScaleWidth);
        calculateKeyPositionNews();
        // The same seek bar progress on the new width, so the window stays on the keyboard.
        scroll(progress);

        refeshView();

    }

    /**
     * Lowers the zoom by step, stopping at minScaleZoom: 0.7 minus 0.2 gives 0.6, and the same
     * rebuild and rescroll follow as in pressZoomIn.
     */
    public void pressZoomOut(float step) {
        if (mScaleFactor - step <= minScaleZoom) {
            mScaleFactor = minScaleZoom;
        } else {
            mScaleFactor = (mScaleFactor - step);
        }

        mPiano.setScaleWidthPiano(mScaleFactor);

        mPiano.initPiano(height, valueCurrrentScaleWidth);
        calculateKeyPositionNews();
        // The same seek bar progress on the new width, so the window stays on the keyboard.
        scroll(progress);

        refeshView();

    }

    public float getScalePiano() {
        return mPiano.getScalePiano();
    }

    /**
     * The default View implementation returns the scroll x that scroll sets with scrollTo.
     */
    public int getHorizontalOffset() {
        return super.computeHorizontalScrollOffset();
    }

    /**
     * Presses every unpressed key whose area contains the touch of pointer index; exceptions, such
     * as clip being unset before the first frame, are caught and printed.
     */
    public void handleDown(int index, MotionEvent event, PianoManager pianoManager) {
        try {

            // Maps the touch into unscaled piano units: with zoom 0.5 and scroll 400, clip.left is
            // 800, so a touch at x 100 gives 100 / 0.5 + 800 = 1000, the same as (100 + 400) /
            // 0.5.
            int x = (int) (event.getX(index) / mScaleFactor + clip.left);
            int y = (int) (event.getY(index) + clip.top);
            // Rebuilds listPiano from the current keys so hit tests and note numbers match the
            // present zoom.
            calculateKeyPositionNews();

            for (int j = 0; j < listPiano.size(); j++) {
                PianoKeyEntity pianoKeyEntity = listPiano.get(j);
                PianoKey pianoKey = pianoKeyEntity.getPianoKey();
                // Skipping keys already pressed keeps a second finger on a held key from playing
                // it again.
                if (!pianoKey.isPressed() && pianoKey.contain(x, y)) {
                    handleWhiteKeyDown(index, event, pianoKey, pianoManager);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Marks the key pressed and ties it to the pointer id so handleMove can release it later,
     * plays its note with 127 as the second argument, adds it to pressedKeys for onDraw, and
     * reports the same note number to the manager when one is given.
     */
    private void handleWhiteKeyDown(int index, MotionEvent event, PianoKey pianoKey, PianoManager pianoManager) {
        pianoKey.getKeyDrawable().setState(new int[]{
                android.R.attr.state_pressed
        });
        pianoKey.setIsPressed(true);

        if (event != null) {
            pianoKey.setFingerId(event.getPointerId(index));
        }
        dem = 0;
        soundController.play(convertPianoKeyToNoteNumber(pianoKey), 127);
        pressedKeys.add(pianoKey);
        if (pianoManager != null) {
            pianoManager.pressNote(convertPianoKeyToNoteNumber(pianoKey));
        }

        refeshView();
    }


    /**
     * Returns the position in listPianoKeyPress of the first key with the same group and position,
     * ignoring color, or -1.
     */
    private int getIndexPressed(PianoKey pd) {
        for (int i = 0; i < listPianoKeyPress.size(); i++) {
            if (pd.getGroup() == listPianoKeyPress.get(i).getGroup() && pd.getPositionOfGroup() == listPianoKeyPress.get(i).getPositionOfGroup()) {
                return i;
            }
        }
        return -1;
    }

    /**
     * The note number is 21 plus the key's index in listPiano, so index 39 gives 60; it returns -1
     * when the key is not in listPiano or the list is empty. listPiano must already be built,
     * which handleDown ensures before pressing.
     */
    public int convertPianoKeyToNoteNumber(PianoKey pk) {
        if (mPiano != null) {

            // MIDI note number: the first key (A0) is 21
            if (listPiano.size() > 0) {
                int indexKey = getIndexFromListPianoKey(listPiano, pk);
                if (indexKey != -1) {
                    return 21 + indexKey;
                }

            }

        }

        return -1;
    }

    /**
     * Looks up by equals on the key, so the key must be one of the objects listPiano holds.
     */
    private int getIndexFromListPianoKey(List<PianoKeyEntity> listPianoKeyEntity, PianoKey pianoKey) {
        for (int i = 0; i < listPianoKeyEntity.size(); i++) {
            PianoKeyEntity pianoKeyEntityNew = listPianoKeyEntity.get(i);
            if (pianoKey.equals(pianoKeyEntityNew.getPianoKey())) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Inverse of convertPianoKeyToNoteNumber: note 21 gives index 0 and note 108 gives index 87;
     * null is returned only when listPiano is empty.
     */
    public PianoKey getPianoKeyFromNoteNumberListPianoKey(int noteNumber) {
        int index = noteNumber - 21;
        if(listPiano.size()>0){
            return   listPiano.get(index).getPianoKey();
        }
        return null;
    }

    /**
     * Same as handleWhiteKeyDown except that it leaves dem alone and reports nothing to a piano
     * manager.
     */
    private void handleBlackKeyDown(int index, MotionEvent event, PianoKey pianoKey, PianoManager pianoManager) {
        pianoKey.getKeyDrawable().setState(new int[]{
                android.R.attr.state_pressed
        });
        pianoKey.setIsPressed(true);
        if (event != null) {
            pianoKey.setFingerId(event.getPointerId(index));
        }
        soundController.play(convertPianoKeyToNoteNumber(pianoKey), 127);
        pressedKeys.add(pianoKey);
        refeshView();
    }

    /**
     * Releases every key this pointer pressed that is no longer under it. Sliding onto a new key
     * does not press it here. The iterator's remove() is used so the list can shrink during the
     * loop.
     */
    public void handleMove(int index, MotionEvent event) {
        try {
            final int x = (int) (event.getX(index) / mScaleFactor + clip.left);
            final int y = (int) (event.getY(index) + clip.top);
            Iterator<PianoKey> iterator = pressedKeys.iterator();
            while (iterator.hasNext()) {
                PianoKey key = iterator.next();
                if (key.getFingerId() == event.getPointerId(index) && !key.contain(x, y)) {
                    key.getKeyDrawable().setState(new int[]{
                            -android.R.attr.state_pressed
                    });
                    // A negated attribute in a state set marks that state as absent, so the
                    // drawable shows as not pressed.
                    invalidate(key.getKeyDrawable().getBounds());
                    key.setIsPressed(false);
                    key.resetFingerId();
                    iterator.remove();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }


    }

    /**
     * Clearing checkPlay stops mAction from rescheduling itself, and its pending runs are dropped.
     */
    public void stop() {
        checkPlay = false;
        mHandler.removeCallbacks(mAction);
    }

    /**
     * Posts one run of mAction after 20 ms; each call adds another post, and stop removes them
     * all.
     */
    public void start() {
        try {
            mHandler.postDelayed(mAction, 20);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Releases at most one key: the first pressed key under the lifted pointer.
     */
    public void handlePointerUp(int index, MotionEvent event) {
        try {
            final int x = (int) (event.getX(index) / mScaleFactor + clip.left);
            final int y = (int) (event.getY(index) + clip.top);
            // releases the first pressed key under the pointer
            for (PianoKey key : pressedKeys) {
                if (key.contain(x, y)) {

                    key.setIsPressed(false);
                    key.resetFingerId();
                    key.getKeyDrawable().setState(new int[]{
                            -android.R.attr.state_pressed
                    });
                    invalidate(key.getKeyDrawable().getBounds());
                    // Removing from pressedKeys inside its for-each loop works only because break
                    // ends the loop right away; continuing would throw
                    // ConcurrentModificationException.
                    pressedKeys.remove(key);
                    break;
                }

            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }


    }

    /**
     * Releases every held key regardless of pointer, then empties pressedKeys after the loop,
     * since clearing inside it would break the iteration.
     */
    public void handleUp() {
        try {
            if (pressedKeys.size() > 0) {
                for (PianoKey key : pressedKeys) {
                    key.getKeyDrawable().setState(new int[]{
                            -android.R.attr.state_pressed
                    });
                    key.setIsPressed(false);
                    invalidate(key.getKeyDrawable().getBounds());
                }
                pressedKeys.clear();

            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }


    }


    /**
     * Piano width in pixels as built by Piano; scroll and autoScroll take their scroll range from
     * it minus the layout width.
     */
    public int getPianoWidth() {
        return mPiano.getPianoWidth();
    }

    public int getPianoWidthKeyNote() {
        return mPiano.getPianoWidthKeyNote();
    }


    public int getLayoutWidth() {
        return layoutWidth;
    }

    /**
     * Arrays of any other length are ignored and the current colors kept.
     */
    public void setPianoColors(String[] colors) {
        if (colors.length == 9) {
            this.pianoColors = colors;
        }
    }

    public void setCanPress(boolean canPress) {
        this.canPress = canPress;
    }

    /**
     * Maps progress 0 to 100 onto a scroll x from 0 to pianoWidth minus layoutWidth: with a piano
     * 3000 wide and a layout 1000 wide, progress 25 gives 500. Progress 100 uses the difference
     * directly, and 0 stays at 0 without reading any width.
     */
    public void scroll(int progress) {
        int pointX = 0;
        if (progress != 0) {
            if (progress != 100) {
                pointX = (int) (progress / 100f * (getPianoWidth() - getLayoutWidth()));
            } else {
                pointX = getPianoWidth() - getLayoutWidth();
            }
        }

        // The same x sets the draw window for onDraw, the visible range for autoScroll and the
        // view's own scroll offset, so all three stay in step.
        this.pointXDraw = pointX;
        this.minRange = pointX;
        this.maxRange = pointX + getLayoutWidth();
        scrollTo(pointX, 0);
        this.progress = progress;
    }

    public void setSoundPollMaxStream(int maxStream) {
        this.maxStream = maxStream;
    }

    /**
     * Density here is the screen's x dpi over the 160 dpi baseline: at 320 dpi, 10 dp gives 20 px.
     */
    private int dpToPx(int dp) {
        float density = getContext()
                .getResources()
                .getDisplayMetrics()
                .xdpi / DisplayMetrics.DENSITY_DEFAULT;
        return Math.round(dp * density);
    }

    /**
     * Scrolls the keyboard, and the piano roll when given, so the key is in view; keys with no
     * area rectangles or a null first one are left alone.
     */
    public void autoScroll(PianoKey key, PianoRollView pianoRollView) {

        if (key == null) {
            return;
        }
        if (key.getAreaOfKey() == null || key.getAreaOfKey().length <= 0 || key.getAreaOfKey()[0] == null) {
            return;
        }
        // The key's horizontal extent is the smallest left and largest right over all its non-null
        // area rectangles, scaled by the zoom so it compares with minRange and maxRange.
        int leftEdge = (int) (key.getAreaOfKey()[0].left * mScaleFactor);
        int rightEdge = (int) (key.getAreaOfKey()[0].right * mScaleFactor);
        for (int k = 1; k < key.getAreaOfKey().length; k++) {
            if (key.getAreaOfKey()[k] == null) {
                continue;
            }
            if ((int) (key.getAreaOfKey()[k].left * mScaleFactor) < leftEdge) {
                leftEdge = (int) (key.getAreaOfKey()[k].left * mScaleFactor);
            }
            if ((int) (key.getAreaOfKey()[k].right * mScaleFactor) > rightEdge) {
                rightEdge = (int) (key.getAreaOfKey()[k].right * mScaleFactor);
            }
        }

        // Nothing happens when the whole key already lies inside the visible range.
        if (leftEdge < minRange || rightEdge > maxRange) {
            // Progress is the left edge as a percentage of the scroll range, at most 100: leftEdge = 1000
            // with a width of 3000 and a layout width of 1000 gives 50. The roll view gets the
            // same value so both stay aligned.
            int progressTemp = (int) Math.min(100, 100f * leftEdge / (getPianoWidth() - getLayoutWidth()));
            scroll(progressTemp);
            if (pianoRollView != null) {
                pianoRollView.scroll(progressTemp);
            }

        }
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        super.onRestoreInstanceState(state);
        // Re-applies the stored progress 200 ms later through scrollToProgress;
        // onDetachedFromWindow removes that post if the view leaves first.
        this.postDelayed(scrollToProgress, 200);
    }

    /**
     * Kept in a field so the same instance can be both posted and removed.
     */
    private final Runnable scrollToProgress = () -> scroll(progress);


}
