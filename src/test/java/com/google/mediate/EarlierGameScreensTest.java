/*
 * Tests the comp and live screens under Robolectric. Each screen's Timer is swapped for one that
 * keeps the scheduled task, so the test runs each tick itself. playPastTheTimeOut takes a screen
 * through one answered round and one round that times out, and returns the intent that opens rs.
 * pollTotal adds up the audience dialog's four percentages. start sets the shared fields tick and
 * tickPeriod, and playPastTheTimeOut reads them, so start must run first for each screen.
 */
package com.google.mediate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.TextView;

import com.google.android.gms.utils.quiz.rs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.util.Timer;
import java.util.TimerTask;

import islamicmalliongame.cherrylab.R;

// comp and live, the earlier copies of the game screen, started as the game screen is
@RunWith(RobolectricTestRunner.class)
public class EarlierGameScreensTest {

    /**
     * The slot order with no shuffle; a screen whose order differs from this one counts as
     * shuffled.
     */
    private static final int[] IN_ORDER = {1, 2, 3, 4};

    /**
     * Each start overwrites these, so they always belong to the screen started last.
     */
    private TimerTask tick;
    private long tickPeriod;

    private <T extends Activity> T start(Class<T> screen) throws ReflectiveOperationException {
        ActivityController<T> controller = Robolectric.buildActivity(screen);
        // The field named timer is set by reflection before setup runs onCreate, so the screen
        // schedules onto this stub, which records the task and period and runs nothing.
        screen.getDeclaredField("timer").set(controller.get(), new Timer() {
            @Override
            public void schedule(TimerTask task, long delay, long period) {
                tick = task;
                tickPeriod = period;
            }
        });
        return controller.setup().get();
    }

    // Taps C once the countdown shows 10, which keeps the game; then the phone lifeline starts a round that times out
    private Intent playPastTheTimeOut(Activity game) throws ReflectiveOperationException {
        // Worked number: countdown set to 11, then one tick, must leave "10" on the timer view.
        assertEquals(1000, tickPeriod);
        Field countdown = game.getClass().getDeclaredField("countdown");
        countdown.setInt(game, 11);
        tick.run();
        assertEquals("10", ((TextView) game.findViewById(R.id.timer)).getText().toString());
        game.findViewById(R.id.answer_c).performClick();
        // Running the main looper for just over a second lets any pending time-out fire; because C
        // was tapped, the game must stay open.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1001));
        assertFalse(game.isFinishing());

        // Second round: the phone lifeline brings a new question, and with no tap the same
        // 11-then-tick path must open rs.
        game.findViewById(R.id.phone_friend).performClick();
        countdown.setInt(game, 11);
        tick.run();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1001));
        Intent result = shadowOf(game).getNextStartedActivity();
        assertEquals(rs.class.getName(), result.getComponent().getClassName());
        return result;
    }

    // Opens the audience poll and adds up its four percentages
    static int pollTotal(Activity screen) {
        screen.findViewById(R.id.audience).performClick();
        Dialog poll = ShadowDialog.getLatestDialog();
        int total = 0;
        for (int id : new int[] {R.id.text_col1, R.id.text_col2, R.id.text_col3, R.id.text_col4}) {
            // The "%" is stripped, so "55%" parses to 55.
            total += Integer.parseInt(((TextView) poll.findViewById(id)).getText().toString().replace("%", ""));
        }
        return total;
    }

    @Test
    public void bothCountDownEachSecondToTheResultScreenUnlessAnAnswerIsTapped() throws Exception {
        comp first = start(comp.class);
        Intent result = playPastTheTimeOut(first);
        // Two rounds were played, so two entries are expected in the used set.
        assertEquals(2, first.usedNumbers.size());
        assertTrue(result.hasExtra("score") && result.hasExtra("quest_num"));

        live second = start(live.class);
        playPastTheTimeOut(second);
        assertEquals(2, second.usedIndices.size());
    }

    @Test
    public void bothShuffleThePollAddsUpToAHundredAndTheScreenshotIsSaved() throws Exception {
        boolean compShuffled = false;
        boolean liveShuffled = false;
        File screenshot = new File(Environment.getExternalStorageDirectory(), "image.jpg");
        for (int right = 1; right <= 4; right++) {
            // Rotation example: right = 3 gives {3, 4, 1, 2}, which puts the right slot first and
            // keeps all four slots.
            int[] order = {right, right % 4 + 1, (right + 1) % 4 + 1, (right + 2) % 4 + 1};
            comp first = start(comp.class);
            // The |= adds up over four starts, so the final assert needs only one start of each
            // screen to differ from IN_ORDER.
            compShuffled |= !Arrays.equals(IN_ORDER, first.slotOrder);
            first.slotOrder = order.clone();
            assertEquals(100, pollTotal(first));
            live second = start(live.class);
            liveShuffled |= !Arrays.equals(IN_ORDER, second.choiceOrder);
            second.choiceOrder = order.clone();
            assertEquals(100, pollTotal(second));

            // Deleting the file first means the length check proves this click wrote it; even
            // rounds share from comp and odd rounds from live.
            screenshot.delete();
            (right % 2 == 0 ? first : second).findViewById(R.id.share).performClick();
            assertTrue(screenshot.length() > 0);
        }
        assertTrue(compShuffled && liveShuffled);
    }
}
