/*
 * Robolectric tests for the start menu. launch builds the menu from the package's launcher intent.
 * startFromMenu checks a mode, clicks a button and returns the intent that was started. The tests
 * check each screen's extras, the language chosen from the default locale, and the last-score line
 * after a pause and resume.
 */
package com.calritia.guesswhere.europe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class InfoActivityTest {

    /** Starts the menu as the launcher does. */
    static ActivityController<InfoActivity> launch() {
        Context context = RuntimeEnvironment.getApplication();
        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // setup() runs create, start and resume, so the labels and mode buttons already exist.
        return Robolectric.buildActivity(InfoActivity.class, launcher).setup();
    }

    /** The intent that the menu's button starts for the chosen mode. */
    static Intent startFromMenu(int buttonId, int mode) {
        // A new menu on each call, so earlier clicks do not carry over. The given mode's button is
        // checked before the click.
        InfoActivity menu = launch().get();
        ((RadioButton) ((RadioGroup) menu.findViewById(R.id.rgModes)).getChildAt(mode)).setChecked(true);
        menu.findViewById(buttonId).performClick();
        return shadowOf(menu).getNextStartedActivity();
    }

    @Test
    public void buttonsStartTheirScreensForTheChosenMode() {
        InfoActivity menu = launch().get();
        // Checks that the launcher intent really names InfoActivity.
        assertEquals(InfoActivity.class.getName(), menu.getIntent().getComponent().getClassName());

        Intent play = startFromMenu(R.id.bPlay, 3);
        assertEquals(MainActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(3, play.getIntExtra("CURRENT_LEVEL_NUMBER", -1));
        // The switch has not been clicked yet, so this expects the layout's sound switch to start
        // on.
        assertTrue(play.getBooleanExtra("SOUNDON", false));

        Intent scores = startFromMenu(R.id.bScores, 1);
        assertEquals(ScoretableActivity.class.getName(), scores.getComponent().getClassName());
        assertEquals("flags", scores.getStringExtra("SELECTED_LEVEL"));
        // Expects the app's own versionName to be "1.0".
        assertEquals("1.0", scores.getStringExtra("VERSION_NAME"));
        assertTrue(scores.hasExtra("DEVICE_ID"));

        Intent learn = startFromMenu(R.id.bLearn, 0);
        assertEquals(LearnActivity.class.getName(), learn.getComponent().getClassName());

        // One click turns sound off, so the next start carries SOUNDON false. The default of true
        // in getBooleanExtra makes a missing extra fail as well.
        menu.findViewById(R.id.swSound).performClick();
        menu.findViewById(R.id.bLearn).performClick();
        assertEquals(false, shadowOf(menu).getNextStartedActivity().getBooleanExtra("SOUNDON", true));
    }

    @Test
    public void opensInTheDevicesLanguageAndShowsTheLastScore() {
        String[] languages = {"tr", "en", "de", "fr", "ja"};
        // Expected index per language. "ja" is not one of the four, so English, 1, is expected.
        int[] indices = {0, 1, 2, 3, 1};
        for (int i = 0; i < languages.length; i++) {
            Locale.setDefault(new Locale(languages[i]));
            InfoActivity menu = launch().get();
            assertEquals(indices[i], InfoActivity.languageIndex);
            assertEquals(GameData.playLabels[indices[i]], ((Button) menu.findViewById(R.id.bPlay)).getText().toString());
            assertEquals(GameData.modeLabels[4][indices[i]],
                    ((RadioButton) ((RadioGroup) menu.findViewById(R.id.rgModes)).getChildAt(4)).getText().toString());
        }
        ActivityController<InfoActivity> menu = launch();
        // Hands over a score as the game would. Pausing and resuming then runs onResume, which
        // writes the English line because the loop left the locale at "ja".
        InfoActivity.setScores(12345, new HashMap<>());
        menu.pause().resume();
        assertEquals("Last score: 12345", ((TextView) menu.get().findViewById(R.id.tvLastScore)).getText().toString());
    }
}
