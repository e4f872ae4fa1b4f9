/*
 * Checks that SelectTypeActivity has all five option fields set after setup. Each of the five
 * category entries must start PlayPianoActivity while the activity stays open, and the back button
 * must finish it.
 */
package game.piano.symbol.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import game.piano.symbol.R;

@RunWith(RobolectricTestRunner.class)
public class SelectTypeActivityTest {

    @Test
    public void eachEntryOpensThePianoAndBackCloses() {
        SelectTypeActivity activity = Robolectric.buildActivity(SelectTypeActivity.class).setup().get();
        for (Object option : new Object[] {activity.optionOne, activity.optionTwo, activity.optionThree,
                activity.optionFour, activity.optionFive}) {
            assertNotNull(option);
        }
        for (int entry : new int[] {R.id.category_one, R.id.category_two, R.id.category_three,
                R.id.category_four, R.id.category_five}) {
            activity.findViewById(entry).performClick();
            // getNextStartedActivity takes each intent off the queue, so every click must start
            // one of its own.
            assertEquals(PlayPianoActivity.class.getName(),
                    shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        }
        // Starting the piano must not finish this screen.
        assertFalse(activity.isFinishing());

        activity.findViewById(R.id.btn_category_back).performClick();
        assertTrue(activity.isFinishing());
    }
}
