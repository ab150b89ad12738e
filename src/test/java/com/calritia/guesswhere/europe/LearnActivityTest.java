/*
 * Robolectric tests for the learn screen, driven by synthetic touches. Taps on the map's right or
 * left quarter and horizontal swipes of 150 pixels step through the 46 cards with wrap-around.
 * Each shown card is expected to be spoken through a shadowed TextToSpeech unless sound is off.
 */
package com.calritia.guesswhere.europe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.speech.tts.TextToSpeech;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowTextToSpeech;

@RunWith(RobolectricTestRunner.class)
public class LearnActivityTest {

    /**
     * Sends a down and an up 50 ms apart at height 200. Equal x values make a tap; different ones
     * make a swipe.
     */
    static void touch(LearnActivity learn, float downX, float upX) {
        long now = SystemClock.uptimeMillis();
        learn.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, downX, 200, 0));
        learn.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, upX, 200, 0));
    }

    /**
     * The text the speech engine is expected to receive: name and capital in the current language,
     * joined by two spaces.
     */
    static String spoken(int card) {
        return GameData.countries[card].getName(InfoActivity.languageIndex) + "  "
                + GameData.countries[card].getCapital(InfoActivity.languageIndex);
    }

    @Test
    public void tapsAndSwipesStepThroughWrappingCardsAndSpeakThem() {
        Locale.setDefault(Locale.GERMANY);
        ActivityController<LearnActivity> screen = Robolectric.buildActivity(LearnActivity.class,
                InfoActivityTest.startFromMenu(R.id.bLearn, 0)).setup();
        LearnActivity learn = screen.get();
        ShadowTextToSpeech speech = shadowOf(learn.tts);
        // Reports the engine ready. After that the German locale and the current card's speech are
        // expected.
        speech.getOnInitListener().onInit(TextToSpeech.SUCCESS);
        assertEquals(Locale.GERMANY, speech.getCurrentLanguage());
        assertEquals(spoken(learn.cardIndex), speech.getLastSpokenText());
        assertEquals(GameData.populationLabels[2], learn.populationLabel.getText().toString());
        // With adsRemoved false, the banner view is expected to hold the text "AD".
        assertEquals("AD", ((TextView) learn.findViewById(R.id.admobBannerLearn1)).getText().toString());

        // Points a quarter and three quarters of the way across the map image, one on each side of
        // its middle.
        float left = learn.mapImage.getX() + learn.mapImage.getWidth() / 4f;
        float right = learn.mapImage.getX() + learn.mapImage.getWidth() * 3 / 4f;
        // From the last card, 45, a right tap wraps to 0.
        learn.cardIndex = 45;
        touch(learn, right, right);
        assertEquals(0, learn.cardIndex);
        Country country = GameData.countries[0];
        assertEquals(country.getName(2) + "\n" + country.getCapital(2), learn.nameText.getText().toString());
        assertEquals(country.getPopulation(), learn.populationText.getText().toString());
        assertEquals(country.getArea(), learn.areaText.getText().toString());
        assertEquals(country.getFlagImage(), shadowOf(learn.flagImage.getDrawable()).getCreatedFromResId());
        assertEquals(spoken(0), speech.getLastSpokenText());

        // A left tap from 0 wraps back to 45. A rightward swipe steps back and a leftward swipe
        // steps forward, wrapping 45 to 0 again.
        touch(learn, left, left);
        assertEquals(45, learn.cardIndex);
        touch(learn, left, left + 150);
        assertEquals(44, learn.cardIndex);
        touch(learn, right, right - 150);
        assertEquals(45, learn.cardIndex);
        touch(learn, right, right - 150);
        assertEquals(0, learn.cardIndex);

        // Leaving the screen briefly and coming back keeps the cards spoken.
        screen.pause().stop().restart().start().resume();
        touch(learn, right, right);
        assertFalse(speech.isShutdown());
        assertEquals(spoken(1), speech.getLastSpokenText());
    }

    @Test
    public void noSpeechWithoutSoundAndNoBannerWithoutAds() {
        // This static flag is shared with every later test, so it is set back to false at the end.
        InfoActivity.adsRemoved = true;
        LearnActivity learn = Robolectric.buildActivity(LearnActivity.class,
                InfoActivityTest.startFromMenu(R.id.bLearn, 0).putExtra("SOUNDON", false)).setup().get();
        assertEquals(null, learn.tts);
        assertEquals(View.GONE, learn.findViewById(R.id.admobBannerLearn1).getVisibility());
        // With no engine, a tap must still work without throwing.
        touch(learn, 10, 10);
        InfoActivity.adsRemoved = false;
    }
}
