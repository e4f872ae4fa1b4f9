package com.zalveren.pianosymbol.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.pribelor.FileUri;
import com.zalveren.pianosymbol.R;
import com.zalveren.pianosymbol.gametiles.GameOverActivity;
import com.zalveren.pianosymbol.gametiles.PlayTilesActivity;
import com.zalveren.pianosymbol.gametiles.entitytiles.DataGameEntity;
import com.zalveren.pianosymbol.libnew.utils.ConstantGame;

import java.util.ArrayList;

/**
 * The panels of the Tiles circle game (continue collecting stars, the 3-2-1 countdown, pause,
 * continue by video) and the promo dialogs of the song lists. The game's panels do not close on
 * back: one of their buttons decides.
 */
public class ViewDialogs {
    private static final int SECONDS_COUNT_DOWN = 3;
    /** Seconds the continue panel waits before the round ends. */
    private static final int SECONDS_CONTINEW = 5;

    public Handler mHandlerCountDownContinew = new Handler(Looper.getMainLooper());
    public Runnable mCountDownContinewRunner;
    private Dialog dialogContinew;

    public ViewDialogs() {
    }

    public static void showDialogQuangCaoGame(Activity activity) {
        showDialogPromo(activity, R.string.tiles_promo_game_title, R.string.tiles_promo_game_text);
    }

    public static void showDialogQuangCaoGame_PianoTiles(Activity activity) {
        showDialogPromo(activity, R.string.tiles_promo_tiles_title, R.string.tiles_promo_tiles_text);
    }

    private static void showDialogPromo(Activity activity, int title, int text) {
        // The song lists are tabs inside other activities; a dialog needs the window of the top one.
        while (activity.getParent() != null) {
            activity = activity.getParent();
        }
        final Dialog dialog = createDialog(activity, R.layout.dialog_tiles_promo);
        dialog.setCancelable(true);
        ((TextView) dialog.findViewById(R.id.tv_PromoTitle)).setText(title);
        ((TextView) dialog.findViewById(R.id.tv_PromoText)).setText(text);
        dialog.findViewById(R.id.btn_PromoClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AudioManager.playSoundClick(v.getContext().getApplicationContext());
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /** The best saved result of the song: go on from its stars and score, or start again at 0. */
    public void showDialogPanelContineCollectionStar(final PlayTilesActivity activity,
                                                     final ArrayList<DataGameEntity> dataGameEntities,
                                                     final int curentindexItem) {
        final Dialog dialog = createDialog(activity, R.layout.dialog_tiles_collection_star);
        DataGameEntity best = dataGameEntities.get(curentindexItem);
        ((TextView) dialog.findViewById(R.id.tv_CollectionStarText)).setText(
                activity.getString(R.string.tiles_collection_star_text, best.getStar(), best.getScore()));
        dialog.findViewById(R.id.btn_ContinueStar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AudioManager.playSoundClick(activity.getApplicationContext());
                dialog.dismiss();
                activity.pressCollectionStar(dataGameEntities, curentindexItem);
            }
        });
        dialog.findViewById(R.id.btn_PlayFromStart).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AudioManager.playSoundClick(activity.getApplicationContext());
                dialog.dismiss();
                activity.pressChoiLaiTuDau();
            }
        });
        dialog.show();
    }

    /**
     * Counts 3, 2, 1, then sets the tiles moving and, if asked, starts the accompaniment from the
     * beginning of the song.
     */
    public void showDialogPanelCountDownTimer(final PlayTilesActivity activity, final boolean isPlayNhacDem) {
        final Dialog dialog = createDialog(activity, R.layout.dialog_tiles_countdown);
        final TextView tvCountDown = dialog.findViewById(R.id.tv_CountDown);
        tvCountDown.setText(String.valueOf(SECONDS_COUNT_DOWN));
        final Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {
            int count = SECONDS_COUNT_DOWN;

            @Override
            public void run() {
                if (activity.isFinishing() || activity.isDestroyed()) {
                    dismiss(dialog);
                    return;
                }
                count--;
                if (count > 0) {
                    tvCountDown.setText(String.valueOf(count));
                    handler.postDelayed(this, 1000);
                    return;
                }
                dismiss(dialog);
                if (activity.pianoManager != null) {
                    activity.pianoManager.resumeGame();
                    if (isPlayNhacDem) {
                        activity.playSoundNhacDem();
                    }
                }
            }
        }, 1000);
        dialog.show();
    }

    /** The game is paused already: resume after a countdown, or leave the game. */
    public void showDialogPanelPause(final PlayTilesActivity activity) {
        final Dialog dialog = createDialog(activity, R.layout.dialog_tiles_pause);
        dialog.findViewById(R.id.btn_Resume).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AudioManager.playSoundClick(activity.getApplicationContext());
                dialog.dismiss();
                showDialogPanelCountDownTimer(activity, true);
            }
        });
        dialog.findViewById(R.id.btn_Quit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AudioManager.playSoundClick(activity.getApplicationContext());
                dialog.dismiss();
                activity.finish();
            }
        });
        dialog.show();
    }

    /**
     * After a miss: a rewarded video continues the round (rewardContinewGame), while
     * NUMBER_WATCH_VIDEO lasts. If the countdown runs out or the player declines, the round ends
     * in GameOverActivity.
     */
    public void showDialogPanelCountDownContinew(final PlayTilesActivity activity) {
        mHandlerCountDownContinew.removeCallbacks(mCountDownContinewRunner);
        dismiss(dialogContinew);
        final Dialog dialog = createDialog(activity, R.layout.dialog_tiles_continue);
        dialogContinew = dialog;
        final TextView tvCountDown = dialog.findViewById(R.id.tv_CountDownContinew);
        tvCountDown.setText(String.valueOf(SECONDS_CONTINEW));
        ((TextView) dialog.findViewById(R.id.tv_ContinewText)).setText(
                activity.getString(R.string.tiles_continue_text, ConstantGame.NUMBER_WATCH_VIDEO));
        dialog.findViewById(R.id.btn_WatchVideo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AudioManager.playSoundClick(activity.getApplicationContext());
                // Stops the countdown only once a video is shown.
                activity.showVideoAdmob();
            }
        });
        dialog.findViewById(R.id.btn_EndGame).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AudioManager.playSoundClick(activity.getApplicationContext());
                mHandlerCountDownContinew.removeCallbacks(mCountDownContinewRunner);
                showGameOver(activity);
            }
        });
        mCountDownContinewRunner = new Runnable() {
            int count = SECONDS_CONTINEW;

            @Override
            public void run() {
                count--;
                if (count > 0) {
                    tvCountDown.setText(String.valueOf(count));
                    mHandlerCountDownContinew.postDelayed(this, 1000);
                } else {
                    showGameOver(activity);
                }
            }
        };
        mHandlerCountDownContinew.postDelayed(mCountDownContinewRunner, 1000);
        dialog.show();
    }

    /** The video was watched: one continue is used and the round goes on from the saved point. */
    public void rewardContinewGame(PlayTilesActivity activity) {
        mHandlerCountDownContinew.removeCallbacks(mCountDownContinewRunner);
        dismiss(dialogContinew);
        dialogContinew = null;
        if (activity.pianoManager == null || activity.pianoRollView == null) {
            return;
        }
        ConstantGame.NUMBER_WATCH_VIDEO--;
        activity.pianoManager.setCurrentPulseTime(ConstantGame.CURRENT_TIME_CONTINEW);
        // The next tile that reaches the bottom ends the run again.
        activity.pianoRollView.isShowedGameOverDown = false;
        activity.pianoRollView.isShowedGameOver = false;
        showDialogPanelCountDownTimer(activity, true);
    }

    /** The round is over: the play screen closes and the result of the same song opens. */
    private void showGameOver(PlayTilesActivity activity) {
        dismiss(dialogContinew);
        dialogContinew = null;
        if (activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        final FileUri tmpFile = activity.file;
        activity.finish();
        Intent intent = new Intent(Intent.ACTION_VIEW, tmpFile.getUri(), activity, GameOverActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("MidiTitleID", tmpFile.toString());
        activity.startActivity(intent);
    }

    private static Dialog createDialog(Activity activity, int layout) {
        Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(layout);
        dialog.setCancelable(false);
        return dialog;
    }

    private static void dismiss(Dialog dialog) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
