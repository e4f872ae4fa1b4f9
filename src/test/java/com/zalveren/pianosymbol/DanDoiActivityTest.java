/*
 * Opens the two-keyboard screen from the game screen's mode menu and checks that its keyboards act
 * independently. Keyboard helpers lay out each PianoView2, send touches onto given keys and read
 * the SoundPool shadow's playbacks. The rate of each playback shows which note a sample was played
 * for. Touches, the arrow and the zoom button of the lower keyboard must change only that
 * keyboard.
 */
package com.zalveren.pianosymbol;

import static android.view.MotionEvent.ACTION_DOWN;
import static android.view.MotionEvent.ACTION_POINTER_DOWN;
import static com.zalveren.pianosymbol.Keyboard.rates;
import static com.zalveren.pianosymbol.Keyboard.touch;
import static com.zalveren.pianosymbol.Keyboard.up;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.PopupMenu;

import com.zalveren.pianosymbol.libnew.PianoView2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPopupMenu;

@RunWith(RobolectricTestRunner.class)
public class DanDoiActivityTest {

    @Test
    public void theGamesMenuOpensTwoKeyboardsThatPlayAndScrollEachOnTheirOwn() {
        PianoGameActivity game = Robolectric.buildActivity(PianoGameActivity.class).setup().get();
        // The ll_LoaiDan button shows a popup menu; choosing its loaidandoi item starts
        // DanDoiActivity.
        game.findViewById(R.id.ll_LoaiDan).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.loaidandoi));
        Intent intent = shadowOf(game).getNextStartedActivity();
        assertEquals(DanDoiActivity.class.getName(), intent.getComponent().getClassName());

        // Built from the menu's intent, so the screen starts as the menu would start it.
        DanDoiActivity activity = Robolectric.buildActivity(DanDoiActivity.class, intent).setup().get();
        PianoView2 upper = Keyboard.drawn(activity, R.id.KeyboardPianoView);
        PianoView2 lower = Keyboard.drawn(activity, R.id.KeyboardPianoView1);
        // Touches on the two keyboards are separate events, so each keyboard tracks its own
        // fingers.
        touch(upper, ACTION_DOWN, 0, upper.getPianoKeyFromNoteNumberListPianoKey(22));
        touch(lower, ACTION_DOWN, 0, lower.getPianoKeyFromNoteNumberListPianoKey(21));
        // The second lower finger goes down while finger 0 stays on note 21.
        touch(lower, ACTION_POINTER_DOWN, 1, lower.getPianoKeyFromNoteNumberListPianoKey(21),
                lower.getPianoKeyFromNoteNumberListPianoKey(24));
        // Every note plays the pno021v sample with a rate: note 21 gets 1, and notes 22 and 24 get
        // up(1) and up(3), so the rate follows the note's distance from 21.
        assertArrayEquals(new float[]{up(1)}, rates(Keyboard.sounds(upper).getResourcePlaybacks(R.raw.pno021v)), 1e-4f);
        // The lower keyboard plays 21 once, then 24; the pointer-down event does not play the held
        // 21 again.
        assertArrayEquals(new float[]{1f, up(3)}, rates(Keyboard.sounds(lower).getResourcePlaybacks(R.raw.pno021v)), 1e-4f);

        activity.findViewById(R.id.iv_right_arrow1).performClick();
        activity.findViewById(R.id.btn_zoomin1).performClick();
        // Only the lower keyboard scrolls or zooms.
        assertEquals(0, upper.getScrollX());
        assertTrue(lower.getScrollX() > 0);
        assertEquals(1f, upper.getScaleZoomPiano(), 0);
        // One zoom-in on the lower keyboard takes its scale from 1 to 1.2.
        assertEquals(1.2f, lower.getScaleZoomPiano(), 0);
    }
}
