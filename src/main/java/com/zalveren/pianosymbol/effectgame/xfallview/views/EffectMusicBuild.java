package com.zalveren.pianosymbol.effectgame.xfallview.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;
import android.view.ViewGroup;

import com.zalveren.pianosymbol.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

/**
 * Music notes falling over the whole window. The notes are drawn by an overlay view added on top
 * of the given ViewGroup (the window's decor view) and found again there by its tag, so a Builder
 * made later, for example in onStop, stops the effect that an earlier one started.
 */
public class EffectMusicBuild {

    private static final String TAG_FALL_VIEW = "EffectMusicBuild.FallView";
    /** The note images the effect draws: the app's note icon, not the tiles, so it is never taken for a tile. */
    private static final int[] NOTE_IMAGES = {R.drawable.ic_note1};

    private EffectMusicBuild() {
    }

    public static class Builder {
        private final ViewGroup viewGroup;

        public Builder(ViewGroup viewGroup) {
            this.viewGroup = viewGroup;
        }

        /** Draws the music-note images. */
        public Builder setSrcArrayImage() {
            fallView().setImages(NOTE_IMAGES);
            return this;
        }

        public Builder startFall() {
            fallView().start();
            return this;
        }

        /**
         * @param duration milliseconds a note takes to fall the whole height
         * @param count    notes set falling at a time
         */
        public Builder animate(int duration, int count) {
            fallView().setTiming(duration, count);
            return this;
        }

        /** Stops the running effect, if there is one, and clears its notes. */
        public Builder stopFall() {
            View view = viewGroup.findViewWithTag(TAG_FALL_VIEW);
            if (view instanceof FallView) {
                ((FallView) view).stop();
            }
            return this;
        }

        public EffectMusicBuild build() {
            return new EffectMusicBuild();
        }

        private FallView fallView() {
            View view = viewGroup.findViewWithTag(TAG_FALL_VIEW);
            if (view instanceof FallView) {
                return (FallView) view;
            }
            FallView fallView = new FallView(viewGroup.getContext());
            fallView.setTag(TAG_FALL_VIEW);
            viewGroup.addView(fallView, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            return fallView;
        }
    }

    /**
     * The overlay: a few note bitmaps moving down, redrawn every frame while it runs. It takes no
     * touches, so the views below it play on.
     */
    private static class FallView extends View {
        private static final long FRAME_MS = 33;
        private final List<Bitmap> bitmaps = new ArrayList<>();
        private final List<float[]> notes = new ArrayList<>(); // x, y, image index, size
        private final RectF rect = new RectF();
        private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        private final Random random = new Random();
        private int duration = 3000;
        private int count = 1;
        private long elapsedSinceWave;

        private final Runnable frame = new Runnable() {
            @Override
            public void run() {
                step();
                invalidate();
                postDelayed(this, FRAME_MS);
            }
        };

        FallView(Context context) {
            super(context);
            paint.setAlpha(150);
        }

        void setImages(int[] images) {
            bitmaps.clear();
            int size = (int) (40 * getResources().getDisplayMetrics().density);
            for (int image : images) {
                Bitmap bitmap = BitmapFactory.decodeResource(getResources(), image);
                if (bitmap != null) {
                    bitmaps.add(Bitmap.createScaledBitmap(bitmap, size, size, true));
                }
            }
        }

        void setTiming(int duration, int count) {
            this.duration = Math.max(duration, (int) FRAME_MS);
            this.count = Math.max(count, 1);
        }

        void start() {
            if (bitmaps.isEmpty()) {
                setImages(NOTE_IMAGES);
            }
            removeCallbacks(frame);
            setVisibility(VISIBLE);
            post(frame);
        }

        void stop() {
            removeCallbacks(frame);
            notes.clear();
            setVisibility(GONE);
        }

        /** Moves the notes down, drops those below the bottom and sets a new wave falling a third of a fall apart. */
        private void step() {
            int height = getHeight();
            float speed = (float) height * FRAME_MS / duration;
            Iterator<float[]> it = notes.iterator();
            while (it.hasNext()) {
                float[] note = it.next();
                note[1] += speed;
                if (note[1] > height) {
                    it.remove();
                }
            }
            elapsedSinceWave += FRAME_MS;
            if (!bitmaps.isEmpty() && elapsedSinceWave >= duration / 3) {
                elapsedSinceWave = 0;
                for (int i = 0; i < count; i++) {
                    int image = random.nextInt(bitmaps.size());
                    float size = bitmaps.get(image).getWidth() * (0.6f + 0.4f * random.nextFloat());
                    float x = random.nextFloat() * Math.max(getWidth() - size, 1);
                    notes.add(new float[]{x, -size, image, size});
                }
            }
        }

        @Override
        protected void onDraw(Canvas canvas) {
            for (float[] note : notes) {
                rect.set(note[0], note[1], note[0] + note[3], note[1] + note[3]);
                canvas.drawBitmap(bitmaps.get((int) note[2]), null, rect, paint);
            }
        }

        @Override
        protected void onDetachedFromWindow() {
            removeCallbacks(frame);
            super.onDetachedFromWindow();
        }
    }
}
