package base;

import android.app.Activity;

/** The Activity base of the game.piano.symbol screens. */
public class BaseActivity extends Activity {
}
