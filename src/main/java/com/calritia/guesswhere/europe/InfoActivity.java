/*
 * Builds the start menu from the device locale. It maps the language to an index, fills the mode
 * radio group and the buttons from GameData's label arrays, and on a click starts the quiz, the
 * score table or the learn screen. The chosen mode and the sound switch's state go along as
 * extras. The game's last score comes back through setScores and is shown on the next onResume.
 */
package com.calritia.guesswhere.europe;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.util.Arrays;
import java.util.Locale;
import java.util.Map;

/**
 * Start menu: picks the device's language, lists the five modes and opens the quiz, the score
 * table or the learn screen. The other screens read its statics.
 */
public class InfoActivity extends Activity implements View.OnClickListener {

    // 0 Turkish, 1 English, 2 German, 3 French.
    static int languageIndex = 1;
    /**
     * Raw locale language and country codes, set again in every onCreate.
     */
    static String languageName;
    static String countryCode;
    // No purchase flow sets this; only a test may.
    static boolean adsRemoved = false;

    /**
     * Stays -1 until setScores runs. onResume writes the line only for a score of 0 or more, so a
     * fresh start leaves the last-score text as the layout has it.
     */
    static int lastScore = -1;
    static Map<Integer, Integer> lastResults;

    RadioGroup modeGroup;
    CompoundButton soundSwitch;
    TextView lastScoreText;

    /** MainActivity hands over the game's score and per-country results on every pause. */
    static void setScores(int score, Map<Integer, Integer> results) {
        lastScore = score;
        lastResults = results;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Locale locale = Locale.getDefault();
        languageName = locale.getLanguage();
        countryCode = locale.getCountry();
        // A language's position in this list is its index, in GameData's order. Any other
        // language, such as "ja", gives -1 and falls back to English, 1.
        languageIndex = Arrays.asList("tr", "en", "de", "fr").indexOf(languageName);
        if (languageIndex < 0)
            languageIndex = 1;
        setContentView(R.layout.info);

        modeGroup = (RadioGroup) findViewById(R.id.rgModes);
        // Buttons are added in modeLabels order, so a button's child position is its mode number,
        // which onClick relies on.
        for (String[] modeLabel : GameData.modeLabels) {
            RadioButton modeButton = new RadioButton(this);
            modeButton.setText(modeLabel[languageIndex]);
            modeGroup.addView(modeButton);
        }
        ((RadioButton) modeGroup.getChildAt(0)).setChecked(true);

        soundSwitch = (CompoundButton) findViewById(R.id.swSound);
        soundSwitch.setText(GameData.soundLabels[languageIndex]);
        lastScoreText = (TextView) findViewById(R.id.tvLastScore);
        setupButton(R.id.bPlay, GameData.playLabels);
        setupButton(R.id.bScores, GameData.scoresLabels);
        setupButton(R.id.bLearn, GameData.learnLabels);
    }

    private void setupButton(int id, String[] labels) {
        Button button = (Button) findViewById(id);
        button.setText(labels[languageIndex]);
        button.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (lastScore >= 0)
            lastScoreText.setText(GameData.lastScoreLabels[languageIndex] + lastScore);
    }

    @Override
    public void onClick(View view) {
        // Turns the checked button back into its mode number. onCreate checks the first button, so
        // a mode is selected from the start.
        int mode = modeGroup.indexOfChild(findViewById(modeGroup.getCheckedRadioButtonId()));
        Intent intent;
        if (view.getId() == R.id.bPlay) {
            intent = new Intent(this, MainActivity.class);
            intent.putExtra("CURRENT_LEVEL_NUMBER", mode);
        } else if (view.getId() == R.id.bScores) {
            intent = new Intent(this, ScoretableActivity.class);
            intent.putExtra("SELECTED_LEVEL", GameData.modeKeys[mode]);
            try {
                // If the package lookup fails, the stack trace is printed and the intent goes out
                // without VERSION_NAME.
                intent.putExtra("VERSION_NAME", getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            intent.putExtra("DEVICE_ID", Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID));
        } else {
            intent = new Intent(this, LearnActivity.class);
        }
        // All three screens get the switch's state as it is at click time.
        intent.putExtra("SOUNDON", soundSwitch.isChecked());
        startActivity(intent);
    }
}
