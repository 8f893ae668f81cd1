/*
 * Tests QuestionGameActivity under Robolectric, launched through the package's launcher intent.
 * The Timer is replaced by one that keeps the scheduled task, so each tick.run() moves the game on
 * one second. Helpers read the questions array, whose entries alternate between question text and
 * a "|"-separated answer list with the right answer first. With that, a test can find the view
 * that shows a given answer. The tests cover answering, the countdown time-out, running through
 * the whole shuffled bank, the four lifelines, the result screen and sharing the saved screenshot.
 */
package com.google.mediate;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.OpenableColumns;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.utils.quiz.rs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import islamicmalliongame.cherrylab.R;

@RunWith(RobolectricTestRunner.class)
public class QuestionGameActivityTest {

    /**
     * The four answer views, A to D.
     */
    private static final int[] ANSWERS = {R.id.answer_a, R.id.answer_b, R.id.answer_c, R.id.answer_d};
    /**
     * The four lifeline buttons, share included; the last test presses each of them twice.
     */
    private static final int[] LIFELINES = {R.id.fifty_fifty, R.id.phone_friend, R.id.audience, R.id.share};

    /**
     * The Timer stub in start fills these, and each call to start replaces them.
     */
    private TimerTask tick;
    private long tickPeriod;

    // Starts the activity that the manifest's launcher entry names, as the device's launcher does;
    // the test runs the game's timer task itself, one tick a call, in place of every second
    private QuestionGameActivity start() {
        // One external storage folder for every test, as FileProvider keeps the first root it is given
        File external = new File("target", "external-storage");
        // The old screenshot is removed, so a later length check only passes if this test wrote
        // the file.
        new File(external, "image.jpg").delete();
        external.mkdirs();
        ShadowEnvironment.setExternalStorageDirectory(external.toPath().toAbsolutePath());
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("islamicmalliongame.cherrylab");
        // Checks that the manifest's launcher entry names the game screen and not another
        // activity.
        assertEquals(QuestionGameActivity.class.getName(), launch.getComponent().getClassName());
        ActivityController<QuestionGameActivity> controller =
                Robolectric.buildActivity(QuestionGameActivity.class, launch);
        // Set before setup, so onCreate's schedule call lands on this stub, which stores the task
        // and its period and never runs them on its own.
        controller.get().timer = new Timer() {
            @Override
            public void schedule(TimerTask task, long delay, long period) {
                tick = task;
                tickPeriod = period;
            }
        };
        return controller.setup().get();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    // The shown question's answers, the right one first, as the question bank holds them
    private static String[] answersShown(QuestionGameActivity game) {
        // Worked example: if the question is at index 4, its answers are at index 5. The
        // even-index assert stops a question whose text matches an answer entry.
        String[] bank = game.getResources().getStringArray(R.array.questions);
        int index = Arrays.asList(bank).indexOf(text(game, R.id.question));
        assertEquals(0, index % 2);
        // split takes a regex, so the bar is escaped; a bare "|" would match the empty string and
        // split between every character.
        return bank[index + 1].split("\\|");
    }

    private static TextView answerView(QuestionGameActivity game, String answer) {
        for (int id : ANSWERS) {
            // Matches by text, so if two answers had the same text the first view would be
            // returned.
            if (text(game, id).equals(answer)) {
                return game.findViewById(id);
            }
        }
        // Fails the test when a bank answer is on none of the four views.
        throw new AssertionError(answer + " is not on screen");
    }

    private static Intent resultIntent(QuestionGameActivity game) {
        // Needs the game to be finishing, and uses up the next started activity.
        assertTrue(game.isFinishing());
        Intent result = shadowOf(game).getNextStartedActivity();
        assertEquals(rs.class.getName(), result.getComponent().getClassName());
        return result;
    }

    private static int backgroundOf(Activity activity, int id) {
        // Gives the drawable resource the background was made from, which shows whether a
        // lifeline's used image is set.
        return shadowOf(activity.findViewById(id).getBackground()).getCreatedFromResId();
    }

    @Test
    public void launcherOpensTheGameScreen() {
        QuestionGameActivity game = start();
        for (String answer : answersShown(game)) {
            answerView(game, answer);
        }
        tick.run();
        // One tick after start must show 160.
        assertEquals("160", text(game, R.id.timer));
    }

    @Test
    public void backLeavesTheGameOpen() {
        QuestionGameActivity game = start();
        // Both the down and the up event are sent, as in a real press; the game must not finish.
        game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertFalse(game.isFinishing());
    }

    @Test
    public void rightAnswerCountsAndBringsTheNextQuestion() {
        QuestionGameActivity game = start();
        String first = text(game, R.id.question);
        // Index 0 is the right answer, so this tap should raise score from 0 to 1.
        answerView(game, answersShown(game)[0]).performClick();
        assertEquals(1, game.score);
        assertNotEquals(first, text(game, R.id.question));
        assertFalse(game.isFinishing());
    }

    @Test
    public void wrongAnswerEndsOnTheResultScreen() {
        QuestionGameActivity game = start();
        // Index 1 is a wrong answer; the result screen must show question 1 with a score of 0.
        answerView(game, answersShown(game)[1]).performClick();
        rs result = Robolectric.buildActivity(rs.class, resultIntent(game)).setup().get();
        assertEquals("1", text(result, R.id.quest_num));
        assertEquals("0", text(result, R.id.score));
    }

    @Test
    public void countdownEndsTheGameAtTen() {
        QuestionGameActivity game = start();
        assertEquals(1000, tickPeriod);
        // Countdown 11 plus one tick shows 10; just over a second of looper time then ends the
        // game.
        game.countdown = 11;
        tick.run();
        assertEquals("10", text(game, R.id.timer));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1001));
        resultIntent(game);
    }

    @Test
    public void anAnswerInTheLastSecondStopsTheTimeOut() {
        QuestionGameActivity game = start();
        game.countdown = 11;
        tick.run();
        // A right answer in that last second must cancel the pending time-out.
        answerView(game, answersShown(game)[0]).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1001));
        assertFalse(game.isFinishing());

        game.countdown = 11;
        tick.run();
        // The second round ends on a wrong answer. The assertNull below shows the time-out did not
        // open a second result screen as well.
        answerView(game, answersShown(game)[1]).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1001));
        resultIntent(game);
        assertNull(shadowOf(game).getNextStartedActivity());
    }

    @Test
    public void everyAnswerPositionTakesATap() {
        // A fresh game for each position: any tap either scores, because it was right, or finishes
        // the game, because it was wrong.
        for (int id : ANSWERS) {
            QuestionGameActivity game = start();
            game.findViewById(id).performClick();
            assertTrue(game.score == 1 || game.isFinishing());
        }
    }

    @Test
    public void rightAnswersRunThroughTheShuffledBankWithoutRepeatsThenEndTheGame() {
        QuestionGameActivity game = start();
        // Each question takes two array entries, hence the halving.
        int questions = game.getResources().getStringArray(R.array.questions).length / 2;
        Set<String> asked = new HashSet<>();
        Set<Integer> rightPositions = new HashSet<>();
        for (int round = 0; round < questions; round++) {
            assertTrue(asked.add(text(game, R.id.question)));
            // Cloned so that sorting does not change the game's array; the order must hold each of
            // 1 to 4 once.
            int[] order = game.choiceOrder.clone();
            Arrays.sort(order);
            assertArrayEquals(new int[] {1, 2, 3, 4}, order);
            // choiceOrder[0] is read as the right answer's position; more than one distinct value
            // over the run shows the right answer moves.
            rightPositions.add(game.choiceOrder[0]);
            answerView(game, answersShown(game)[0]).performClick();
        }
        assertTrue(rightPositions.size() > 1);
        Intent result = resultIntent(game);
        // Once every question is answered right, quest_num and score must both equal the bank
        // size.
        assertEquals(questions, result.getIntExtra("quest_num", 0));
        assertEquals(questions, result.getIntExtra("score", 0));
    }

    @Test
    public void fiftyFiftyHidesTwoWrongAnswers() {
        QuestionGameActivity game = start();
        String[] answers = answersShown(game);
        game.findViewById(R.id.fifty_fifty).performClick();
        assertEquals(View.VISIBLE, answerView(game, answers[0]).getVisibility());
        int hidden = 0;
        // Starts at 1 to check only the three wrong answers, of which exactly two must be hidden.
        for (int i = 1; i < 4; i++) {
            hidden += answerView(game, answers[i]).getVisibility() == View.INVISIBLE ? 1 : 0;
        }
        assertEquals(2, hidden);
        assertTrue(shadowOf(game.soundPool).wasResourcePlayed(R.raw.click));
        assertEquals(R.drawable.f_del2, backgroundOf(game, R.id.fifty_fifty));
    }

    @Test
    public void phoneBringsAQuestionNotAskedBefore() {
        QuestionGameActivity game = start();
        String first = text(game, R.id.question);
        game.findViewById(R.id.phone_friend).performClick();
        assertNotEquals(first, text(game, R.id.question));
        // Using the phone lifeline moves the game on to question 2.
        assertEquals(2, game.questionNumber);
        assertTrue(shadowOf(game.soundPool).wasResourcePlayed(R.raw.lifeline));
    }

    @Test
    public void audiencePollGivesTheRightAnswerFiftyToSixtyNinePercentOfAHundred() {
        int[] percentages = {R.id.text_col1, R.id.text_col2, R.id.text_col3, R.id.text_col4};
        QuestionGameActivity game = null;
        Dialog poll = null;
        for (int right = 1; right <= 4; right++) {
            game = start();
            // Example: right = 2 gives {2, 3, 4, 1}; the right answer's percentage is then read
            // from column right - 1.
            game.choiceOrder = new int[] {right, right % 4 + 1, (right + 1) % 4 + 1, (right + 2) % 4 + 1};
            assertEquals(100, EarlierGameScreensTest.pollTotal(game));
            poll = ShadowDialog.getLatestDialog();
            assertTrue(poll.isShowing());
            String shown = ((TextView) poll.findViewById(percentages[right - 1])).getText().toString();
            int percentage = Integer.parseInt(shown.replace("%", ""));
            assertTrue(shown, percentage >= 50 && percentage <= 69);
        }
        // Checked on the game from the last pass of the loop.
        assertEquals(R.drawable.f_auid, backgroundOf(game, R.id.audience));
        // The bu1 button must close the poll and play the close sound.
        poll.findViewById(R.id.bu1).performClick();
        assertFalse(poll.isShowing());
        assertTrue(shadowOf(game.soundPool).wasResourcePlayed(R.raw.close));
    }

    @Test
    public void shareOffersTheSavedScreenshot() {
        QuestionGameActivity game = start();
        game.findViewById(R.id.share).performClick();
        // Sharing must stop the countdown.
        assertFalse(game.countdownActive);
        File screenshot = new File(Environment.getExternalStorageDirectory(), "image.jpg");
        assertTrue(screenshot.length() > 0);
        Intent chooser = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(game.getString(R.string.share_adress), chooser.getStringExtra(Intent.EXTRA_TITLE));
        // The chooser wraps the actual share intent.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/jpeg", share.getType());
        Uri stream = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", stream.getScheme());
        // The content URI is only readable by the receiving app with this grant flag set.
        assertTrue((share.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // The size the resolver reports must equal the file's length, which ties the URI to the
        // saved screenshot.
        try (Cursor shared = game.getContentResolver().query(stream, null, null, null, null)) {
            assertTrue(shared.moveToFirst());
            assertEquals(screenshot.length(), shared.getLong(shared.getColumnIndex(OpenableColumns.SIZE)));
        }
        assertEquals(game.getString(R.string.app_name), share.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals(game.getString(R.string.share_intent), share.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(R.drawable.f_call, backgroundOf(game, R.id.share));
    }

    @Test
    public void aUsedLifelineDoesNothingOnASecondPress() {
        QuestionGameActivity game = start();
        // The first pass uses up each lifeline, opening the poll and the share chooser.
        for (int id : LIFELINES) {
            game.findViewById(id).performClick();
        }
        String question = text(game, R.id.question);
        Dialog poll = ShadowDialog.getLatestDialog();
        // Clears the first share's chooser, so the final assertNull proves the second share
        // started nothing.
        shadowOf(game).clearNextStartedActivities();
        for (int id : LIFELINES) {
            game.findViewById(id).performClick();
        }
        // An unchanged question means the phone lifeline did not run again.
        assertEquals(question, text(game, R.id.question));
        for (int id : ANSWERS) {
            // All answers visible means fifty-fifty did not hide any answers on the second press.
            assertEquals(View.VISIBLE, game.findViewById(id).getVisibility());
        }
        // The same dialog object means no new poll was opened.
        assertSame(poll, ShadowDialog.getLatestDialog());
        assertNull(shadowOf(game).getNextStartedActivity());
    }
}
