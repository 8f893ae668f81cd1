/*
 * Runs a full-screen timed quiz: each round draws an unasked question from a string array, deals
 * its four answers onto shuffled option slots and restarts a countdown. A java.util.Timer ticks
 * once a second and forwards each tick to the UI thread, which lowers the countdown, ends the game
 * when it runs out and now and then flips the logo. A correct tap raises the score and starts the
 * next round; a wrong tap, a timeout or an exhausted question pool calls finishGame, which passes
 * the round count and score to rs. Four one-shot lifelines all read choiceOrder to find the right
 * answer's slot.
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
import androidx.core.content.FileProvider;

import com.google.android.gms.utils.quiz.rs;

import islamicmalliongame.cherrylab.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

public class QuestionGameActivity extends AppCompatActivity {

    private ImageView flipImageView;

    private Button shareButton,
            phoneFriendButton,
            audienceButton,
            fiftyFiftyButton;

    /**
     * Only written while countdownActive is true, so it keeps its last value while a round is
     * paused.
     */
    private TextView timerText;

    private TextView[] labelViews = new TextView[25];
    /**
     * Slot 0 is the question view and slots 1 to 4 are options A to D; onCreate fills only these
     * five, and the option listeners pass the same slot number as their choice.
     */
    private TextView[] answerViews = new TextView[18];

    Typeface typeface;

    // Lifeline and timing variables
    int countdown, selectedIndex, lifelineSoundId, clickSoundId, closeSoundId;
    /**
     * Permutation of option slots: answer i of the current question is shown in slot
     * choiceOrder[i], and selectAnswer scores slot choiceOrder[0] as correct. Example: after a
     * shuffle to {3, 1, 4, 2} the first answer sits in option C.
     */
    int[] choiceOrder = {1, 2, 3, 4};
    Random random = new Random();
    /**
     * Counts rounds started by restartRound, including questions swapped by the phone lifeline,
     * and is sent to rs as quest_num.
     */
    int questionNumber = 0;
    private boolean gameStarted = false;
    /**
     * Its task runs on a background thread, hence the runOnUiThread hop on every tick; onDestroy
     * cancels it.
     */
    Timer timer = new Timer();
    int tickCount = 0, score = 0;
    /**
     * Built with the activity on the main thread, so its delayed posts run on the same thread as
     * the tick updates and taps.
     */
    Handler handler = new Handler();


    // Lifeline availability flags
    boolean shareAvailable = true,
            phoneAvailable = true,
            audienceAvailable = true;
    /**
     * Each flag starts true, is cleared on first use and never set back, so each lifeline works
     * once per game.
     */
    boolean fiftyFiftyAvailable = true;


    SoundPool soundPool;

    // Round state and used question indices
    boolean countdownActive;
    int randomBound;
    private boolean useRandomBound;
    /**
     * Even array indices already asked; restartRound adds one per round and ends the game when it
     * holds randomBound / 2 entries.
     */
    List<Integer> usedIndices = new ArrayList<>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, otherwise Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.gmahjlk3);

        flipImageView = findViewById(R.id.logo);
        timerText = findViewById(R.id.timer);
        int[] textIds = {R.id.question, R.id.answer_a, R.id.answer_b, R.id.answer_c, R.id.answer_d};
        for (int i = 0; i < textIds.length; i++) {
            answerViews[i] = findViewById(textIds[i]);
        }
        fiftyFiftyButton = findViewById(R.id.fifty_fifty);
        phoneFriendButton = findViewById(R.id.phone_friend);
        audienceButton = findViewById(R.id.audience);
        shareButton = findViewById(R.id.share);

        // Three streams let effects overlap; load works asynchronously and returns the ids that
        // the play calls below use.
        soundPool = new SoundPool.Builder().setMaxStreams(3).build();
        clickSoundId = soundPool.load(this, R.raw.click, 1);
        lifelineSoundId = soundPool.load(this, R.raw.lifeline, 1);
        closeSoundId = soundPool.load(this, R.raw.close, 1);

        typeface = Typeface.createFromAsset(getAssets(), "fonts/coconnext.otf");

        SharedPreferences sp = getApplicationContext()
                .getSharedPreferences("mil2324", MODE_PRIVATE);

        // Start a repeating timer task
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Everything below touches views and shared fields, so it runs on the UI thread,
                // where click handlers also run and cannot interleave with a tick.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        tickCount++;

                        // Update countdown text if countdown is active
                        if (countdownActive) {
                            // restartRound sets 161, so the first tick shows 160 and 10 is reached
                            // after 151 ticks, about two and a half minutes.
                            countdown--;
                            timerText.setText(String.valueOf(countdown));
                            if (countdown == 10) {
                                // End game after countdown reaches 10 seconds
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Not if an answer or a lifeline came in the meantime
                                        if (countdownActive && countdown <= 10) {
                                            // The 1001 ms delay lets one more tick drop the value
                                            // to 9 first, hence <= 10 rather than == 10; a
                                            // restartRound meanwhile puts it back to 161 and the
                                            // game goes on.
                                            finishGame();
                                        }
                                    }
                                }, 1001);
                            }
                        }

                        // Trigger flip animation when tickCount reaches 123
                        if (tickCount == 123) {
                            // Resetting to 1 instead of 0 means the first flip comes at tick 123
                            // and each later one 122 ticks after the last.
                            tickCount = 1;

                            // Load and start the first flip animation
                            Animation flipAnimation = AnimationUtils.loadAnimation(
                                    getApplicationContext(),
                                    R.anim.flip1
                            );
                            flipImageView.startAnimation(flipAnimation);

                            // Start the second animation after 800ms
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    Animation reverseFlip = AnimationUtils.loadAnimation(
                                            getApplicationContext(),
                                            R.anim.flip2
                                    );
                                    flipImageView.startAnimation(reverseFlip);
                                }
                            }, 800);
                        }
                    }
                });
            }
        }, 0, 1000); // Executes immediately and repeats every second

        // Set click listeners for answer options

        // Option A selection
        answerViews[1].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Slot numbers match choiceOrder values, so the tapped slot can be compared with
                // choiceOrder[0] directly.
                selectAnswer(answerViews[1], 1);
            }
        });

        // Option B selection
        answerViews[2].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectAnswer(answerViews[2], 2);
            }
        });

        // Option C selection
        answerViews[3].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectAnswer(answerViews[3], 3);
            }
        });

        // Option D selection
        answerViews[4].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectAnswer(answerViews[4], 4);
            }
        });

        fiftyFiftyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (gameStarted && fiftyFiftyAvailable) {
                    fiftyFiftyAvailable = false;
                    soundPool.play(clickSoundId, 1, 1, 0, 0, 1);

                    // Hide two of the answer options
                    answerViews[choiceOrder[1]].setVisibility(View.INVISIBLE);

                    // Slots choiceOrder[1] and [2] hold wrong answers, so the correct one and the
                    // wrong one at choiceOrder[3] stay visible; restartRound shows all four again.
                    answerViews[choiceOrder[2]].setVisibility(View.INVISIBLE);

                    // Mark the lifeline as used
                    fiftyFiftyButton.setBackgroundResource(R.drawable.f_del2);
                }
            }
        });

        phoneFriendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (gameStarted && phoneAvailable) {
                    soundPool.play(lifelineSoundId, 1, 1, 0, 0, 1);
                    phoneAvailable = false;
                    // Swaps the question: restartRound picks a new one, reshuffles and resets the
                    // countdown, leaving score unchanged while questionNumber still grows by one.
                    restartRound();
                }
            }
        });


        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (gameStarted && shareAvailable) {
                    // Stops the countdown for the rest of this question; only restartRound turns
                    // it on again.
                    countdownActive = false;
                    shareAvailable = false;
                    // Must come first, since shareScreenshot attaches the file this writes.
                    saveScreenshot();
                    shareScreenshot();
                    shareButton.setBackgroundResource(R.drawable.f_call);
                }
            }
        });

        audienceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (gameStarted && audienceAvailable) {
                    audienceAvailable = false;
                    audienceButton.setBackgroundResource(R.drawable.f_auid);
                    showAudienceDialog();
                }
            }
        });

        // Needed before restartRound, which uses it both as the draw bound and for the end-of-game
        // limit.
        randomBound = getResources().getStringArray(R.array.questions).length;
        restartRound();
    }
    // Methods to handle lifelines and game logic

    private void showAudienceDialog() {
        // Dialog to show audience poll results
        final Dialog dialog = new Dialog(this, R.style.customDialog_right_to_left);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.aslkj54);

        // Initialize views to show bar charts and percentages
        TextView bar1 = dialog.findViewById(R.id.tv_col1);
        TextView bar2 = dialog.findViewById(R.id.tv_col2);
        TextView bar3 = dialog.findViewById(R.id.tv_col3);
        TextView bar4 = dialog.findViewById(R.id.tv_col4);

        TextView text1 = dialog.findViewById(R.id.text_col1);
        TextView text2 = dialog.findViewById(R.id.text_col2);
        TextView text3 = dialog.findViewById(R.id.text_col3);
        TextView text4 = dialog.findViewById(R.id.text_col4);

        TextView title = dialog.findViewById(R.id.tvti);
        title.setTypeface(typeface);
        // Play click sound
        soundPool.play(clickSoundId, 1, 1, 0, 0, 1);

        // The largest share therefore lands on the option selectAnswer would score as correct.
        int correctAnswer = choiceOrder[0];

        // Generate poll results
        int correctAnswerPercentage = random.nextInt(20) + 50; // 50-69%
        int randomPercentage = random.nextInt(20) + 1; // 1-20%

        int remainingPercentage = 100 - randomPercentage - correctAnswerPercentage;

        // Split the remainder, leaving 7% for the last answer
        int otherAnswer1Percentage = remainingPercentage - 7;
        // The last share is always 7: with correct 60 and random 10, remaining is 30, otherAnswer1
        // is 23 and otherAnswer2 is 100 - 10 - 60 - 23 = 7, summing to 100. Remaining runs from 11
        // to 49, so otherAnswer1 runs from 4 to 42.
        int otherAnswer2Percentage = 100 - randomPercentage - correctAnswerPercentage - otherAnswer1Percentage;

        // Adjust bar heights and percentage text based on correct answer index
        switch (correctAnswer) {
            case 1:
                // Heights are pixels at 3 per percent, so 60% gives a 180 px bar; they are set
                // before show(), so the first layout uses them.
                bar1.getLayoutParams().height = 3 * correctAnswerPercentage;
                text1.setText(String.valueOf(correctAnswerPercentage) + "%");
                bar2.getLayoutParams().height = 3 * randomPercentage;
                text2.setText(String.valueOf(randomPercentage) + "%");
                bar3.getLayoutParams().height = 3 * otherAnswer1Percentage;
                text3.setText(String.valueOf(otherAnswer1Percentage) + "%");
                bar4.getLayoutParams().height = 3 * otherAnswer2Percentage;
                text4.setText(String.valueOf(otherAnswer2Percentage) + "%");
                break;
            case 2:
                bar2.getLayoutParams().height = 3 * correctAnswerPercentage;
                text2.setText(String.valueOf(correctAnswerPercentage) + "%");
                bar1.getLayoutParams().height = 3 * randomPercentage;
                text1.setText(String.valueOf(randomPercentage) + "%");
                bar3.getLayoutParams().height = 3 * otherAnswer1Percentage;
                text3.setText(String.valueOf(otherAnswer1Percentage) + "%");
                bar4.getLayoutParams().height = 3 * otherAnswer2Percentage;
                text4.setText(String.valueOf(otherAnswer2Percentage) + "%");
                break;
            case 3:
                bar3.getLayoutParams().height = 3 * correctAnswerPercentage;
                text3.setText(String.valueOf(correctAnswerPercentage) + "%");
                bar1.getLayoutParams().height = 3 * randomPercentage;
                text1.setText(String.valueOf(randomPercentage) + "%");
                bar2.getLayoutParams().height = 3 * otherAnswer1Percentage;
                text2.setText(String.valueOf(otherAnswer1Percentage) + "%");
                bar4.getLayoutParams().height = 3 * otherAnswer2Percentage;
                text4.setText(String.valueOf(otherAnswer2Percentage) + "%");
                break;
            case 4:
                // Unlike cases 1 to 3, C gets otherAnswer1 and B the fixed 7, while A keeps the 1
                // to 20 share.
                bar4.getLayoutParams().height = 3 * correctAnswerPercentage;
                text4.setText(String.valueOf(correctAnswerPercentage) + "%");
                bar3.getLayoutParams().height = 3 * otherAnswer1Percentage;
                text3.setText(String.valueOf(otherAnswer1Percentage) + "%");
                bar2.getLayoutParams().height = 3 * otherAnswer2Percentage;
                text2.setText(String.valueOf(otherAnswer2Percentage) + "%");
                bar1.getLayoutParams().height = 3 * randomPercentage;
                text1.setText(String.valueOf(randomPercentage) + "%");
                break;
        }

        // Set up close button for dialog
        Button closeButton = dialog.findViewById(R.id.bu1);
        closeButton.setTypeface(typeface);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                soundPool.play(closeSoundId, 1, 1, 0, 0, 1);
            }
        });

        dialog.show();
    }

    /**
     * Ignored until the first round is set up. Clearing countdownActive first also makes any
     * pending timeout check skip finishGame.
     */
    private void selectAnswer(TextView selectedView, int choice) {
        // Handle player's answer selection
        if (gameStarted) {
            countdownActive = false;
            if (choice == choiceOrder[0]) {
                score++;
                restartRound();
            } else {
                finishGame();
            }
        }
    }


    /**
     * Reached from a wrong tap, a timeout or an exhausted question pool; quest_num and score carry
     * rounds started and correct answers to rs.
     */
    private void finishGame() {
        // End game and show results
        Intent intent = new Intent(getApplicationContext(), rs.class);
        intent.putExtra("quest_num", questionNumber);
        intent.putExtra("score", score);

        startActivity(intent);
        soundPool.release();
        finish();
        // Applies activity_1 and activity_2 as the enter and exit animations of the switch just
        // requested.
        overridePendingTransition(R.anim.activity_1, R.anim.activity_2);
    }

    /**
     * Runs from onCreate, after a correct answer and from the phone lifeline. Ticks skip the
     * countdown while the new question is set up, and it is turned back on only at the end.
     */
    private void restartRound() {
        // Reset game state for a new round
        countdown = 161;
        countdownActive = false;
        shuffleChoices(choiceOrder);

        // Select random question
        selectedIndex = random.nextInt(useRandomBound ? randomBound : randomBound + 223145);

        // With an even-length array of N entries there are N / 2 questions at even indices, so
        // once all are used the game ends here, before the loop below could spin with no unused
        // index to find. Example: 200 entries end the game on the 101st call.
        if (usedIndices.size() == randomBound / 2) {
            finishGame();
            return;
        }

        // Keeps drawing indices until a question not asked before comes up
        while (true) {
            selectedIndex = random.nextInt(randomBound);
            // Odd indices hold answer lines, so only even draws are questions; repeats are
            // redrawn, so draws take longer as the pool shrinks.
            if (selectedIndex % 2 == 0) {
                if (!usedIndices.contains(selectedIndex)) {
                    usedIndices.add(selectedIndex);
                    break;
                }
            }
        }

        String[] questions = getResources().getStringArray(R.array.questions);
        // The entry after each question holds its four answers separated by |, escaped because
        // split takes a regex; answers[0] is the one choiceOrder[0] places in the correct slot.
        String[] answers = questions[selectedIndex + 1].split("\\|");
        answerViews[0].setText(questions[selectedIndex]);
        for (int i = 0; i < 4; i++) {
            // Making every slot visible undoes a fifty-fifty used on the previous question.
            answerViews[choiceOrder[i]].setText(answers[i]);
            answerViews[choiceOrder[i]].setVisibility(View.VISIBLE);
        }
        questionNumber++;
        gameStarted = true;
        countdownActive = true;
    }

    private void shareScreenshot() {
        // Share screenshot using Android share dialog
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("image/jpeg");
        String path = Environment.getExternalStorageDirectory() + "/image.jpg";
        // FileProvider turns the file into a content URI under the app's .fileprovider authority,
        // and the read grant lets the chosen app open it.
        shareIntent.putExtra(Intent.EXTRA_STREAM,
                FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", new File(path)));
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name));
        shareIntent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.share_intent));
        startActivity(Intent.createChooser(shareIntent, getResources().getString(R.string.share_adress)));
    }

    /**
     * Fisher–Yates shuffle in place: step i swaps position i with a random j in 0..i, so every
     * order is equally likely. Example: on {1, 2, 3, 4}, i = 3 with j = 1 gives {1, 4, 3, 2}.
     */
    private void shuffleChoices(int[] choices) {
        Random rnd = new Random();
        int tempChoice;
        for (int i = choices.length - 1; i > 0; i--) {
            int j = rnd.nextInt(i + 1);
            tempChoice = choices[i];
            choices[i] = choices[j];
            choices[j] = tempChoice;
        }
    }

    /**
     * Writes the window's root view as a full-quality JPEG to image.jpg at the external storage
     * root, replacing any earlier file; any failure is printed and swallowed, so the share step
     * still runs.
     */
    private void saveScreenshot() {
        // Save a screenshot of the current screen
        try {

            // Create the file path for the screenshot
            String mainPath = Environment.getExternalStorageDirectory().toString() + "/image.jpg";

            // Capture the current screen
            View view = getWindow().getDecorView().getRootView();
            view.setDrawingCacheEnabled(true);
            Bitmap bitmap = Bitmap.createBitmap(view.getDrawingCache());
            view.setDrawingCacheEnabled(false);

            // Write screenshot to file
            File imageFile = new File(mainPath);
            FileOutputStream outputStream = new FileOutputStream(imageFile);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
            outputStream.flush();
            outputStream.close();
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }


    // Prevent back button press during game
    @Override
    public void onBackPressed() {

        // Disabled during the game
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops further ticks from reaching views of the destroyed activity; purge drops cancelled
        // tasks from the queue.
        timer.cancel();
        timer.purge();
        timer = null;
    }
}
