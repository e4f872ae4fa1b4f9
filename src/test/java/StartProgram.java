/*
 * Runs up to three activities in a chain under Robolectric. Each one is built and set up from the
 * current intent, and the main looper is then advanced six seconds so delayed posts run. Its
 * visible texts are printed and its decor view is drawn to a PNG. The next activity it started
 * becomes the following intent, and the chain stops early when none was started.
 */
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * Starts a program from its launcher as a user would (the storage permission granted), follows
 * the screens it opens by itself, prints the texts each one shows and writes a PNG of each window
 * under target/ (drawn with -Drobolectric.graphicsMode=NATIVE). Not part of the default test run:
 * mvn test -Dtest=StartProgram -Drobolectric.graphicsMode=NATIVE -Dlauncher=com.zalveren.pianosymbol.ChooseSongGameActivity
 */
@RunWith(RobolectricTestRunner.class)
public class StartProgram {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Both permissions are granted before launch, so permission checks in the screens pass
        // without a prompt.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
        Intent intent = new Intent(app, Class.forName(System.getProperty("launcher",
                "com.zalveren.pianosymbol.ChooseSongGameActivity")));
        // There are at most three screens; a null next intent ends the loop sooner.
        for (int screen = 1; intent != null && screen <= 3; screen++) {
            @SuppressWarnings("unchecked")
            Activity activity = Robolectric.buildActivity((Class<Activity>) Class.forName(
                    intent.getComponent().getClassName()), intent).setup().get();
            // Advances virtual time, so Handler posts due within six seconds run before the screen
            // is captured.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
            View root = activity.getWindow().getDecorView();
            System.out.println("== " + activity.getClass().getName());
            printTexts(root);
            // Uses the laid-out size of the decor view; a zero width or height makes createBitmap
            // throw.
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            // Files are named by the simple class name, so the same activity seen twice overwrites
            // its PNG; the target directory must already exist.
            File png = new File("target", activity.getClass().getSimpleName() + ".png");
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("   window: " + png);
            // Takes the next intent the shadow recorded from startActivity calls, or null if there
            // is none.
            intent = shadowOf(app).getNextStartedActivity();
        }
    }

    private static void printTexts(View view) {
        // Views that are invisible or gone are skipped along with all their children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Buttons are TextViews too, so their labels are printed; empty texts are left out.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("   " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
