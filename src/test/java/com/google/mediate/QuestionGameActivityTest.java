package com.google.mediate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import islamicmalliongame.cherrylab.R;

@RunWith(RobolectricTestRunner.class)
public class QuestionGameActivityTest {

    // Starts the activity that the manifest's launcher entry names, as the device's launcher does
    private QuestionGameActivity start() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("islamicmalliongame.cherrylab");
        assertEquals(QuestionGameActivity.class.getName(), launch.getComponent().getClassName());
        return Robolectric.buildActivity(QuestionGameActivity.class, launch).setup().get();
    }

    @Test
    public void launcherOpensTheGameScreen() {
        QuestionGameActivity game = start();
        assertNotNull(game.findViewById(R.id.question));
        assertNotNull(game.findViewById(R.id.fifty_fifty));
    }

    @Test
    public void backLeavesTheGameOpen() {
        QuestionGameActivity game = start();
        game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertFalse(game.isFinishing());
    }
}
