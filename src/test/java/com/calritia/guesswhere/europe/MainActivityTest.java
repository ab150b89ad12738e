/*
 * Robolectric tests of the quiz screen, started from the menu. startGame loads the sounds and
 * waits out the ready countdown on the main looper's virtual clock. answer reads the current
 * country from questionOrder, and awaitNextQuestion moves past an answer's pause. The tests play a
 * full name-choice game with alternating right and wrong answers, then check the flag and capital
 * modes' choices, card images and hints.
 */
package com.calritia.guesswhere.europe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.time.Duration;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    static void idleFor(long millis) {
        // Advances the main looper's clock and runs every task posted within that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Starts the chosen mode from the menu, with sound, and waits out the ready countdown. */
    static MainActivity startGame(ActivityController<MainActivity> game) {
        MainActivity quiz = game.setup().get();
        // Marks both sounds as loaded so the quiz can play them. The 2.1 s that follow pass the
        // ready countdown.
        shadowOf(quiz.soundPool).notifyResourceLoaded(R.raw.win, true);
        shadowOf(quiz.soundPool).notifyResourceLoaded(R.raw.loose, true);
        idleFor(2100);
        return quiz;
    }

    static int answer(MainActivity quiz) {
        // questionOrder holds country indices in asking order, and questionIndex is the current
        // position in it.
        return quiz.questionOrder[quiz.questionIndex];
    }

    static int backgroundOf(View view) {
        // Returns the drawable resource a view's background was made from, which tells btn_correct
        // from btn_wrong.
        return shadowOf(view.getBackground()).getCreatedFromResId();
    }

    /** After an answer, lets its 1.7 s pass and waits for the next question. */
    static void awaitNextQuestion(MainActivity quiz) throws InterruptedException {
        int question = quiz.questionIndex;
        // After the 1.7 s, it sleeps in real time and idles again, up to 100 times 50 ms (about 5
        // s), until questionIndex moves. On timeout it simply returns, and the caller's next
        // checks fail.
        idleFor(1700);
        for (int i = 0; i < 100 && quiz.questionIndex == question; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void nameChoiceGameRunsToItsEndAndHandsTheScoreToTheMenu() throws InterruptedException {
        ActivityController<MainActivity> game = Robolectric.buildActivity(MainActivity.class,
                InfoActivityTest.startFromMenu(R.id.bPlay, 0));
        MainActivity quiz = startGame(game);
        Button[] choices = {quiz.choiceButton1, quiz.choiceButton2, quiz.choiceButton3, quiz.choiceButton4};
        Set<Integer> asked = new HashSet<>();
        int expected = 0;

        // The hint is expected to show the answer's capital in English, language 1.
        quiz.hintButton.performClick();
        assertEquals(View.VISIBLE, quiz.descriptionText.getVisibility());
        assertEquals(GameData.countries[answer(quiz)].getCapital(1), quiz.descriptionText.getText().toString());

        for (int q = 0; q < GameData.modeTimes[0]; q++) {
            int country = answer(quiz);
            // Each country is asked at most once per game.
            assertTrue(asked.add(country));
            Button right = null, wrong = null;
            for (Button choice : choices) {
                // All four choices are expected to come from the answer's region, and one of them
                // carries its English name.
                assertEquals(GameData.countries[country].getRegion(), regionOf(choice.getText()));
                if (choice.getText().toString().equals(GameData.countries[country].getName(1)))
                    right = choice;
                else
                    wrong = choice;
            }
            // Answers after 3 s, when the bonus is expected to fall above 1700 and at most 1800.
            idleFor(3000);
            // Clears earlier plays so the check below sees only this answer's sound.
            shadowOf(quiz.soundPool).clearPlayed();
            // Even questions are answered right and odd ones wrong, so ten questions give five of
            // each.
            if (q % 2 == 0) {
                right.performClick();
                // Drops the bonus text's first character before parsing the number.
                int points = Integer.parseInt(quiz.bonusText.getText().toString().substring(1));
                assertTrue("points " + points + " timer " + quiz.timerText.getText(), points > 1700 && points <= 1800);
                expected += points;
                assertEquals(expected, quiz.score);
                assertEquals(R.drawable.btn_correct, backgroundOf(right));
                assertTrue(shadowOf(quiz.soundPool).wasResourcePlayed(R.raw.win));
            } else {
                wrong.performClick();
                assertEquals(expected, quiz.score);
                // A wrong answer records 0 for that country, and the right button is still marked
                // correct.
                assertEquals(0, (int) quiz.bonusByIndex.get(country));
                assertEquals(R.drawable.btn_wrong, backgroundOf(wrong));
                assertEquals(R.drawable.btn_correct, backgroundOf(right));
                assertTrue(shadowOf(quiz.soundPool).wasResourcePlayed(R.raw.loose));
            }
            awaitNextQuestion(quiz);
        }
        // After the last question the activity finishes and shows the total in a toast.
        assertTrue(quiz.isFinishing());
        assertEquals("SCORE: " + expected, ShadowToast.getTextOfLatestToast());
        // Teardown passes through onPause, where the score and one result per question reach
        // InfoActivity.
        game.pause().stop().destroy();
        assertEquals(expected, InfoActivity.lastScore);
        assertEquals(GameData.modeTimes[0], InfoActivity.lastResults.size());
    }

    /**
     * Returns the region of the country whose English name matches, or -1 when none does, which
     * fails the region check.
     */
    static int regionOf(CharSequence name) {
        for (Country country : GameData.countries)
            if (country.getName(1).contentEquals(name))
                return country.getRegion();
        return -1;
    }

    @Test
    public void flagGameOffersFourFlagsWithTheAnswer() throws InterruptedException {
        MainActivity quiz = startGame(Robolectric.buildActivity(MainActivity.class,
                InfoActivityTest.startFromMenu(R.id.bPlay, 1)));
        assertEquals(View.VISIBLE, quiz.imageChoiceLayout.getVisibility());
        assertEquals(View.GONE, quiz.textChoiceLayout.getVisibility());
        View[] flags = {quiz.imageChoice1, quiz.imageChoice2, quiz.imageChoice3, quiz.imageChoice4};
        // The answer's position in answerOptions is the slot that holds its flag.
        int right = quiz.answerOptions.indexOf(answer(quiz));
        assertEquals(GameData.countries[answer(quiz)].getFlagImage(),
                shadowOf(((android.widget.ImageView) flags[right]).getDrawable()).getCreatedFromResId());
        assertEquals(GameData.countries[answer(quiz)].getMapImage(),
                shadowOf(quiz.cardImage.getDrawable()).getCreatedFromResId());
        flags[right].performClick();
        awaitNextQuestion(quiz);
        // An immediate right answer is expected to score at least 1000 and advance to the second
        // question.
        assertTrue(quiz.score >= 1000);
        assertEquals(1, quiz.questionIndex);
    }

    @Test
    public void capitalGameShowsTheCapitalAndHintsWithTheFlag() {
        MainActivity quiz = startGame(Robolectric.buildActivity(MainActivity.class,
                InfoActivityTest.startFromMenu(R.id.bPlay, 4)));
        Country country = GameData.countries[answer(quiz)];
        assertEquals(country.getCapitalImage(), shadowOf(quiz.cardImage.getDrawable()).getCreatedFromResId());
        assertEquals(View.VISIBLE, quiz.capitalText.getVisibility());
        assertEquals(country.getCapital(1), quiz.capitalText.getText().toString());
        // The flag clue stays hidden until the hint is pressed.
        assertFalse(quiz.clueImage.isShown());
        quiz.hintButton.performClick();
        assertEquals(View.VISIBLE, quiz.clueImage.getVisibility());
        assertEquals(country.getFlagImage(), shadowOf(quiz.clueImage.getDrawable()).getCreatedFromResId());
    }
}
