/*
 * Runs a playable piano screen where each note tag is tied to a SoundPool sample and to an
 * ImageView that floats up and fades when that note plays. onCreate builds the pool, fills both
 * maps through loadSound and attaches a PianoTouchListener to each key button. playPianoNote then
 * looks up both maps by the touched view's tag, so it relies on loadSound having run first, and
 * onDestroy releases the pool.
 */
package game.piano.symbol.activities;

import animation.HideOnEndListener;

import touch.PianoTouchListener;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.media.AudioAttributes;
import android.media.SoundPool;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.Button;
import android.widget.ImageView;

import java.util.HashMap;

import base.BaseActivity;
import base.NoteClickListener;

import game.piano.symbol.R;

public class PlayPianoActivity extends BaseActivity {

    public SoundPool soundPool;
    public HashMap<String, Integer> soundIds;
    public HashMap<String, ImageView> noteViews;

    /**
     * Translation and alpha are reset before starting, so a tap during a running animation
     * restarts the effect at the key instead of mid-flight. One ObjectAnimator then moves the view
     * 200 px up while alpha goes 0, 1, 0 over 800 ms.
     */
    public static void playFadeAnimation(final ImageView targetView) {
        // Reset ảnh về trạng thái ban đầu
        targetView.setTranslationY(0f);
        targetView.setAlpha(0f);
        targetView.setVisibility(View.VISIBLE);

        // Dùng ObjectAnimator để kết hợp cả hai hiệu ứng
        ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(targetView,
                PropertyValuesHolder.ofFloat(View.TRANSLATION_Y, 0f, -200f),
                PropertyValuesHolder.ofFloat(View.ALPHA, 0f, 1f, 0f)
        );

        animator.setDuration(800);
        animator.setInterpolator(new AccelerateDecelerateInterpolator());

        animator.addListener(new HideOnEndListener(targetView));

        // Chạy animation
        animator.start();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_play_piano);

        // Khởi tạo nút back và các click listener
        View backButton = findViewById(R.id.btn_play_back);
        backButton.setOnClickListener(new NoteClickListener(this, 0));
        View settingButton = findViewById(R.id.btn_play_setting);
        settingButton.setOnClickListener(new NoteClickListener(this, 1));

        // Cấu hình SoundPool
        AudioAttributes audioAttributes = new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_GAME)
                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                .build();

        // Up to ten notes can sound together; past that, SoundPool stops the oldest of the
        // equal-priority streams to start the new one.
        soundPool = new SoundPool.Builder()
                .setMaxStreams(10)
                .setAudioAttributes(audioAttributes)
                .build();

        // Khởi tạo HashMap để lưu âm thanh và hình ảnh
        soundIds = new HashMap<>();
        noteViews = new HashMap<>();

        // Load các âm thanh và liên kết hình ảnh
        loadSound(R.raw.c4, R.id.img_c4, "c4");
        loadSound(R.raw.cs4, R.id.img_cs4, "cs4");
        loadSound(R.raw.d4, R.id.img_d4, "d4");
        loadSound(R.raw.ds4, R.id.img_ds4, "ds4");
        loadSound(R.raw.e4, R.id.img_e4, "e4");
        loadSound(R.raw.es4, R.id.img_es4, "es4");
        loadSound(R.raw.f4, R.id.img_f4, "f4");
        loadSound(R.raw.fs4, R.id.img_fs4, "fs4");
        loadSound(R.raw.g4, R.id.img_g4, "g4");
        loadSound(R.raw.gs4, R.id.img_gs4, "gs4");
        loadSound(R.raw.a4, R.id.img_a4, "a4");
        loadSound(R.raw.as4, R.id.img_as4, "as4");
        loadSound(R.raw.b4, R.id.img_b4, "b4");
        loadSound(R.raw.g4, R.id.img_bs4, "bs4");

        // Mảng ID của các button trong layout
        int[] buttonIds = {
                R.id.btn_piano_c4, R.id.btn_piano_cs4, R.id.btn_piano_d4, R.id.btn_piano_ds4, R.id.btn_piano_e4,
                R.id.btn_piano_f4, R.id.btn_piano_fs4, R.id.btn_piano_g4, R.id.btn_piano_gs4, R.id.btn_piano_a4,
                R.id.btn_piano_as4, R.id.btn_piano_b4
        };

        // Gán sự kiện touch cho từng button
        for (int id : buttonIds) {
            Button button = findViewById(id);
            if (button != null) {
                button.setOnTouchListener(new PianoTouchListener(this));
            }
        }
    }

    // Phương thức load âm thanh và liên kết với hình ảnh
    public final void loadSound(int soundResId, int imageViewId, String noteTag) {
        int soundId = soundPool.load(this, soundResId, 1);
        soundIds.put(noteTag, soundId);
        noteViews.put(noteTag, findViewById(imageViewId));
    }

    /**
     * A tag with no loaded sample does nothing, and the image animates only when the sample was
     * found. Play uses full volume on both channels, priority 0, no loop and rate 1.0.
     */
    public void playPianoNote(View view) {
        String noteTag = (String) view.getTag();
        Integer soundId = soundIds.get(noteTag);
        ImageView noteImg = noteViews.get(noteTag);

        if (soundId != null) {
            soundPool.play(soundId, 1.0f, 1.0f, 0, 0, 1.0f);

            // Hiệu ứng fade-in và fade-out
            if (noteImg != null) {
                playFadeAnimation(noteImg);
            }
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Nulling the field after release lets this check skip a second release.
        if (soundPool != null) {
            soundPool.release();
            soundPool = null;
        }
    }
}
