package g;

import android.app.Activity;

/** Stand-in for the obfuscated Activity base (g.h) that SplashActivity and the screens build on. */
public class h extends Activity {
}
