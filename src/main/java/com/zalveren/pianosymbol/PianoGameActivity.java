/*
 * Builds the Tiles screen from the keyboard view, the falling-note roll and a PianoManager that
 * drives both, loading the intent's MIDI Uri or a bundled asset. A pause panel, rl_PanelMenu,
 * covers the game; the pause button and Back pause the manager and show it, and resume hides it
 * and sets PLAYTAPDANH again. One seek bar scrolls the keyboard and the roll together. A 100 ms
 * task grows the progress strip and ends the game once the played fraction reaches 1.
 * ConstantGame.instancePianoActivity is the static handle other code uses to reach this screen,
 * and onDestroy clears it.
 */
package com.zalveren.pianosymbol;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.pribelor.FileUri;
import com.zalveren.pianosymbol.libnew.PianoView2;
import com.zalveren.pianosymbol.libnew.utils.ConstantGame;
import com.zalveren.pianosymbol.util.AdsManager;
import com.zalveren.pianosymbol.util.AudioManager;
import com.zalveren.pianosymbol.util.ConstSaveData;
import com.zalveren.pianosymbol.util.Utils;

/**
 * The Tiles game: the song's notes fall onto the keyboard and the player plays them in one of the
 * three play modes. The song's end opens SuccessGameActivity with the correct-note count.
 * gamemultiinstrument.PianoGameMultiActivity is its two-instrument twin.
 */
public class PianoGameActivity extends Activity implements SeekBar.OnSeekBarChangeListener, View.OnClickListener {

	/**
	 * The speed scale's factor: speeds run from 1/SPEED_MULTIPLIER to SPEED_MULTIPLIER, that is
	 * from 0.5 to 2.0.
	 */
	public final double SPEED_MULTIPLIER = 2.0;
	/**
	 * The number of speed seek-bar steps, and the divisor of the exponent in speedOf.
	 */
	public final int SEEK_BAR_DIVIDER = 20;
	/**
	 * Spinner icons, indexed by the same position as modes and the spinner's three labels, so the
	 * three must stay in the same order.
	 */
	private final int[] arr_images = {R.drawable.ic_follow, R.drawable.ic_rhythm, R.drawable.ic_auto};
	/**
	 * The play mode for each spinner position: 0 FOLLOW_YOU, 1 RYTHM_TAP, 2 PLAY_ALONG.
	 */
	private final PianoManager.PlayMode[] modes = {
			PianoManager.PlayMode.FOLLOW_YOU, PianoManager.PlayMode.RYTHM_TAP, PianoManager.PlayMode.PLAY_ALONG};

	public PianoManager pianoManager;
	public PianoView2 pianoView;
	public PianoRollView pianoRollView;
	/**
	 * The song being played; its Uri and its display name go to the result screen.
	 */
	protected FileUri file;
	private SeekBar seekBar;
	private RelativeLayout rl_PanelMenu;
	private Spinner playModeSpinner;
	private View sb_CurrentTime;
	/**
	 * The speed panel, kept so that its close button can dismiss it.
	 */
	private PopupWindow mpopup;
	/**
	 * The screen width in pixels, which is the strip's width at the song's end.
	 */
	private int maxWidth;
	/**
	 * Seek-bar steps, in percent, for one screen and for one key. They are computed on the first
	 * arrow click, and 0 means not yet computed.
	 */
	private int scrollProgress = 0, scrollProgressKeyNoteStep = 0;
	/**
	 * Set when the result screen is opened, so the task opens it only once.
	 */
	private boolean isLoadGameOver = false;
	/**
	 * Created with the activity on the main thread, so it runs the progress task there.
	 */
	public Handler mTimeHandler = new Handler();

	/** Draws the progress strip every 100 ms and opens the result screen at the song's end. */
	private final Runnable mUpdateTimeCurrentTask = new Runnable() {
		@Override
		public void run() {
			// onDestroy sets the manager to null; returning here without re-posting ends the loop.
			if (pianoManager == null) {
				return;
			}
			double played = pianoManager.getCurrentPulseTime() / pianoManager.midifile.getTotalPulses();
			if (played >= 1 && !isLoadGameOver) {
				isLoadGameOver = true;
				// The task is not re-posted here, so the progress loop stops with the game.
				startActivityPianoGame();
				return;
			}
			ViewGroup.LayoutParams layoutParams = sb_CurrentTime.getLayoutParams();
			layoutParams.height = 4;
			// On a 1080-pixel screen, a played value of 0.5 gives a 540-pixel strip.
			layoutParams.width = (int) (played * maxWidth);
			sb_CurrentTime.setLayoutParams(layoutParams);
			// Re-posts this task to run again in 100 ms, which keeps the loop going.
			updateSeekbarTimeCurrent();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		Utils.changeLanguage(getApplicationContext(),
				getResources().getConfiguration().locale.getLanguage().equals("vi") ? "vi" : "en");
		// The layout comes from the overridable getLayoutId, so it has to contain every view id
		// looked up below.
		setContentView(getLayoutId());
		// PianoView2 reads this handle's pianoManager while it draws.
		ConstantGame.instancePianoActivity = this;
		ConstantGame.TypeSelectDanhMucLoaiDan = ConstantGame.DanhMucLoaiDan.NORMAL;

		rl_PanelMenu = findViewById(R.id.rl_PanelMenu);
		rl_PanelMenu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				resume();
			}
		});
		pianoView = findViewById(R.id.KeyboardPianoView);
		pianoView.setSoundPollMaxStream(10);
		seekBar = findViewById(R.id.sb);
		seekBar.setOnSeekBarChangeListener(this);
		// The four scroll buttons and the two zoom buttons are all handled by onClick below.
		for (int id : new int[]{R.id.iv_left_arrow, R.id.iv_right_arrow, R.id.iv_left_step, R.id.iv_right_step, R.id.btn_zoomin, R.id.btn_zoomout}) {
			findViewById(id).setOnClickListener(this);
		}
		findViewById(R.id.iv_Pause).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AudioManager.playSoundClick(getApplicationContext());
				// Pauses before showing the panel; resume undoes both steps.
				pianoManager.setPlayState(PianoManager.PlayState.PAUSE);
				rl_PanelMenu.setVisibility(View.VISIBLE);
			}
		});
		findViewById(R.id.ll_PlayGame).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AudioManager.playSoundClick(getApplicationContext());
				resume();
			}
		});
		findViewById(R.id.rl_Instrument).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				AudioManager.playSoundClick(getApplicationContext());
				ConstantGame.TYPE_INSTRUMENT_FROM_PIANO_GAME = 1;
				startActivity(new Intent(getApplicationContext(), InstrumentsGameActivity.class));
			}
		});
		findViewById(R.id.btnBack).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AudioManager.playSoundClick(getApplicationContext());
				finish();
			}
		});
		findViewById(R.id.ll_Speed).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AudioManager.playSoundClick(getApplicationContext());
				showPanelCustomSpeed();
			}
		});
		findViewById(R.id.ll_Replay).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AudioManager.playSoundClick(getApplicationContext());
				pianoManager.loopBackward();
				// The result screen counts only the notes played after the restart.
				pianoManager.pianoPlaying.resetCorrectNote();
				resume();
			}
		});
		final View ll_LoaiDan = findViewById(R.id.ll_LoaiDan);
		ll_LoaiDan.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AudioManager.playSoundClick(getApplicationContext());
				showPopupLoaiDan(ll_LoaiDan);
			}
		});

		playModeSpinner = findViewById(R.id.spinnerPlayMode);
		playModeSpinner.setAdapter(new PlayModeAdapter(this, new String[]{getString(R.string.follow_your_playing),
				getString(R.string.rhythm_tapping), getString(R.string.play_strictly)}));
		playModeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				if (pianoManager != null) {
					// Position indexes modes, so position 0 picks FOLLOW_YOU. The null check
					// covers a selection reported while no manager exists.
					pianoManager.setPlayMode(modes[position]);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		findViewById(R.id.ll_PlayMode).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AudioManager.playSoundClick(getApplicationContext());
				playModeSpinner.performClick();
			}
		});

		pianoRollView = findViewById(R.id.piano_roll_container);
		pianoView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				pianoView.initPiano();
				switch (event.getActionMasked()) {
					case MotionEvent.ACTION_DOWN:
					case MotionEvent.ACTION_POINTER_DOWN:
						// Only new fingers hand their key to the manager; moves replay no presses.
						pianoView.handleDown(event.getActionIndex(), event, pianoManager);
						break;
					case MotionEvent.ACTION_MOVE:
						for (int i = 0; i < event.getPointerCount(); i++) {
							// Every pointer is moved before any is pressed, so each press sees the
							// updated positions.
							pianoView.handleMove(i, event);
						}
						for (int i = 0; i < event.getPointerCount(); i++) {
							pianoView.handleDown(i, event, null);
						}
						break;
					case MotionEvent.ACTION_POINTER_UP:
						pianoView.handlePointerUp(event.getActionIndex(), event);
						break;
					case MotionEvent.ACTION_UP:
						// The last finger's lift calls performClick, as a view with a touch
						// listener should, so click and accessibility handling still see a click.
						pianoView.handleUp();
						pianoView.performClick();
						break;
				}
				// Returning true claims the gesture, so the view keeps getting its later events.
				return true;
			}
		});
		// The manager is built after the keyboard and roll it drives have been found.
		pianoManager = createPianoManager();
		pianoRollView.setPianoManager(pianoManager);
		pianoManager.setPlayState(PianoManager.PlayState.PLAYTAPDANH);
		// Every start plays at normal speed, so the speed panel opens at 100%.
		ConstSaveData.SaveDataTypeFloatByName(getApplicationContext(), ConstSaveData.SPEED_GAME, 1.0f);

		// Ads load only while the saved remove-ads value is 0, which is also its default.
		if (ConstSaveData.GetDataTypeNumberByName(getApplicationContext(), ConstSaveData.DATA_REMOVE_ADS, 0) == 0) {
			loadFullAds();
		}

		sb_CurrentTime = findViewById(R.id.sb_CurrentTime);
		DisplayMetrics display = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(display);
		maxWidth = display.widthPixels;

		Uri midi = getIntent().getData();
		// Without intent data, the bundled asset plays. A null MidiTitleID makes FileUri use the
		// Uri's last segment, shown here as "Beethoven: Moonlight Sonata".
		file = new FileUri(midi != null ? midi : Uri.parse("file:///android_asset/Beethoven__Moonlight_Sonata.mid"),
				getIntent().getStringExtra("MidiTitleID"));
		// The song is handed over last, after sb_CurrentTime and maxWidth are set, because the
		// progress task started once the song loads reads both.
		pianoManager.setFileUri(file, this);
	}

	protected int getLayoutId() {
		return R.layout.activity_piano;
	}

	protected PianoManager createPianoManager() {
		return new PianoManager(pianoRollView, pianoView, this);
	}

	private void resume() {
		rl_PanelMenu.setVisibility(View.GONE);
		if (pianoManager != null) {
			pianoManager.setPlayState(PianoManager.PlayState.PLAYTAPDANH);
		}
	}

	/** Called by the manager once the song is loaded; re-posted by the task itself. */
	public void updateSeekbarTimeCurrent() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Posting through runOnUiThread puts the task on the main-thread handler even when
				// the caller runs on another thread.
				mTimeHandler.postDelayed(mUpdateTimeCurrentTask, 100);
			}
		});
	}

	public void startActivityPianoGame() {
		// finish does not destroy the activity at once, so pianoManager is still set when the
		// count is read below.
		finish();
		// The song's Uri travels as the intent data; the name and the correct-note count go as
		// string extras.
		Intent intent = new Intent(Intent.ACTION_VIEW, file.getUri(), getApplicationContext(), SuccessGameActivity.class);
		intent.putExtra("INFO_SONG", file.toString());
		intent.putExtra("CORRECTLY_SONG", "" + pianoManager.pianoPlaying.correctNotes.size());
		startActivity(intent);
	}

	/** After an instrument change: the game's sounds are reloaded for the new instrument. */
	public static void reloadSoundController() {
		// Works through the static handle, so when no game screen exists the resulting exception
		// is caught and printed.
		try {
			ConstantGame.instancePianoActivity.pianoManager.reloadSoundControl();
			ConstantGame.instancePianoActivity.pianoView.reloadSoundControlFromPiano();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void showPopupLoaiDan(View anchor) {
		PopupMenu popupMenu = new PopupMenu(this, anchor);
		popupMenu.getMenuInflater().inflate(R.menu.popup_menu_loaidan, popupMenu.getMenu());
		popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				// Any item other than loaidandoi selects DANDON.
				boolean dandoi = item.getItemId() == R.id.loaidandoi;
				ConstantGame.TypeSelectDanhMucLoaiDan = dandoi ? ConstantGame.DanhMucLoaiDan.DANDOI : ConstantGame.DanhMucLoaiDan.DANDON;
				// The game closes and the handle is cleared before the other screen opens.
				// CLEAR_TOP closes the activities above that screen if it is already in the task.
				finish();
				ConstantGame.instancePianoActivity = null;
				Intent intent = new Intent(getApplicationContext(), dandoi ? DanDoiActivity.class : DanDonActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				return true;
			}
		});
		popupMenu.show();
	}

	private void showPanelCustomSpeed() {
		View v = getLayoutInflater().inflate(R.layout.item_panel_custom_speed, null);
		// A full-screen, focusable popup, so the game behind it gets no touches while it is open.
		mpopup = new PopupWindow(v, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, true);
		mpopup.setAnimationStyle(android.R.style.Animation_Dialog);
		mpopup.showAtLocation(v, Gravity.CENTER, 0, 0);
		final TextView speedText = v.findViewById(R.id.textViewSpeed);
		SeekBar seekBarSpeed = v.findViewById(R.id.seekBarSpeed);
		seekBarSpeed.setMax(SEEK_BAR_DIVIDER);
		seekBarSpeed.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Shows the speed as a whole percent: progress 15 gives 0.5 × 4^0.75 ≈ 1.414,
				// shown as 141%.
				speedText.setText(getString(R.string.speed) + ": " + (int) (speedOf(progress) * 100) + "%");
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				double speed = speedOf(seekBar.getProgress());
				// The speed is applied and saved only when the finger lifts, not on every step.
				pianoManager.setPlaySpeed(speed);
				ConstSaveData.SaveDataTypeFloatByName(getApplicationContext(), ConstSaveData.SPEED_GAME, (float) speed);
			}
		});
		// Inverse of speedOf: 10 * log2(2 * speed), so 1.0 gives 10.
		double speed = ConstSaveData.GetDataTypeFloatByName(getApplicationContext(), ConstSaveData.SPEED_GAME, 1f);
		// The result is rounded and clamped to 0..20. A stored 0.75 gives 10 × log2(1.5) ≈ 5.85,
		// so step 6.
		seekBarSpeed.setProgress(Math.max(0, Math.min(SEEK_BAR_DIVIDER,
				(int) Math.round(SEEK_BAR_DIVIDER * Math.log(speed * SPEED_MULTIPLIER) / SPEED_MULTIPLIER / Math.log(SPEED_MULTIPLIER)))));
		v.findViewById(R.id.btnClose).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mpopup.dismiss();
			}
		});
	}

	/** Progress 0..20 on a geometric scale: 0 gives 0.5, 10 gives 1.0 and 20 gives 2.0. */
	private double speedOf(int progress) {
		// The 1.0 factor makes the exponent a floating-point division; integer division would give
		// 0 for every progress below 20.
		return (1.0 / SPEED_MULTIPLIER) * Math.pow(SPEED_MULTIPLIER * SPEED_MULTIPLIER, 1.0 * progress / SEEK_BAR_DIVIDER);
	}

	private void loadFullAds() {
		AdsManager adsManager = new AdsManager();
		com.google.android.gms.ads.InterstitialAd interstitialAd = adsManager.getAds();
		// Shows the interstitial only if it has already loaded; otherwise reloadAdsAdmob is
		// called.
		if (interstitialAd != null && interstitialAd.isLoaded()) {
			interstitialAd.show();
		} else {
			adsManager.reloadAdsAdmob();
		}
	}

	@Override
	public void onBackPressed() {
		// Back toggles the pause panel instead of leaving the game; the panel's back button is
		// what leaves.
		if (rl_PanelMenu.getVisibility() == View.VISIBLE) {
			resume();
		} else {
			pianoManager.setPlayState(PianoManager.PlayState.PAUSE);
			rl_PanelMenu.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes the queued progress task and the manager's timer callback, so neither runs after
		// teardown.
		mTimeHandler.removeCallbacks(mUpdateTimeCurrentTask);
		if (pianoManager != null) {
			pianoManager.timer.removeCallbacks(pianoManager.TimerCallback);
			pianoManager.soundController.releaseSoundPool(this);
		}
		pianoView.mHandler.removeCallbacks(pianoView.mAction);
		pianoRollView.isFinish = true;
		pianoRollView.setPianoManager(null);
		pianoManager = null;
		// The handle is cleared only if it still points here, because a newer game screen may
		// already have replaced it.
		if (ConstantGame.instancePianoActivity == this) {
			ConstantGame.instancePianoActivity = null;
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.piano_actions, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.help:
				startActivity(new Intent(this, HelpActivity.class));
				return true;
			case R.id.about:
				startActivity(new Intent(this, AboutActivity.class));
				return true;
			case R.id.settings:
				startActivity(new Intent(this, MidiSettingsActivity.class));
				return true;
			case R.id.song_settings:
				startActivity(new Intent(this, SongSettingsActivity.class));
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void onClick(View v) {
		AudioManager.playSoundClick(getApplicationContext());
		// Steps as percentages of the scroll range: the visible width and one key.
		if (scrollProgress == 0 && pianoView.getPianoWidth() > 0) {
			// A 1080-pixel view on a 5400-pixel keyboard gives 20, so one arrow press moves a
			// screen's width on the bar.
			scrollProgress = 100 * pianoView.getLayoutWidth() / pianoView.getPianoWidth();
			scrollProgressKeyNoteStep = 100 * pianoView.getPianoWidthKeyNote() / pianoView.getPianoWidth();
		}
		int id = v.getId();
		if (id == R.id.btn_zoomin || id == R.id.btn_zoomout) {
			if (id == R.id.btn_zoomin) {
				pianoView.pressZoomIn(0.2f);
			} else {
				pianoView.pressZoomOut(0.2f);
			}
			// The keyboard's width changed, so both views return to the start to stay aligned.
			scrollProgress = 0;
			// setProgress(0) fires no callback when the progress is already 0, so both views are
			// also scrolled directly.
			seekBar.setProgress(0);
			onProgressChanged(seekBar, 0, false);
			return;
		}
		int step = id == R.id.iv_left_arrow || id == R.id.iv_right_arrow ? scrollProgress : scrollProgressKeyNoteStep;
		int direction = id == R.id.iv_left_arrow || id == R.id.iv_left_step ? -1 : 1;
		// Math.max(1, step) moves at least one percent even when the key step rounds to 0, and the
		// result is clamped to 0..100.
		seekBar.setProgress(Math.max(0, Math.min(100, seekBar.getProgress() + direction * Math.max(1, step))));
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// Keyboard and roll always keep the same scroll position.
		pianoView.scroll(progress);
		pianoRollView.scroll(progress);
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}

	/** The play-mode spinner: the icon, and in the drop-down the mode's name too. */
	private class PlayModeAdapter extends ArrayAdapter<String> {
		PlayModeAdapter(Context context, String[] objects) {
			super(context, android.R.layout.simple_spinner_item, objects);
		}

		@Override
		public View getDropDownView(int position, View convertView, ViewGroup parent) {
			// The drop-down row adds the mode's name; the closed spinner shows only the icon.
			View row = getRow(position, convertView, R.layout.image_row_dropwdown_layout);
			((TextView) row.findViewById(R.id.text1)).setText(getItem(position));
			return row;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			return getRow(position, convertView, R.layout.image_row_layout);
		}

		private View getRow(int position, View convertView, int layout) {
			// A recycled row is reused; a new one is inflated from the given layout without a
			// parent.
			View row = convertView != null ? convertView : LayoutInflater.from(getContext()).inflate(layout, null);
			((ImageView) row.findViewById(R.id.image)).setImageResource(arr_images[position]);
			return row;
		}
	}
}
