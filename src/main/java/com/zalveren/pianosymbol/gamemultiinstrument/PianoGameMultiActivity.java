/*
 * Runs a game screen where a scrolling note roll and an on-screen keyboard follow a MIDI song, and
 * the player's touches go to a PianoManagerMulti that drives play state, mode and speed. onCreate
 * wires every control and builds the manager from the roll and keyboard views. It picks the song
 * from intent data, else the newest recent song, else a bundled asset, and starts it in
 * PLAYTAPDANH state. A 100 ms handler loop sizes a progress strip from the manager's pulse
 * position; when that position reaches the song's total, it replaces this screen with the result
 * screen, passing the count of correct notes. Static helpers and the loading-dialog task reach the
 * live screen through ConstantGame.instancePianoMultiActivity, which onCreate sets and onDestroy
 * clears after cancelling pending runnables.
 */
package com.zalveren.pianosymbol.gamemultiinstrument;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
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
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.zalveren.pianosymbol.AboutActivity;
import com.zalveren.pianosymbol.DanDoiActivity;
import com.zalveren.pianosymbol.DanDonActivity;
import com.zalveren.pianosymbol.HelpActivity;
import com.zalveren.pianosymbol.InstrumentsGameActivity;
import com.zalveren.pianosymbol.MidiSettingsActivity;
import com.zalveren.pianosymbol.PianoManager;
import com.zalveren.pianosymbol.R;
import com.zalveren.pianosymbol.SongSettingsActivity;
import com.zalveren.pianosymbol.adapter.InstrumentEntity;
import com.zalveren.pianosymbol.libnew.PianoKey;
import com.zalveren.pianosymbol.libnew.PianoView2;
import com.zalveren.pianosymbol.libnew.utils.ConstantGame;
import com.zalveren.pianosymbol.util.AdsManager;
import com.zalveren.pianosymbol.util.AudioManager;
import com.zalveren.pianosymbol.util.ConstSaveData;
import com.zalveren.pianosymbol.util.PositionEntity;
import com.zalveren.pianosymbol.util.Utils;
import com.pribelor.FileUri;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.json.JSONArray;

public class PianoGameMultiActivity extends Activity implements SeekBar.OnSeekBarChangeListener, View.OnClickListener {

	private final int HIDER_FLAGS = 6;
	/**
	 * Together with SEEK_BAR_DIVIDER this maps slider progress p in 0..20 to speed 0.5 * 4^(p/20),
	 * so p=0 gives 0.5, p=10 gives 1.0 and p=20 gives 2.0.
	 */
	public final double SPEED_MULTIPLIER = 2.0; //note that the user is offered fractions of the normal speed, and multiples of the normal speed
	public final int SEEK_BAR_DIVIDER = 20; //Number of seekbar segments between speeds of 0.5 and 2.0

	/**
	 * Icons for the three play modes, indexed by spinner position, so their order must match the
	 * mode labels and the modes array in the spinner listener.
	 */
	private int[] arr_images = {
			R.drawable.ic_follow, R.drawable.ic_rhythm, R.drawable.ic_auto
	};
	ArrayList<PositionEntity> listPos = new ArrayList<>();

	/**
	 * Spinner adapter for recent songs, in which a null item stands for the trailing entry that
	 * shows the localized "more" text plus an ellipsis.
	 */
	public class SongAdapter<T> extends ArrayAdapter<T> {
		private LayoutInflater inflater;

		public SongAdapter(Context context, int resource, List<T> objects) {
			super(context, resource, objects);
			inflater = LayoutInflater.from(context);
		}

		@Override
		public View getDropDownView(int position, View convertView, ViewGroup parent) {
			View v = getCustomView(position, convertView, parent, android.R.layout.simple_spinner_dropdown_item);
			// Only drop-down rows get this pink background; the closed spinner row keeps its
			// layout's own background.
			v.setBackgroundColor(Color.parseColor("#EB4985"));
			return v;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			return getCustomView(position, convertView, parent, android.R.layout.simple_spinner_item);
		}

		/**
		 * Reuses convertView when the spinner supplies one and inflates the given layout
		 * otherwise; text is always white, and every ": hot" in the item's text is removed, so
		 * "Song: hot" shows as "Song".
		 */
		public View getCustomView(int position, View convertView, ViewGroup parent, int layout) {
			if (convertView == null) {
				convertView = inflater.inflate(layout, null);
			}
			TextView view = convertView.findViewById(android.R.id.text1);
			view.setTextColor(Color.WHITE);
			// Items are cast to FileUri whatever T is, so the adapter only works with FileUri
			// lists.
			FileUri item = (FileUri) getItem(position);
			if (item == null) {
				view.setText(getResources().getString(R.string.more) + " ...");
			} else {
				view.setText(item.toString().replace(": hot", ""));
			}
			return convertView;
		}
	}

	/**
	 * Spinner adapter for the play-mode list that draws the icon for each position from
	 * arr_images; only drop-down rows also show the mode's label.
	 */
	public class PlayModeAdapter extends ArrayAdapter<String> {
		private LayoutInflater inflater;
		public PlayModeAdapter(Context context, int resource, String[] objects) {
			super(context, resource, objects);
			inflater = LayoutInflater.from(context);
		}
		@Override
		public View getDropDownView(int position, View convertView, ViewGroup parent) {
			return getCustomView(position, convertView, parent, R.layout.image_row_dropwdown_layout,true);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			return getCustomView(position, convertView, parent, R.layout.image_row_layout,false);
		}
		public View getCustomView(int position, View convertView, ViewGroup parent, int layout,boolean isShowText) {
			if (convertView == null) {
				convertView = inflater.inflate(layout, null);
			}
			ImageView imageView = convertView.findViewById(R.id.image);
			// position indexes arr_images directly, so the string array given to this adapter must
			// not have more entries than there are icons.
			imageView.setImageResource(arr_images[position]);
			if(isShowText){
				TextView textView = convertView.findViewById(R.id.text1);
				textView.setText(getItem(position));
			}
			return convertView;
		}
	}

	/**
	 * True when the next back press should open the pause panel; pause, back and the panel's own
	 * clicks flip it so back toggles the panel.
	 */
	private boolean isShowMenu = true;
	/**
	 * Picks the interstitial network: 1 selects the Facebook path, any other value AdMob; read
	 * from remote config in onCreate, with 2 as the fallback.
	 */
	private int INDEX_ADS = 2;
	public PianoManagerMulti pianoManager;
	public PianoView2 pianoView;
	private Spinner playModeSpinner;
	private Button leftArrow, rightArrow;
	private Button iv_left_step, iv_right_step;
	private Button iv_Pause;
	private Button btn_zoomin, btn_zoomout;
	private RelativeLayout rl_PanelMenu;
	private Spinner songSpinner;

	private View sb_CurrentTime;
	private ImageView iv_Instrument;
	private RelativeLayout rl_Instrument;
	public Handler mHandlerResetVisualizer = new Handler();
	/**
	 * Hides the roll's visualizer and shrinks its key effect to zero; it runs 2 s after the last
	 * finger lifts unless a new first touch cancels it.
	 */
	public Runnable mResetVisualizerTask = new Runnable() {
		@Override
		public void run() {
			pianoRollView.isShowVisualizer = false;
			pianoRollView.setSizeKeyEffect(0, 0);
		}
	};

	public void resetEffectVisualizer() {
		// Each call posts a new reset 2 s ahead. The next touch's ACTION_DOWN removes it.
		mHandlerResetVisualizer.postDelayed(mResetVisualizerTask, 2000);
	}

	/**
	 * Static so the static loading runnable and AsyncTask can post to it without holding an
	 * activity.
	 */
	public static Handler mHandlerLoadingSound = new Handler();

	/**
	 * Dismisses whichever dialog the static field holds when it runs; onDestroy also calls it
	 * directly.
	 */
	private static Runnable mLoadingSoundTask = new Runnable() {
		@Override
		public void run() {
			if (dialog != null)
				dialog.dismiss();
		}
	};

	/**
	 * Shows the loading dialog before the task runs and posts mLoadingSoundTask 5 s after it
	 * finishes, so the dialog's visible time is set by that fixed delay.
	 */
	private static class AsyncTaskLoadingSounds extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			if (dialog != null) {
				// Needs ConstantGame.instancePianoMultiActivity to be set, because this static
				// task has no activity of its own; onCreate sets it before executing the task.
				dialog.setMessage(ConstantGame.instancePianoMultiActivity.getResources().getString(R.string.loading_sound));
				// Not cancelable, so the back key cannot hide it before the delayed dismiss runs.
				dialog.setCancelable(false);
				dialog.show();
			}
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			mHandlerLoadingSound.postDelayed(mLoadingSoundTask, 5000);
		}
	}
	PopupWindow mpopup;

	/**
	 * Ends this screen and opens the result screen with the song's text and the number of correct
	 * notes as a string; does nothing when no song was set.
	 */
	public void startActivityPianoGame() {
		if (file != null) {
			finish();
			Intent intent = new Intent(Intent.ACTION_VIEW, file.getUri(), getApplicationContext(), SuccessGameMultiActivity.class);
			intent.putExtra("INFO_SONG", file.toString());
			intent.putExtra("CORRECTLY_SONG", "" + pianoManager.pianoPlaying.correctNotes.size());
			startActivity(intent);
		}
	}

	private InterstitialAd interstitialAd;

	private GestureDetector mDetector;
	private TextView speedText;
	private SeekBar speedBar;
	public PianoRollViewMulti pianoRollView;
	private SeekBar seekBarTotalTime;
	private int maxWidth;
	private boolean isLoadGameOver = false;
	private ImageView playButton;
	private ImageView forwardButton, backwardButton;
	static ProgressDialog dialog;
	private ImageView buttonLoaiDan;
	private SeekBar seekBar;
	/**
	 * Cached seek-bar steps as percentages of the full keyboard width, one screen width and one
	 * key-note width, worked out on the first arrow click.
	 */
	private int scrollProgress = 0, scrollProgressKeyNoteStep = 0;
	/**
	 * Thumb offset in dp, converted to pixels in onCreate; at 480 dpi it becomes -36 px.
	 */
	private final float SEEKBAR_OFFSET_SIZE = -12;
	public ArrayList<PianoKey> justPressedKeys;
	private boolean isPlay = false;
	/**
	 * Current song, set once in onCreate and read when the result screen is launched.
	 */
	FileUri file = null;
	boolean checkPlay = false;
	float eventX = -1;
	float eventY = -1;
	View.OnTouchListener touchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			return mDetector.onTouchEvent(event);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Vietnamese is kept as the UI language; every other device language falls back to
		// English.
		if (getResources().getConfiguration().locale.getLanguage().equals("vi")) {
			Utils.changeLanguage(getApplicationContext(), "vi");
		} else {
			Utils.changeLanguage(getApplicationContext(), "en");
		}
		setContentView(R.layout.activity_piano_multi);

		// Must be set before loadIconInstruments and the loading task run, since both reach this
		// screen through this static field.
		ConstantGame.instancePianoMultiActivity = this;
		ConstantGame.TypeSelectDanhMucLoaiDan = ConstantGame.DanhMucLoaiDan.NORMAL;
		try {
			// Any failure to read or parse the remote value leaves the default of 2, which selects
			// AdMob.
			String txtIndexAds = FirebaseRemoteConfig.getInstance().getString(ConstSaveData.CONFIG_MANAGER_ADS);
			INDEX_ADS = Integer.parseInt(txtIndexAds);
		} catch (Exception e) {
			INDEX_ADS = 2;
			e.printStackTrace();
		}

		rl_Instrument = findViewById(R.id.rl_Instrument);
		rl_PanelMenu = findViewById(R.id.rl_PanelMenu);
		// Tapping the panel backdrop hides it without resuming play; only the play row restores
		// PLAYTAPDANH.
		rl_PanelMenu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				isShowMenu = true;
				rl_PanelMenu.setVisibility(View.GONE);

			}
		});
		pianoView = findViewById(R.id.KeyboardPianoView);
		pianoView.setSoundPollMaxStream(10);
		seekBar = findViewById(R.id.sb);
		seekBar.setThumbOffset((int) convertDpToPixel(SEEKBAR_OFFSET_SIZE));
		leftArrow = findViewById(R.id.iv_left_arrow);
		rightArrow = findViewById(R.id.iv_right_arrow);
		iv_left_step = findViewById(R.id.iv_left_step);
		iv_right_step = findViewById(R.id.iv_right_step);

		btn_zoomin = findViewById(R.id.btn_zoomin);
		btn_zoomout = findViewById(R.id.btn_zoomout);

		iv_Pause = findViewById(R.id.iv_Pause);
		iv_Instrument = findViewById(R.id.iv_Instrument);

		iv_Pause.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AudioManager.playSoundClick(getApplicationContext());
				// isShowMenu goes false so the next back press hides the panel again, in step with
				// onBackPressed's toggle.
				isShowMenu = false;
				pianoManager.setPlayState(PianoManagerMulti.PlayState.PAUSE);
				rl_PanelMenu.setVisibility(View.VISIBLE);
			}
		});

		rl_Instrument.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				AudioManager.playSoundClick(getApplicationContext());
				// Stores 2 in the shared ConstantGame field before opening the instrument chooser.
				ConstantGame.TYPE_INSTRUMENT_FROM_PIANO_GAME = 2;
				Intent intentSe = new Intent(getApplicationContext(), InstrumentsGameActivity.class);
				startActivity(intentSe);
			}
		});


		// Arrow, step and zoom buttons all share this activity's onClick, which tells them apart
		// by view id.
		seekBar.setOnSeekBarChangeListener(this);
		rightArrow.setOnClickListener(this);
		leftArrow.setOnClickListener(this);
		iv_left_step.setOnClickListener(this);
		iv_right_step.setOnClickListener(this);
		btn_zoomin.setOnClickListener(this);
		btn_zoomout.setOnClickListener(this);

		
		((LinearLayout) findViewById(R.id.ll_PlayGame)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AudioManager.playSoundClick(getApplicationContext());
				isShowMenu = true;
				rl_PanelMenu.setVisibility(View.GONE);

				if (pianoManager != null) {
					pianoManager.setPlayState(PianoManagerMulti.PlayState.PLAYTAPDANH);
				}
			}
		});

		playModeSpinner = findViewById(R.id.spinnerPlayMode);

		PlayModeAdapter modeAdapter = new PlayModeAdapter(this, android.R.layout.simple_spinner_item, new String[]{getResources().getString(R.string.follow_your_playing),
				getResources().getString(R.string.rhythm_tapping), getResources().getString(R.string.play_strictly)});

		playModeSpinner.setAdapter(modeAdapter);
		playModeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				AudioManager.playSoundClick(getApplicationContext());
				if (pianoManager != null) {
					// position indexes this array, so it follows the same order as the labels and
					// arr_images.
					PianoManagerMulti.PlayMode[] modes = new PianoManagerMulti.PlayMode[]{
							PianoManagerMulti.PlayMode.FOLLOW_YOU,
							PianoManagerMulti.PlayMode.RYTHM_TAP,
							PianoManagerMulti.PlayMode.PLAY_ALONG};

					pianoManager.setPlayMode(modes[position]);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}

		});

		((LinearLayout) findViewById(R.id.ll_PlayMode)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AudioManager.playSoundClick(getApplicationContext());
				// The whole row opens the spinner's drop-down, not only the spinner itself.
				playModeSpinner.performClick();
			}
		});

		final LinearLayout ll_LoaiDan = findViewById(R.id.ll_LoaiDan);
		ll_LoaiDan.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AudioManager.playSoundClick(getApplicationContext());
				PopupMenu popupMenu = new PopupMenu(PianoGameMultiActivity.this, ll_LoaiDan);
				popupMenu.getMenuInflater().inflate(R.menu.popup_menu_loaidan, popupMenu.getMenu());
				popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
					@Override
					public boolean onMenuItemClick(MenuItem item) {
						switch (item.getItemId()) {
							case R.id.loaidandoi:
								// Sets the type flag and finishes. It clears the static instance
								// at once so static helpers stop reaching this screen, then opens
								// the chosen screen with FLAG_ACTIVITY_CLEAR_TOP.
								ConstantGame.TypeSelectDanhMucLoaiDan = ConstantGame.DanhMucLoaiDan.DANDOI;
								finish();
								ConstantGame.instancePianoMultiActivity = null;
								Intent intent = new Intent(getApplicationContext(), DanDoiActivity.class);
								intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								startActivity(intent);
								return true;
							case R.id.loaidandon:
								ConstantGame.TypeSelectDanhMucLoaiDan = ConstantGame.DanhMucLoaiDan.DANDON;
								finish();
								ConstantGame.instancePianoMultiActivity = null;
								Intent intent1 = new Intent(getApplicationContext(), DanDonActivity.class);
								intent1.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								startActivity(intent1);
								return true;
						}
						// Items matching neither case are still reported as handled.
						return true;
					}
				});
				popupMenu.show();
			}
		});


		((Button) findViewById(R.id.btnBack)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AudioManager.playSoundClick(getApplicationContext());
				finish();
			}
		});

		((LinearLayout) findViewById(R.id.ll_Speed)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AudioManager.playSoundClick(getApplicationContext());
				showPanelCustomSpeed();
			}
		});

		((LinearLayout) findViewById(R.id.ll_Replay)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AudioManager.playSoundClick(getApplicationContext());
				if (pianoManager != null) {
					// Rewinds through the manager and starts a fresh correct-note list, so the
					// result count covers only the replayed run.
					pianoManager.loopBackward();
					pianoManager.pianoPlaying.correctNotes = new Vector<>();
				}
			}
		});


		pianoRollView = findViewById(R.id.piano_roll_container);

		pianoView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				pianoView.initPiano();
				switch (event.getActionMasked()) {
					// The last finger lifted: clears the roll's sorted notes and the keyboard's
					// pressed and focused key lists, then schedules the visualizer reset.
					case MotionEvent.ACTION_UP:
						pianoRollView.mBottomNote = -1;
						pianoRollView.listMidiNoteSort = new ArrayList<>();
						pianoView.listPianoKeyPressSort = new ArrayList<>();
						pianoView.listKeyFocus = new ArrayList<>();
						resetEffectVisualizer();
						pianoView.handleUp();
						pianoView.performClick();
						break;

					// A finger lifted while others stay down: clears the sorted lists but keeps
					// listKeyFocus and schedules no reset.
					case MotionEvent.ACTION_POINTER_UP:
						pianoRollView.mBottomNote = -1;
						pianoRollView.listMidiNoteSort = new ArrayList<>();
						pianoView.listPianoKeyPressSort = new ArrayList<>();
						pianoView.handlePointerUp(event.getActionIndex(), event);
						break;
					case MotionEvent.ACTION_POINTER_DOWN:
						// Extra fingers get a null manager; only the first finger's ACTION_DOWN
						// hands pianoManager to the keyboard.
						pianoView.handleDownMulti(event.getActionIndex(), event, null);
						pianoRollView.isShowVisualizer = true;
						break;
					case MotionEvent.ACTION_DOWN:
						// Cancels any pending reset so the visualizer stays on while a new gesture
						// runs.
						mHandlerResetVisualizer.removeCallbacks(mResetVisualizerTask);
						pianoView.handleDownMulti(event.getActionIndex(), event, pianoManager);
						pianoRollView.isShowVisualizer = true;
						break;
					case MotionEvent.ACTION_MOVE:
						// Every pointer first goes to handleMove, and only after that loop is each
						// passed again to handleDownMulti with a null manager.
						for (int i = 0; i < event.getPointerCount(); i++) {
							pianoView.handleMove(i, event);
						}
						for (int i = 0; i < event.getPointerCount(); i++) {
							pianoView.handleDownMulti(i, event, null);
						}
						break;
				}
				// Returning true consumes every event, which keeps the rest of each gesture coming
				// to this listener.
				return true;
			}
		});
		// The manager needs both views found first; the roll then gets the manager back, so the
		// two refer to each other.
		pianoManager = new PianoManagerMulti(pianoRollView, pianoView, this);
		pianoRollView.setPianoManager(pianoManager);
		loadIconInstruments();
		if (pianoManager != null) {
			pianoManager.setPlayState(PianoManagerMulti.PlayState.PLAYTAPDANH);
			// The saved speed is reset to 1.0 on each start, so the speed panel opens at the
			// middle position 10.
			ConstSaveData.SaveDataTypeFloatByName(getApplicationContext(), ConstSaveData.SPEED_GAME, 1.0f);

		}

		View mContentView = findViewById(R.id.fullscreen_content);

		// A stored value of 0 means ads are not removed; any other value skips both ad paths.
		int num_show_ads = ConstSaveData.GetDataTypeNumberByName(getApplicationContext(), ConstSaveData.DATA_REMOVE_ADS, 0);
		if (num_show_ads == 0) {
			if (INDEX_ADS == 1) {
				loadFullAdsFAN();
				showFullAdsFAN();
			} else {
				loadFullAds();
			}
		}

		// Song source order: intent data, else the first recent song, else the bundled asset; the
		// title id extra is used only for the first and last cases.
		Uri midi = getIntent().getData();
		String id = getIntent().getStringExtra("MidiTitleID");
		if (midi == null) {
			List<FileUri> last = getLastSongs();
			if (last.size() >= 1) {
				file = last.get(0);
			} else {
				midi = Uri.parse("file:///android_asset/Beethoven__Moonlight_Sonata.mid");
				file = new FileUri(midi, id);
			}
		} else {
			file = new FileUri(midi, id);
		}
		if (pianoManager != null) {
			pianoManager.setFileUri(file, this);
		}
		sb_CurrentTime = findViewById(R.id.sb_CurrentTime);

		// The screen width in pixels is the progress strip's full length at the song's end.
		DisplayMetrics display = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(display);
		maxWidth = display.widthPixels;
		// A fresh dialog for this screen replaces the static one before the loading task shows it.
		dialog = new ProgressDialog(this);
		new AsyncTaskLoadingSounds().execute();
	}

	/**
	 * Shows the icon for the instrument index saved under DATA_INDEX_INSTRUMENT, picked from 20
	 * fixed entries; index 2 gives "Guitar" and resource name "nc_guitar". A saved index outside
	 * 0..19, or no live screen, throws an exception that is caught and printed, leaving the icon
	 * unchanged.
	 */
	public static void loadIconInstruments() {
		try {
			ArrayList<InstrumentEntity> list = new ArrayList<>();
			list.add(new InstrumentEntity(0, "Piano"));
			list.add(new InstrumentEntity(1, "PianoHQ"));
			list.add(new InstrumentEntity(2, "Guitar"));
			list.add(new InstrumentEntity(3, "Flute"));
			list.add(new InstrumentEntity(4, "Violin"));
			list.add(new InstrumentEntity(5, "Organ"));
			list.add(new InstrumentEntity(6, "Sax"));
			list.add(new InstrumentEntity(7, "Panpipe"));
			list.add(new InstrumentEntity(8, "Accordion"));
			list.add(new InstrumentEntity(9, "Bass"));
			list.add(new InstrumentEntity(10, "Bell"));
			list.add(new InstrumentEntity(11, "Brass"));
			list.add(new InstrumentEntity(12, "Cello"));
			list.add(new InstrumentEntity(13, "Drum"));
			list.add(new InstrumentEntity(14, "Handdrum"));
			list.add(new InstrumentEntity(15, "Harmonica"));
			list.add(new InstrumentEntity(16, "Harp"));
			list.add(new InstrumentEntity(17, "Macaras"));
			list.add(new InstrumentEntity(18, "Trumpet"));
			list.add(new InstrumentEntity(19, "Vibraphone"));

			String nameId = "nc_" + list.get(ConstSaveData.GetDataTypeNumberByName(
					ConstantGame.instancePianoMultiActivity,
					ConstSaveData.DATA_INDEX_INSTRUMENT, 0)).getNameInstrument().toLowerCase().trim();

			// getIdentifier resolves the drawable by name at run time, so a drawable must exist
			// for each lowercased instrument name.
			int id = ConstantGame.instancePianoMultiActivity.getResources().
					getIdentifier(nameId, "drawable", ConstantGame.instancePianoMultiActivity.getPackageName());
			ConstantGame.instancePianoMultiActivity.iv_Instrument.setImageResource(id);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Refreshes the icon and reloads sound control in both the manager and the keyboard. It then
	 * shows the loading dialog again for its fixed 5 s; any exception, as when no screen is
	 * registered, is caught and printed.
	 */
	public static void reloadSoundController() {
		try {
			loadIconInstruments();
			ConstantGame.instancePianoMultiActivity.pianoManager.reloadSoundControl();
			ConstantGame.instancePianoMultiActivity.pianoView.reloadSoundControlFromPiano();
			new AsyncTaskLoadingSounds().execute();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Opens a full-screen focusable popup with a 0..20 speed slider placed from the saved speed.
	 * The label follows the slider live, but the manager and the saved value change only when the
	 * user lets go.
	 */
	private void showPanelCustomSpeed() {
		View v = getLayoutInflater().
				inflate(R.layout.item_panel_custom_speed, null);
		mpopup = new PopupWindow(
				v, FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT, true);
		mpopup.setAnimationStyle(android.R.style.Animation_Dialog);
		mpopup.showAtLocation(v, Gravity.CENTER, 0, 0);
		SeekBar seekBarSpeed = v.findViewById(R.id.seekBarSpeed);
		seekBarSpeed.setMax(SEEK_BAR_DIVIDER); // The number of segments between speeds of 0.5 and 2.0
		double mGameSpeed = ConstSaveData.GetDataTypeFloatByName(getApplicationContext(), ConstSaveData.SPEED_GAME, 1f);
		// Inverse of the slider formula, clamped to 0..20 and truncated: saved 1.0 gives
		// 20*ln2/2/ln2 = 10, saved 2.0 gives 20, saved 0.5 gives 0.
		seekBarSpeed.setProgress(Math.max(0,
				Math.min(SEEK_BAR_DIVIDER,
						(int) (SEEK_BAR_DIVIDER * Math.log(mGameSpeed * SPEED_MULTIPLIER) / SPEED_MULTIPLIER / Math.log(SPEED_MULTIPLIER)))));
		final TextView speedText = v.findViewById(R.id.textViewSpeed);
		seekBarSpeed.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// Progress p maps to 0.5 * 4^(p/20), so p=10 is 1.0 and p=20 is 2.0.
				double newMPP = (1.0 / SPEED_MULTIPLIER) * Math.pow(SPEED_MULTIPLIER * SPEED_MULTIPLIER, 1.0 * seekBar.getProgress() / SEEK_BAR_DIVIDER);
				if (pianoManager != null) {
					pianoManager.setPlaySpeed(newMPP);
					ConstSaveData.SaveDataTypeFloatByName(getApplicationContext(), ConstSaveData.SPEED_GAME, (float) newMPP);
				}

			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				double newMPP = (1.0 / SPEED_MULTIPLIER) * Math.pow(SPEED_MULTIPLIER * SPEED_MULTIPLIER, 1.0 * progress / SEEK_BAR_DIVIDER);
				// Shows whole percent, truncated: p=5 gives 0.5*4^0.25 ≈ 0.707, shown as 70%.
				String text = getResources().getString(R.string.speed) + ": " + (int) (newMPP * 100) + "%";
				speedText.setText(text);
			}
		});
		TextView btnClose = v.findViewById(R.id.btnClose);
		btnClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mpopup.dismiss();
			}
		});
	}

	/**
	 * Creates a Facebook interstitial whose listener shows the ad as soon as it finishes loading;
	 * the other callbacks only log.
	 */
	private void loadFullAdsFAN() {
		interstitialAd = new InterstitialAd(this, getString(R.string.id_full_fan));
		InterstitialAdListener interstitialAdListener = new InterstitialAdListener() {
			@Override
			public void onInterstitialDisplayed(Ad ad) {
				// Interstitial ad displayed callback
				Log.e(TAG, "Interstitial ad displayed.");
			}

			@Override
			public void onInterstitialDismissed(Ad ad) {
				// Interstitial dismissed callback
				Log.e(TAG, "Interstitial ad dismissed.");
			}

			@Override
			public void onError(Ad ad, AdError adError) {
				// Ad error callback
				Log.e(TAG, "Interstitial ad failed to load: " + adError.getErrorMessage());
			}

			@Override
			public void onAdLoaded(Ad ad) {
				// Interstitial ad is loaded and ready to be displayed
				Log.d(TAG, "Interstitial ad is loaded and ready to be displayed!");
				// Show the ad
				interstitialAd.show();
			}

			@Override
			public void onAdClicked(Ad ad) {
				// Ad clicked callback
				Log.d(TAG, "Interstitial ad clicked!");
			}

			@Override
			public void onLoggingImpression(Ad ad) {
				// Ad impression logged callback
				Log.d(TAG, "Interstitial ad impression logged!");
			}
		};
		interstitialAd.setAdListener(interstitialAdListener);

		interstitialAd.loadAd();
	}

	/**
	 * Shows only an ad that has loaded and is not invalidated; if loading has not finished yet it
	 * does nothing, and onAdLoaded does the showing.
	 */
	private void showFullAdsFAN() {
		if (interstitialAd != null && interstitialAd.isAdLoaded()) {
			if (interstitialAd.isAdInvalidated()) {
				return;
			}
			// Show the ad
			interstitialAd.show();
		}
	}

	/**
	 * Shows the AdMob interstitial held by AdsManager if it is ready, else asks it to reload;
	 * exceptions are caught and printed so an ad failure does not end onCreate.
	 */
	private void loadFullAds() {
		try {
			final AdsManager adsManager = new AdsManager();
			com.google.android.gms.ads.InterstitialAd mInterstitialAd = adsManager.getAds();
			if (mInterstitialAd.isLoaded()) {
				mInterstitialAd.show();
			} else {
				adsManager.reloadAdsAdmob();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public Handler mTimeHandler = new Handler();
	private final String TAG = "PIANO";
	/**
	 * Each run sizes the progress strip to the share of the song played and re-posts itself
	 * through updateSeekbarTimeCurrent. Once started, it repeats about every 100 ms until
	 * onDestroy removes it.
	 */
	private Runnable mUpdateTimeCurrentTask = new Runnable() {
		@Override
		public void run() {
			if (pianoManager != null) {
				// With 480 of 1920 pulses on a 1080 px screen, v is 0.25, giving a strip 270 px
				// wide and 4 px high.
				double v = 1.0 * pianoManager.getCurrentPulseTime() / pianoManager.midifile.getTotalPulses();
				int w = (int) ((float) v * maxWidth);
				// isLoadGameOver stops later runs, which go on until onDestroy, from opening the
				// result screen again.
				if (pianoManager.getCurrentPulseTime() >= pianoManager.midifile.getTotalPulses() && !isLoadGameOver && file != null) {
					isLoadGameOver = true;
					finish();
					Intent intent = new Intent(Intent.ACTION_VIEW, file.getUri(), getApplicationContext(), SuccessGameMultiActivity.class);
					intent.putExtra("INFO_SONG", file.toString());
					intent.putExtra("CORRECTLY_SONG", "" + pianoManager.pianoPlaying.correctNotes.size());
					startActivity(intent);
				}
				ViewGroup.LayoutParams layoutParams = sb_CurrentTime.getLayoutParams();
				layoutParams.height = 4;
				layoutParams.width = w;
				sb_CurrentTime.setLayoutParams(layoutParams);
				updateSeekbarTimeCurrent();
			}
		}
	};
	private boolean checkPlaySoundFirst = false;

	/**
	 * Queues one more run of the progress task 100 ms ahead; the post goes through runOnUiThread
	 * so this may be called from any thread.
	 */
	public void updateSeekbarTimeCurrent() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mTimeHandler.postDelayed(mUpdateTimeCurrentTask, 100);
			}
		});
	}

	@Override
	public void onBackPressed() {
		// Back does not finish this screen; it toggles the panel's visibility, and btnBack is the
		// control that finishes.
		if (isShowMenu) {
			rl_PanelMenu.setVisibility(View.VISIBLE);
		} else {
			rl_PanelMenu.setVisibility(View.GONE);
		}
		isShowMenu = !isShowMenu;
	}

	@Override
	protected void onDestroy() {
		// Pending timer, progress, visualizer and loading runnables are removed first, so none of
		// them runs against the views released below.
		super.onDestroy();
		if (pianoManager != null) {
			pianoManager.timer.removeCallbacks(pianoManager.TimerCallback);
		}
		mTimeHandler.removeCallbacks(mUpdateTimeCurrentTask);
		mHandlerResetVisualizer.removeCallbacks(mResetVisualizerTask);
		mHandlerLoadingSound.removeCallbacks(mLoadingSoundTask);
		// The loading dialog and the static handle go with this screen.
		mLoadingSoundTask.run();
		dialog = null;
		// Another screen may have cleared or replaced the static instance already, so it is
		// cleared only if it still points here.
		if (ConstantGame.instancePianoMultiActivity == this) {
			ConstantGame.instancePianoMultiActivity = null;
		}
		pianoView.mHandler.removeCallbacks(pianoView.mAction);
		// Sets the finish flags on both views and detaches the manager from the roll before the
		// views are unbound.
		pianoRollView.isFinish = true;
		pianoView.isFinishPiano = true;
		pianoRollView.setPianoManager(null);

		unbindDrawables(pianoView);
		unbindDrawables(pianoRollView);
		unbindDrawables(pianoView);
		unbindDrawables(seekBar);

		unbindDrawables(leftArrow);
		unbindDrawables(rightArrow);
		unbindDrawables(iv_left_step);
		unbindDrawables(iv_right_step);
		unbindDrawables(btn_zoomin);
		unbindDrawables(btn_zoomout);
		pianoView.destroyDrawingCache();
		pianoRollView.destroyDrawingCache();
		if (pianoRollView != null) {
			ViewGroup vg = (ViewGroup) (pianoRollView.getParent());
			vg.removeView(pianoRollView);
		}

		if (pianoView != null) {
			ViewGroup vg = (ViewGroup) (pianoView.getParent());
			vg.removeView(pianoView);
		}

		pianoManager = null;
		System.gc();
		System.runFinalization();
	}

	/**
	 * Clears each background drawable's callback and, for view groups other than AdapterView,
	 * recurses into the children and then removes them. AdapterView is skipped because it does not
	 * support removeAllViews.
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
	 * px = dp * densityDpi / 160, so -12 dp at 320 dpi gives -24 px.
	 */
	private float convertDpToPixel(float dp) {

		DisplayMetrics metrics = getResources().getDisplayMetrics();
		float px = dp * (metrics.densityDpi / (float) DisplayMetrics.DENSITY_DEFAULT);
		return px;
	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Create the Action Bar menu from the XML resource
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.piano_actions, menu);

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Each menu entry opens its own screen; unknown ids go to the default handling.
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

	/**
	 * Maps a PianoManager.PlayMode to spinner positions 0..2; a changed selection fires the
	 * spinner's listener, which applies the matching PianoManagerMulti mode.
	 */
	public void setPlayMode(PianoManager.PlayMode playMode) {
		switch (playMode) {
			case FOLLOW_YOU:
				playModeSpinner.setSelection(0);
				break;
			case RYTHM_TAP:
				playModeSpinner.setSelection(1);
				break;
			case PLAY_ALONG:
				playModeSpinner.setSelection(2);
				break;
			default:
				break;
		}
	}

	public void setRepeatMode(PianoManagerMulti.RepeatMode repeatMode) {

	}

	/**
	 * Clamped to 0..20, so speed 2.0 gives 20*ln4/2/ln2 = 20 and speed 1.0 gives 10.
	 */
	public void setPlaySpeed(double speed) {
		// Same inverse mapping as the speed panel.
		speedBar.setProgress(Math.max(0, Math.min(SEEK_BAR_DIVIDER, (int) (SEEK_BAR_DIVIDER * Math.log(speed * SPEED_MULTIPLIER) / SPEED_MULTIPLIER / Math.log(SPEED_MULTIPLIER)))));
	}

	/**
	 * Get the latest songs the user has played
	 */
	private List<FileUri> getLastSongs() {
		// Returns an empty list when nothing is stored; entries that FileUri.fromJson rejects are
		// skipped, and a parse error keeps the entries read before it.
		List<FileUri> last = new ArrayList<>();
		SharedPreferences prefs = getSharedPreferences("climprpiano.recentFiles", MODE_PRIVATE);
		String jsonLast = prefs.getString("recentFiles", null);
		if (jsonLast == null) {
			return last;
		}
		try {
			JSONArray array = new JSONArray(jsonLast);
			for (int i = 0; i < array.length(); i++) {
				FileUri song = FileUri.fromJson(array.getJSONObject(i), this);
				if (song != null) {
					last.add(song);
				}
			}
		} catch (Exception e) {
		}
		return last;
	}

	/**
	 * Puts the song first only if equals finds no match, then appends a null entry that
	 * SongAdapter shows as the "more" row.
	 */
	public void updateLatestSongs(FileUri song) {
		final List<FileUri> last = getLastSongs();
		if (song != null && !last.contains(song)) {
			last.add(0, song);
		}
		last.add(null);

		ArrayAdapter<FileUri> adapter = new SongAdapter<>(this, android.R.layout.simple_spinner_item, last);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		songSpinner.setAdapter(adapter);
	}

	@Override
	public void onClick(View v) {
		AudioManager.playSoundClick(getApplicationContext());
		// Step sizes are worked out on the first click and kept. If the width calls throw or the
		// integer division gives 0, the step stays 0 and the arrows jump straight to either end.
		if (scrollProgress == 0) {
			try {
				// A 1080 px wide view over a 4320 px keyboard gives 25, so one arrow click moves a
				// quarter of the 0..100 range.
				scrollProgress = 100 * pianoView.getLayoutWidth() / pianoView.getPianoWidth();
			} catch (Exception e) {
			}
		}
		if (scrollProgressKeyNoteStep == 0) {
			try {
				scrollProgressKeyNoteStep = 100 * pianoView.getPianoWidthKeyNote() / pianoView.getPianoWidth();
			} catch (Exception e) {
			}
		}
		int newProgress;
		switch (v.getId()) {
			case R.id.iv_left_arrow:
				newProgress = 0;
				if (scrollProgress != 0) {
					// From progress 60 a step of 25 gives 35; from 10 it would reach -15 and is
					// clamped to 0.
					newProgress = seekBar.getProgress() - scrollProgress;
					if (newProgress < 0) {
						newProgress = 0;
					}
				}
				pianoView.scroll(newProgress);
				pianoRollView.scroll(newProgress);
				// setProgress also fires onProgressChanged when the value changes, which scrolls
				// both views to the same position again.
				seekBar.setProgress(newProgress);

				break;
			case R.id.iv_right_arrow:
				newProgress = 100;
				if (scrollProgress != 0) {
					newProgress = seekBar.getProgress() + scrollProgress;
					if (newProgress > 100) {
						newProgress = 100;
					}
				}
				pianoView.scroll(newProgress);
				pianoRollView.scroll(newProgress);
				seekBar.setProgress(newProgress);
				break;

			case R.id.iv_left_step:
				newProgress = 0;
				if (scrollProgressKeyNoteStep != 0) {
					newProgress = seekBar.getProgress() - scrollProgressKeyNoteStep;
					if (newProgress < 0) {
						newProgress = 0;
					}
				}
				pianoView.scroll(newProgress);
				pianoRollView.scroll(newProgress);
				seekBar.setProgress(newProgress);

				break;
			case R.id.iv_right_step:
				newProgress = 100;
				if (scrollProgressKeyNoteStep != 0) {
					newProgress = seekBar.getProgress() + scrollProgressKeyNoteStep;
					if (newProgress > 100) {
						newProgress = 100;
					}
				}
				pianoView.scroll(newProgress);
				pianoRollView.scroll(newProgress);
				seekBar.setProgress(newProgress);
				break;
			case R.id.btn_zoomin:
				// After a zoom step of 0.2, both views go back to position 0 so they start
				// aligned.
				pianoView.pressZoomIn(0.2f);
				pianoView.postInvalidate();
				pianoView.scroll(0);
				pianoRollView.scroll(0);
				break;
			case R.id.btn_zoomout:
				pianoView.pressZoomOut(0.2f);
				pianoView.postInvalidate();
				pianoView.scroll(0);
				pianoRollView.scroll(0);
				break;
		}
	}


	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// Keeps the keyboard and the roll at the same scroll position, both for drags and for
		// setProgress calls from the arrow buttons.
		pianoView.scroll(progress);
		pianoRollView.scroll(progress);
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {

	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {

	}
}
