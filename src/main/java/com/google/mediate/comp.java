/*
 * Runs a timed quiz screen. onCreate wires four answer tiles, four one-use lifeline buttons and a
 * one-second Timer, then startRound shuffles the slot order, picks a question index and starts the
 * countdown. The timer task runs on the UI thread: it decrements countdown while timerRunning is
 * set and opens the rs screen once the count reaches 10 and stays running for another second. The
 * lifelines read slotOrder, whose first entry is the slot treated as correct, so startRound must
 * run before any of them, and gameStarted guards this. onDestroy cancels the timer so no tick
 * outlives the activity.
 */
package com.google.mediate;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.utils.quiz.rs;

import islamicmalliongame.cherrylab.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

public class comp extends AppCompatActivity {

    private TextView[] column25Views = new TextView[25];
    /**
     * Only indexes 0 to 4 are filled in onCreate: 0 holds the question and 1 to 4 the answer
     * tiles. The remaining entries stay null.
     */
    private TextView[] tileViews = new TextView[18];

    /**
     * Always a permutation of 1 to 4 that indexes tileViews. Position 0 is the slot the audience
     * dialog favours, and positions 1 and 2 are the slots the delete lifeline hides.
     */
    int[] slotOrder = {1, 2, 3, 4};

    Random random = new Random();
    int score = 0;

    private boolean useLongRange;

    private boolean gameStarted = false;

    Timer timer = new Timer();
    /**
     * Reset to 161 by every startRound, then lowered by one on each tick while timerRunning is
     * true.
     */
    int countdown;
    /**
     * Counts every tick, even while the countdown is paused, and wraps from 123 back to 1 to pace
     * the logo animation.
     */
    int tickCount = 0;

    int bonusCount = 0;

    Handler handler = new Handler();

    Typeface typeface;

    private Button deleteButton, phoneFriendButton, shareButton, audienceButton;

    /**
     * Each flag is cleared on first use and never set again, so every lifeline works at most once
     * per activity, even across rounds restarted by phone friend.
     */
    boolean canShare = true, canPhoneFriend = true, canAudience = true, canDelete = true;
    int randomValue, randomRange;

    SoundPool soundPool;
    int clickSoundId, lifelineSoundId, dialogSoundId;
    /**
     * Pauses the countdown without ending the game; gameStarted stays true once set, so the
     * lifelines remain usable.
     */
    boolean timerRunning = false;

    /**
     * Accumulates across rounds, so a round restarted by phone friend never reuses an earlier
     * question index.
     */
    List<Integer> usedNumbers = new ArrayList<>();

    private ImageView flipImage;
    private TextView countdownText;

    // Back press disabled
    @Override
    public void onBackPressed() {
        // disabled so user can't go back
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // requestWindowFeature has to come before setContentView; Android rejects window features
        // requested after content is set.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.gmahjlk3);

        flipImage = findViewById(R.id.logo);
        countdownText = findViewById(R.id.timer);
        int[] tileIds = {R.id.question, R.id.answer_a, R.id.answer_b, R.id.answer_c, R.id.answer_d};
        for (int i = 0; i < tileIds.length; i++) {
            tileViews[i] = findViewById(tileIds[i]);
        }
        deleteButton = findViewById(R.id.fifty_fifty);
        phoneFriendButton = findViewById(R.id.phone_friend);
        audienceButton = findViewById(R.id.audience);
        shareButton = findViewById(R.id.share);

        // At most three of the loaded sounds can play at the same time.
        soundPool = new SoundPool.Builder().setMaxStreams(3).build();
        // Loading is asynchronous, so a play call made before loading finishes can be silent.
        clickSoundId = soundPool.load(this, R.raw.click, 1);
        lifelineSoundId = soundPool.load(this, R.raw.lifeline, 1);
        dialogSoundId = soundPool.load(this, R.raw.close, 1);

        typeface = Typeface.createFromAsset(getAssets(), "fonts/coconnext.otf");

        SharedPreferences sharedPreferences = getApplicationContext().getSharedPreferences("mil2324", MODE_PRIVATE);

        //------------------------- COUNTDOWN TIMER -------------------------
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Runs on the UI thread via runOnUiThread, so the fields and views touched
                        // here are never changed concurrently with the click handlers.
                        tickCount++;

                        if (timerRunning) {
                            countdown--;
                            countdownText.setText(String.valueOf(countdown));
                            // Equality fires once per countdown pass. For example, starting from
                            // 161, the count reaches 10 after 151 ticks, about 151 seconds. A
                            // phone friend restart resets the count to 161, so it can fire again.
                            if (countdown == 10) {
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Not if a tile or a lifeline was pressed in the meantime
                                        if (timerRunning && countdown <= 10) {
                                            openNextScreen();
                                        }
                                    }
                                }, 1001);
                            }
                        }

                        // The first flip starts on tick 123. After that, the wrap back to 1 makes
                        // it repeat every 122 ticks.
                        if (tickCount == 123) {
                            tickCount = 1;
                            Animation anim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.flip1);
                            flipImage.startAnimation(anim);

                            // Plays the second half of the flip 800 ms after the first half
                            // starts.
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    Animation anim2 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.flip2);
                                    flipImage.startAnimation(anim2);
                                }
                            }, 800);
                        }
                    }
                });
            }
        }, 0, 1000);


        //------------------------- TILE CLICK EVENTS -------------------------
        tileViews[1].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onTileClicked(tileViews[1], 1);
            }
        });

        tileViews[2].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onTileClicked(tileViews[2], 2);
            }
        });

        tileViews[3].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onTileClicked(tileViews[3], 3);
            }
        });

        tileViews[4].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onTileClicked(tileViews[4], 4);
            }
        });

        //------------------------- DELETE BUTTON -------------------------
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (gameStarted && canDelete) {
                    canDelete = false;
                    soundPool.play(clickSoundId, 1, 1, 0, 0, 1);
                    // Hides two of the three slots other than slotOrder[0], leaving that slot and
                    // slotOrder[3] visible.
                    tileViews[slotOrder[1]].setVisibility(View.INVISIBLE);
                    tileViews[slotOrder[2]].setVisibility(View.INVISIBLE);
                    deleteButton.setBackgroundResource(R.drawable.f_del2);
                }
            }
        });

        //------------------------- PHONE FRIEND BUTTON -------------------------
        phoneFriendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (gameStarted && canPhoneFriend) {
                    soundPool.play(lifelineSoundId, 1, 1, 0, 0, 1);
                    canPhoneFriend = false;
                    // startRound resets the countdown to 161, reshuffles slotOrder and picks a new
                    // unused index, so the current question is replaced instead of answered.
                    startRound();
                }
            }
        });

        //------------------------- SHARE BUTTON -------------------------
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (gameStarted && canShare) {
                    // Freezes the countdown before the screenshot is taken, so the timeout check
                    // cannot open the next screen during sharing.
                    timerRunning = false;
                    canShare = false;
                    saveScreenshot();
                    shareResult();
                    shareButton.setBackgroundResource(R.drawable.f_call);
                }
            }
        });

        //------------------------- AUDIENCE BUTTON -------------------------
        audienceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (gameStarted && canAudience) {
                    canAudience = false;
                    audienceButton.setBackgroundResource(R.drawable.f_auid);
                    showAudienceDialog();
                }
            }
        });

        // startRound passes this to Random.nextInt, which throws IllegalArgumentException if the
        // questions array is empty.
        randomRange = getResources().getStringArray(R.array.questions).length;
        startRound();
    }

    //------------------------- AUDIENCE DIALOG -------------------------
    private void showAudienceDialog() {
        final Dialog dialog = new Dialog(this, R.style.customDialog_right_to_left);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.aslkj54);

        TextView bar1 = dialog.findViewById(R.id.tv_col1);
        TextView bar2 = dialog.findViewById(R.id.tv_col2);
        TextView bar3 = dialog.findViewById(R.id.tv_col3);
        TextView bar4 = dialog.findViewById(R.id.tv_col4);

        TextView txt1 = dialog.findViewById(R.id.text_col1);
        TextView txt2 = dialog.findViewById(R.id.text_col2);
        TextView txt3 = dialog.findViewById(R.id.text_col3);
        TextView txt4 = dialog.findViewById(R.id.text_col4);

        TextView title = dialog.findViewById(R.id.tvti);
        title.setTypeface(typeface);

        soundPool.play(clickSoundId, 1, 1, 0, 0, 1);

        // Read from the current round's shuffle, so it matches the slot the delete lifeline keeps
        // visible.
        int correctSlot = slotOrder[0];


        // p1 lies in 50 to 69 and p2 in 1 to 20. p3 = 93 − p1 − p2 and p4 always ends up as 7, so
        // the four always sum to 100. For example, p1 = 60 and p2 = 10 give p3 = 23 and p4 = 7.
        int p1 = random.nextInt(20) + 50;
        int p2 = random.nextInt(20) + 1;
        int p3 = 100 - p2 - p1 - 7;
        int p4 = 100 - p1 - p2 - p3;

        // In every case the bar of the correct slot gets p1. Since p1 is at least 50 and p3 at
        // most 42, that bar is always the tallest.
        switch (correctSlot) {
            case 1:
                // Heights are set directly in pixels, at three per percent: 60% gives 180. The
                // dialog is shown afterwards, so its first layout uses these heights.
                bar1.getLayoutParams().height = p1 * 3;
                txt1.setText(String.valueOf(p1) + "%");
                bar2.getLayoutParams().height = p2 * 3;
                txt2.setText(String.valueOf(p2) + "%");
                bar3.getLayoutParams().height = p3 * 3;
                txt3.setText(String.valueOf(p3) + "%");
                bar4.getLayoutParams().height = p4 * 3;
                txt4.setText(String.valueOf(p4) + "%");
                break;
            case 2:
                bar2.getLayoutParams().height = p1 * 3;
                txt2.setText(String.valueOf(p1) + "%");
                bar1.getLayoutParams().height = p2 * 3;
                txt1.setText(String.valueOf(p2) + "%");
                bar3.getLayoutParams().height = p3 * 3;
                txt3.setText(String.valueOf(p3) + "%");
                bar4.getLayoutParams().height = p4 * 3;
                txt4.setText(String.valueOf(p4) + "%");
                break;
            case 3:
                bar3.getLayoutParams().height = p1 * 3;
                txt3.setText(String.valueOf(p1) + "%");
                bar1.getLayoutParams().height = p2 * 3;
                txt1.setText(String.valueOf(p2) + "%");
                bar2.getLayoutParams().height = p3 * 3;
                txt2.setText(String.valueOf(p3) + "%");
                bar4.getLayoutParams().height = p4 * 3;
                txt4.setText(String.valueOf(p4) + "%");
                break;
            case 4:
                bar4.getLayoutParams().height = p1 * 3;
                txt4.setText(String.valueOf(p1) + "%");
                bar3.getLayoutParams().height = p3 * 3;
                txt3.setText(String.valueOf(p3) + "%");
                bar2.getLayoutParams().height = p4 * 3;
                txt2.setText(String.valueOf(p4) + "%");
                bar1.getLayoutParams().height = p2 * 3;
                txt1.setText(String.valueOf(p2) + "%");
                break;
        }

        Button okButton = dialog.findViewById(R.id.bu1);
        okButton.setTypeface(typeface);
        // Only dismisses the dialog. The countdown keeps running while the dialog is open, because
        // this lifeline never clears timerRunning.
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                soundPool.play(dialogSoundId, 1, 1, 0, 0, 1);
            }
        });

        dialog.show();
    }

    //------------------------- TILE CLICK HANDLER -------------------------
    private void onTileClicked(TextView tile, int index) {
        // Before the first round starts, a tap does nothing.
        if (gameStarted) {
            timerRunning = false;
        }
    }



    //------------------------- OPEN NEXT SCREEN -------------------------
    private void openNextScreen() {

        // Sends the score and bonusCount fields to rs under the keys "score" and "quest_num".
        Intent intent = new Intent(getApplicationContext(), rs.class);
        intent.putExtra("score", score);
        intent.putExtra("quest_num", bonusCount);
        startActivity(intent);
        // Released before finish, so no sound can be played from this activity after this point.
        soundPool.release();
        finish();
        // Called after finish so the custom enter and exit animations apply to this transition.
        overridePendingTransition(R.anim.activity_1, R.anim.activity_2);
    }

    //------------------------- START ROUND -------------------------
    private void startRound() {
        // 161 ticks of one second each; the timeout check takes over when the count reaches 10.
        countdown = 161;

        // Kept false while a new question is chosen, then set true at the end so the countdown
        // only resumes with a valid round.
        timerRunning = false;

        shuffle(slotOrder);

        if (useLongRange) {
            randomValue = random.nextInt(randomRange);
        } else {
            randomValue = random.nextInt(randomRange + 223145);
        }

        // Accepts only even indices below randomRange that are not yet in usedNumbers. For
        // example, with randomRange 10 the candidates are 0, 2, 4, 6 and 8, each usable once.
        while (true) {
            randomValue = random.nextInt(randomRange);

            if (randomValue % 2 == 0) {
                if (!usedNumbers.contains(randomValue)) {
                    usedNumbers.add(randomValue);
                    break;
                }
            }
        }
        gameStarted = true;
        timerRunning = true;
    }

    //------------------------- SHARE RESULT -------------------------
    private void shareResult() {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
    }

    //------------------------- SHUFFLE FUNCTION -------------------------
    private void shuffle(int[] array) {
        // Fisher–Yates shuffle in place: each position from the end down to 1 swaps with a random
        // position at or below it. For {1,2,3,4} with i = 3, index can be 0 to 3, so every
        // ordering is equally likely.
        Random rnd = new Random();
        for (int i = array.length - 1; i > 0; i--) {
            int index = rnd.nextInt(i + 1);
            int temp = array[i];
            array[i] = array[index];
            array[index] = temp;
        }
    }

    //------------------------- SAVE SCREENSHOT -------------------------
    private void saveScreenshot() {
        try {
            // Writes to a fixed name at the root of external storage, so each share overwrites the
            // previous image.
            String path = Environment.getExternalStorageDirectory().toString() + "/image.jpg";
            View rootView = getWindow().getDecorView().getRootView();
            // The bitmap is taken from the drawing cache while caching is enabled; disabling
            // caching afterwards does not affect the captured image.
            rootView.setDrawingCacheEnabled(true);
            Bitmap bitmap = Bitmap.createBitmap(rootView.getDrawingCache());
            rootView.setDrawingCacheEnabled(false);

            File imageFile = new File(path);
            FileOutputStream fos = new FileOutputStream(imageFile);

            // JPEG at quality 100, written through the stream that is flushed and closed below.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);

            fos.flush();
            fos.close();
        } catch (Throwable e) {
            // Any failure, such as missing storage permission, is only logged, and the share
            // handler then continues with shareResult.
            e.printStackTrace();
        }
    }

    //------------------------- ON DESTROY -------------------------
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops further ticks, so the task no longer touches views or opens the next
        // screen after the activity is destroyed.
        timer.cancel();
        timer.purge();
        timer = null;
    }
}
