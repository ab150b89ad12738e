/*
 * Runs one quiz round: a short ready countdown, then questionCount questions drawn without repeats
 * from 46 countries. Each question is answered by picking one of four countries from the same
 * region. The level extra picks the mode: level 1 offers flags as choices, level 3 shows a flag
 * with the capital as hint, level 4 shows a capital image naming the capital with the flag as
 * hint, and other levels show a map. showStartCountdown leads to startGame, which shuffles and
 * calls nextQuestion. After each answer in onClick, the next question follows 1.7 s later until
 * the round ends and the activity finishes.
 */
package com.calritia.guesswhere.europe;

import android.app.Activity;
import android.content.Intent;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class MainActivity extends Activity implements View.OnClickListener {
    
    ImageView cardImage;
    TextView cardNumberText;
    TextView scoreText;
    TextView timerText;
    TextView capitalText;
    ProgressBar timerBar;
    TextView bonusText;
    TextView gameTypeText;
    TextView descriptionText;
    ImageView clueImage;
    View dashboardLayout;
    View textChoiceLayout;
    View imageChoiceLayout;
    Button countdownButton;
    Button choiceButton1;
    Button choiceButton2;
    Button choiceButton3;
    Button choiceButton4;
    Button hintButton;
    ImageView imageChoice1;
    ImageView imageChoice2;
    ImageView imageChoice3;
    ImageView imageChoice4;
    
    /**
     * Per-question timer, built once in onCreate, restarted by each nextQuestion and cancelled
     * when an answer is picked.
     */
    CountDownTimer countdownTimer;
    
    int winSoundId;
    int looseSoundId;
    /**
     * Built in showStartCountdown only when sound is on, so it stays null otherwise.
     */
    SoundPool soundPool;
    
    Random random = new Random();
    /**
     * All 46 country indices, built once and reshuffled for each round and each question;
     * setupChoices reads all 46 entries.
     */
    List<Integer> deck;
    /**
     * Holds the first questionCount entries of the shuffled deck, so no country repeats within a
     * round; questionCount must not exceed 46.
     */
    int questionOrder[];
    /**
     * Starts each round at -1, so the first nextQuestion moves it to 0.
     */
    int questionIndex;
    /**
     * Points per country index: 1000 plus the time bonus when right, 0 when wrong.
     */
    Map<Integer, Integer> bonusByIndex = new HashMap<>();
    List<Integer> answerOptions;
    
    boolean soundOn = true;
    /**
     * Gate for onClick and for the score animation: true while a question awaits an answer, false
     * during the start countdown, the pause after an answer and after the round ends.
     */
    boolean answering;
    int score;
    /**
     * Counted up by the load listener; playSound plays only once both samples have loaded.
     */
    int soundsLoaded = 0;
    long questionStartTime;
    int level = 0;
    int language;
    int questionCount;
    
    /**
     * Picks the choice layout and countdown button for the level and loads the two sounds when
     * enabled. It then runs a 2 s countdown before the round starts.
     */
    private void showStartCountdown() {
    
        answering = false;

        switch(level) {
            case 1:
                textChoiceLayout.setVisibility(View.GONE);
                imageChoiceLayout.setVisibility(View.VISIBLE);
                countdownButton = (Button) findViewById(R.id.tvBeforeStartCounter2);
                break;
            default:
                textChoiceLayout.setVisibility(View.VISIBLE);
                imageChoiceLayout.setVisibility(View.GONE);
                countdownButton = (Button) findViewById(R.id.tvBeforeStartCounter);
        }
        
        if (soundOn) {
            if (Build.VERSION.SDK_INT >= 21) {
                AudioAttributes audioAttributes = new AudioAttributes.Builder()
                        .setUsage(AudioAttributes.USAGE_GAME)
                        .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                        .build();
                soundPool = new SoundPool.Builder()
                        .setAudioAttributes(audioAttributes)
                        .setMaxStreams(1)
                        .build();
            } else {
                soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
            }
            soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
                @Override
                public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                    soundsLoaded++;
                }
            });
            // Each finished load bumps soundsLoaded, which reaches 2 once both samples are ready.
            looseSoundId = soundPool.load(this, R.raw.loose, 1);
            winSoundId = soundPool.load(this, R.raw.win, 1);
        }
    
        new CountDownTimer(2000, 500) {

            public void onTick(long millisUntilFinished) {
                // Counts in half seconds: about 1999 ms gives 3, 1499 gives 2, 999 gives 1; the
                // clamp holds the label at 3 should a tick report 2000 or more.
                int counter = (int) (millisUntilFinished / 500);
                if (counter > 3) counter = 3;
                countdownButton.setText(GameData.readyLabels[language] + " " + counter);
            }

            public void onFinish() {
                if (isFinishing()) return; // left during the countdown
                countdownButton.setVisibility(View.GONE);
                dashboardLayout.setVisibility(View.VISIBLE);
                startGame();
            }
        }.start();
    }
    
    /**
     * Answers given before both samples load stay silent; any playback exception is logged and
     * ignored.
     */
    private void playSound(int soundId) {
        try {
            if (soundOn && soundsLoaded == 2) {
                soundPool.play(soundId, 1, 1, 1, 0, 1f);
            }
        } catch (Exception e) {
            System.out.println("Sound error: " + e.toString());
        }
    }

    /**
     * answering must be true before nextQuestion, which only sets up a question when it is.
     */
    private void startGame() {
        score = 0;
        questionIndex = -1;
        bonusText.setText("");
        answering = true;
        shuffleQuestions();
        nextQuestion();
    }
    
    private void nextQuestion() {
        questionIndex++;

        // Clearing answering before finish() makes the setup block below skip, so questionOrder is
        // never read past its end.
        if (questionIndex >= questionCount) { //End of game
            answering = false;
            //Show message
            scoreText.setText(String.valueOf(score));
            Toast.makeText(MainActivity.this, "SCORE: " + score, Toast.LENGTH_LONG).show();

            finish();
            
        }

        if (answering) {

            bonusText.setVisibility(TextView.INVISIBLE);
            // Resets the bar colour, since a correct answer turns it green.
            timerBar.setProgressDrawable(ContextCompat.getDrawable(MainActivity.this, R.drawable.progress_bar_red));
    
            // Choices are built before the card image, and both read the same questionOrder entry.
            setupChoices();

            String description = "";
            int imageId;
            switch(level) {
                // Level 3 shows the flag and level 4 the capital image, with the capital as text
                // and the flag as the hidden clue; every other level shows the map, and all but
                // level 4 use the capital as the hint text.
                case 3: imageId = GameData.countries[questionOrder[questionIndex]].getFlagImage();
                    description = GameData.countries[questionOrder[questionIndex]].getCapital(language); break;
                case 4: imageId = GameData.countries[questionOrder[questionIndex]].getCapitalImage();
                    capitalText.setText(GameData.countries[questionOrder[questionIndex]].getCapital(language));
                    clueImage.setImageDrawable(ContextCompat.getDrawable(MainActivity.this, GameData.countries[questionOrder[questionIndex]].getFlagImage()));
                    break;
                default: imageId = GameData.countries[questionOrder[questionIndex]].getMapImage();
                    description = GameData.countries[questionOrder[questionIndex]].getCapital(language); break;
            }
            descriptionText.setText(description);
            try {
                // On OutOfMemoryError the image is decoded again at 196x70, and failing that at
                // 84x30.
                cardImage.setImageDrawable(ContextCompat.getDrawable(MainActivity.this, imageId));
            } catch (OutOfMemoryError e) {
                System.out.println("OutOfMemoryError yakalandi !!! " + e.getMessage());
                try {
                    cardImage.setImageBitmap(GameData.decodeSampledBitmap(this.getResources(), imageId, 196, 70));
                } catch (OutOfMemoryError _err) {
                    cardImage.setImageBitmap(GameData.decodeSampledBitmap(this.getResources(), imageId, 84, 30));
                }
            }
            // Shown 1-based, e.g. index 0 of a 10-question round reads 1/10.
            cardNumberText.setText(String.valueOf(questionIndex + 1) + "/" + questionCount);
            
            hintButton.setVisibility(Button.VISIBLE);
            descriptionText.setVisibility(TextView.INVISIBLE);
            clueImage.setVisibility(View.GONE);
            
            //Re-enable choice buttons
            if (imageChoiceLayout.getVisibility() == View.GONE) {
                choiceButton1.setEnabled(true);
                choiceButton2.setEnabled(true);
                choiceButton3.setEnabled(true);
                choiceButton4.setEnabled(true);
            } else {
                imageChoice1.setEnabled(true);
                imageChoice2.setEnabled(true);
                imageChoice3.setEnabled(true);
                imageChoice4.setEnabled(true);
            }

            // Recorded just before the timer starts, so onClick can check the timer text against
            // real elapsed time.
            questionStartTime = System.currentTimeMillis();
            countdownTimer.start();
        }
    }
    
    private void shuffleQuestions() {
        if (deck == null) {
            deck = new ArrayList<>();
            for(int itemNo=0; itemNo<46; itemNo++)
                deck.add(itemNo);
        }
        Collections.shuffle(deck, random);
        // Taking a prefix of a shuffled list of distinct indices gives distinct questions.
        for (int i = 0; i < questionCount; i++) {
            questionOrder[i] = deck.get(i);
        }
    }
    
    /**
     * Builds four options from the question's region. It reshuffles the full deck, keeps
     * same-region countries in shuffled order, takes the first four, and puts the correct country
     * in as the fourth if it is missing. Reshuffling the deck leaves the round intact, since
     * questionOrder holds int copies.
     */
    private void setupChoices() {
    
        answerOptions = new ArrayList<>();
        List<Integer> regionDeck = new ArrayList<>();

        Collections.shuffle(deck, random);
        int thisCountryRegion = GameData.countries[questionOrder[questionIndex]].getRegion();
    
        for(int itemNo=0; itemNo<46; itemNo++) {
            if (GameData.countries[deck.get(itemNo)].getRegion() == thisCountryRegion)
                regionDeck.add(deck.get(itemNo));
        }

        //If the correct answer is not among the first four items of the same region, replace the fourth with it
        boolean presenceOfAnswer = false;
        // Every region needs at least four countries, or the regionDeck.get calls throw.
        for (int itemNo=0; itemNo<4; itemNo++) {
            // The Integer from regionDeck is unboxed and compared by value with the int.
            if (regionDeck.get(itemNo) == questionOrder[questionIndex]) {
                presenceOfAnswer = true;
            }
        }

        if (presenceOfAnswer) {
            for (int itemNo=0; itemNo<4; itemNo++) {
                answerOptions.add(regionDeck.get(itemNo));
            }
        } else {
            // Example: region A,B,C,D,E with answer E, shuffled as A,C,B,D,E: options become
            // A,C,B,E before the final shuffle.
            for (int itemNo=0; itemNo<3; itemNo++) {
                answerOptions.add(regionDeck.get(itemNo));
            }
            answerOptions.add(questionOrder[questionIndex]);
        }

        Collections.shuffle(answerOptions, random);
        switch(level) {
            case 1: //Flag game
                imageChoice1.setImageDrawable(ContextCompat.getDrawable(MainActivity.this, GameData.countries[answerOptions.get(0)].getFlagImage()));
                imageChoice2.setImageDrawable(ContextCompat.getDrawable(MainActivity.this, GameData.countries[answerOptions.get(1)].getFlagImage()));
                imageChoice3.setImageDrawable(ContextCompat.getDrawable(MainActivity.this, GameData.countries[answerOptions.get(2)].getFlagImage()));
                imageChoice4.setImageDrawable(ContextCompat.getDrawable(MainActivity.this, GameData.countries[answerOptions.get(3)].getFlagImage()));
                break;
            default :
                choiceButton1.setText(GameData.countries[answerOptions.get(0)].getName(language));
                choiceButton2.setText(GameData.countries[answerOptions.get(1)].getName(language));
                choiceButton3.setText(GameData.countries[answerOptions.get(2)].getName(language));
                choiceButton4.setText(GameData.countries[answerOptions.get(3)].getName(language));
        }
    
        if (imageChoiceLayout.getVisibility() == View.GONE) {
            choiceButton1.setBackgroundResource(R.drawable.btn_choice);
            choiceButton2.setBackgroundResource(R.drawable.btn_choice);
            choiceButton3.setBackgroundResource(R.drawable.btn_choice);
            choiceButton4.setBackgroundResource(R.drawable.btn_choice);
        } else {
            // Resource 0 removes the marks left by the previous answer.
            imageChoice1.setBackgroundResource(0);
            imageChoice2.setBackgroundResource(0);
            imageChoice3.setBackgroundResource(0);
            imageChoice4.setBackgroundResource(0);
        }

    }

    /**
     * Ignored unless a question is waiting. The hint button reveals the flag clue on level 4 or
     * the capital text otherwise, then hides itself. Any other view is matched to its 1-based slot
     * in the visible choice set. All four choices are disabled and the timer cancelled, and the
     * next question follows after a 1.7 s pause.
     */
    @Override
    public void onClick(View view) {
        
        if (!answering)
            return;
        
        if (view.getId() == hintButton.getId()) { //Click to hint button
            if (level == 4)
                clueImage.setVisibility(ImageView.VISIBLE);
            else
                descriptionText.setVisibility(TextView.VISIBLE);
            hintButton.setVisibility(Button.INVISIBLE);
            scoreText.setText(String.valueOf(score));

        } else { //Click to choice button

            View choice1;
            View choice2;
            View choice3;
            View choice4;
            if (imageChoiceLayout.getVisibility() == View.GONE) {
                choice1 = choiceButton1;
                choice2 = choiceButton2;
                choice3 = choiceButton3;
                choice4 = choiceButton4;
            } else {
                choice1 = imageChoice1;
                choice2 = imageChoice2;
                choice3 = imageChoice3;
                choice4 = imageChoice4;
            }

            int btnNumber = 0;
            if (view.getId() == choice1.getId())
                btnNumber = 1;
            else if (view.getId() == choice2.getId())
                btnNumber = 2;
            else if (view.getId() == choice3.getId())
                btnNumber = 3;
            else if (view.getId() == choice4.getId())
                btnNumber = 4;

            choice1.setEnabled(false);
            choice2.setEnabled(false);
            choice3.setEnabled(false);
            choice4.setEnabled(false);

            //Update UI after short time
            answering = false;
            countdownTimer.cancel();
            new Thread(new Runnable() {
                public void run() {
                try    {
                    Thread.sleep(1700);
                    // post moves the continuation back to the UI thread, where the views and game
                    // state live.
                    choiceButton1.post(new Runnable() {
                        public void run() {
                            if (isFinishing()) return; // left during the pause
                            answering = true;
                            nextQuestion();
                        }
                    });
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                }
            }).start();
            
            //Choice answers
            if (answerOptions.get(btnNumber-1) == questionOrder[questionIndex]) { //Correct choice

                playSound(winSoundId);
                timerBar.setProgressDrawable(ContextCompat.getDrawable(MainActivity.this, R.drawable.progress_bar_green));
                bonusText.setVisibility(TextView.VISIBLE);

                // The timer text holds hundredths of a second left, at most 1000, and becomes the
                // time bonus.
                int bonusValue = Integer.valueOf(timerText.getText().toString());
                long questionSpentTimeMS = System.currentTimeMillis() - questionStartTime;
                // The timer starts at 10500 ms, so 1050 minus elapsed ms/10 should match the shown
                // value; if they differ by more than 55, the bonus is dropped. Example: 3000 ms
                // spent gives 750, so a shown 740 keeps its bonus while 600 becomes 0.
                if (Math.abs(1050 - (questionSpentTimeMS/10) - bonusValue) > 55) {
                    bonusValue = 0;
                }

                // Only the base 1000 is shown at once; the animation below adds the bonus to the
                // display, while score already holds the full amount.
                scoreText.setText(String.valueOf(score + 1000));

                bonusText.setText("+" + (bonusValue + 1000));

                score += (1000 + bonusValue); //Add bonus to score
                bonusByIndex.put(questionOrder[questionIndex], 1000 + bonusValue);
            
                // Every 10 ms, 20 points move from the timer to the score, so a 600 bonus drains
                // in about 30 ticks. Once less than 20 is left, or at finish, the exact score is
                // written. Once the next question has started, its timer is left alone.
                new CountDownTimer(1700, 10) {

                    public void onTick(long millisUntilFinished) {
                        if (answering) return; // the next question has started
                        // The remaining bonus is read back from the timer text, which serves as
                        // the animation's counter.
                        int scoreBonus = Integer.valueOf(timerText.getText().toString()) - 20;
                        if (scoreBonus < 0) return;
                        if (scoreBonus < 20) {
                            scoreText.setText(String.valueOf(score));
                            timerText.setText(String.valueOf(0));
                            timerBar.setProgress(0);
                        } else {
                            int scoreValue = Integer.valueOf(scoreText.getText().toString()) + 20;
                            timerText.setText(String.valueOf(scoreBonus));
                            scoreText.setText(String.valueOf(scoreValue));
                            timerBar.setProgress(scoreBonus);
                        }
                    }

                    public void onFinish() {
                        scoreText.setText(String.valueOf(score));
                        if (answering) return; // the next question's timer owns the display
                        timerText.setText(String.valueOf(0));
                        timerBar.setProgress(0);
                    }
                }.start();

            } else { //Wrong choice
                // A wrong answer adds nothing to score but is still recorded per country.
                playSound(looseSoundId);
                bonusByIndex.put(questionOrder[questionIndex], 0);
            }
        
            // The clicked choice is marked wrong first; when it was right, the search below finds
            // the same slot and overwrites it with the correct background.
            view.setBackgroundResource(R.drawable.btn_wrong);
            if (answerOptions.get(0) == questionOrder[questionIndex])
                choice1.setBackgroundResource(R.drawable.btn_correct);
            else if (answerOptions.get(1) == questionOrder[questionIndex])
                choice2.setBackgroundResource(R.drawable.btn_correct);
            else if (answerOptions.get(2) == questionOrder[questionIndex])
                choice3.setBackgroundResource(R.drawable.btn_correct);
            else if (answerOptions.get(3) == questionOrder[questionIndex])
                choice4.setBackgroundResource(R.drawable.btn_correct);
            
        }
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        language = InfoActivity.languageIndex;
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.activity_main);
        
        // Volume keys adjust the music stream, which the pre-21 SoundPool plays on.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // UI initialization
        cardImage = (ImageView) findViewById(R.id.ivCardImage);
        scoreText = (TextView) findViewById(R.id.tvScore);
        cardNumberText = (TextView) findViewById(R.id.tvCardNumber);
        timerText = (TextView) findViewById(R.id.tvTimer);
        descriptionText = (TextView) findViewById(R.id.tvDescription);
        clueImage = (ImageView) findViewById(R.id.imgClue);
        gameTypeText = (TextView) findViewById(R.id.tvGameType);
        bonusText = (TextView) findViewById(R.id.ivBonus);
        timerBar = (ProgressBar) findViewById(R.id.timerBar);
        textChoiceLayout = findViewById(R.id.lytChoiceText);
        imageChoiceLayout = findViewById(R.id.lytChoiceImage);
        dashboardLayout = findViewById(R.id.layoutDashboard);
        capitalText = (TextView) findViewById(R.id.tvCapital);
        choiceButton1 = (Button) findViewById(R.id.bChoice1);
        choiceButton2 = (Button) findViewById(R.id.bChoice2);
        choiceButton3 = (Button) findViewById(R.id.bChoice3);
        choiceButton4 = (Button) findViewById(R.id.bChoice4);
        hintButton = (Button) findViewById(R.id.bHint);
        imageChoice1 = (ImageView) findViewById(R.id.biChoice1);
        imageChoice2 = (ImageView) findViewById(R.id.biChoice2);
        imageChoice3 = (ImageView) findViewById(R.id.biChoice3);
        imageChoice4 = (ImageView) findViewById(R.id.biChoice4);
        choiceButton1.setOnClickListener(this);
        choiceButton2.setOnClickListener(this);
        choiceButton3.setOnClickListener(this);
        choiceButton4.setOnClickListener(this);
        hintButton.setOnClickListener(this);
        imageChoice1.setOnClickListener(this);
        imageChoice2.setOnClickListener(this);
        imageChoice3.setOnClickListener(this);
        imageChoice4.setOnClickListener(this);
        hintButton.setText(GameData.clueLabels[language]);

        Intent intent = getIntent();
        level = intent.getIntExtra("CURRENT_LEVEL_NUMBER", 0);
        // Sound defaults to off when the caller passes no flag.
        soundOn = intent.getBooleanExtra("SOUNDON", false);
        
        // The mode label is cut to 7 characters, e.g. a 10-character label keeps its first 7.
        String modeLabel = GameData.modeLabels[level][language];
        if (modeLabel.length() > 7)
            modeLabel = modeLabel.substring(0, 7);
        gameTypeText.setText(modeLabel);
        // modeTimes gives the number of questions for the level and sizes questionOrder.
        questionCount = GameData.modeTimes[level];
        questionOrder = new int[questionCount];

        if (level==3) { //Flags
            cardImage.setImageDrawable(ContextCompat.getDrawable(MainActivity.this, R.drawable.singleflag));
            cardImage.setPadding(60, 60, 60, 60);
        } else if (level == 4) {
            cardImage.setImageDrawable(ContextCompat.getDrawable(MainActivity.this, R.drawable.capitals));
            capitalText.setVisibility(View.VISIBLE);
        }
        timerText.setText("");

        // Allows 10.5 s per question, ticking every 11 ms; dividing by 10 gives hundredths,
        // clamped so the first half second shows 1000 (10400 ms gives 1040, shown as 1000).
        countdownTimer = new CountDownTimer(10500, 11) {
            @Override
            public void onTick(long millisUntilFinished) {
                long val = millisUntilFinished / 10;
                if (val > 1000)
                    val = 1000;
                timerText.setText(String.valueOf(val));
                timerBar.setProgress((int) val);
            }
            @Override
            public void onFinish() {
                // Running out of time does not end the question: an answer is still accepted and
                // scores 1000 with no bonus.
                timerText.setText("0");
                timerBar.setProgress(0);
            }
        };

        showStartCountdown();
    }
    
    @Override
    protected  void onDestroy() {
        // Stops the per-question timer so no further ticks update the views.
        countdownTimer.cancel();
        cardImage.setImageDrawable(null);
        // Released here rather than on pause, so sounds still play after the user returns.
        if (soundOn && soundPool != null) {
            soundPool.release();
            soundPool = null;
        }
        System.gc();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // Runs on every pause, including the one after finish(), so the final score and
        // per-country points reach InfoActivity.
        InfoActivity.setScores(score, bonusByIndex);
        super.onPause();
    }
    
}
