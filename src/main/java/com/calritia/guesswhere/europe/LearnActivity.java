/*
 * Shows a browsable flashcard for one country at a time: name and capital, population, area, and
 * map, flag and capital images. When sound is on, it also reads the name and capital aloud.
 * onCreate picks a random card out of 46 and fills it through updateCard. It then builds a
 * text-to-speech engine whose init callback chooses a locale from the shared language index and
 * speaks that first card. Taps on either half of the card, or horizontal swipes, move the index
 * with wrap-around between 0 and 45, then redraw and speak the new card.
 */
package com.calritia.guesswhere.europe;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.support.v4.content.ContextCompat;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.Locale;

public class LearnActivity extends Activity {
    
    TextView nameText;
    ImageView mapImage;
    ImageView flagImage;
    ImageView capitalImage;
    TextView populationLabel;
    TextView areaLabel;
    TextView populationText;
    TextView areaText;
    
    /**
     * Created only when sound is on, so it stays null otherwise; onPause and onDestroy check for
     * null before using it.
     */
    TextToSpeech tts;
    /**
     * Set only after a successful init callback, so cards changed before the engine is ready are
     * shown but not spoken.
     */
    boolean ttsReady = false;
    /**
     * Index into GameData.countries, kept in 0..45 by the wrap in onTouchEvent.
     */
    int cardIndex = 0;
    boolean soundOn = true;
    
    private float touchDownX, touchUpX; //Variables to save coordinates of touch event
    
    /**
     * Does nothing when sound is off, which also keeps it away from the engine that was never
     * created in that case; otherwise uses the API 21 speak overload where available and the older
     * one below that.
     */
    private void speakText(String textToSpeak) {
        if (soundOn) {
            if (Build.VERSION.SDK_INT >= 21) {
                speakTextWithId(textToSpeak);
            } else {
                speakTextLegacy(textToSpeak);
            }
        }
    }
    
    private void speakTextLegacy(String text) {
        // noinspection deprecation
        tts.speak(text, TextToSpeech.QUEUE_FLUSH, null);
    }
    
    @TargetApi(21)
    private void speakTextWithId(String text) {
        // The activity's hash code serves as the utterance id, so every utterance from this screen
        // shares one id; QUEUE_FLUSH drops anything still queued, so only the latest card is
        // heard.
        String utteranceId = hashCode() + "";
        tts.speak(text, TextToSpeech.QUEUE_FLUSH, null, utteranceId);
    }
    

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.learn);
        
        nameText = (TextView) findViewById(R.id.txtName);
        mapImage = (ImageView) findViewById(R.id.imgMap);
        flagImage = (ImageView) findViewById(R.id.imgFlag);
        capitalImage = (ImageView) findViewById(R.id.imgCapital);
        
        populationLabel = (TextView) findViewById(R.id.lblPopulation);
        areaLabel = (TextView) findViewById(R.id.lblArea);
        populationText = (TextView) findViewById(R.id.txtPopulation);
        areaText = (TextView) findViewById(R.id.txtArea);
        // Labels are looked up by the language index held in InfoActivity, which this screen reads
        // but never changes.
        populationLabel.setText(GameData.populationLabels[InfoActivity.languageIndex]);
        areaLabel.setText(GameData.surfaceAreaLabels[InfoActivity.languageIndex]);
        
        // Math.random() is in [0,1), so the product truncates to 0..45; for example 0.999 * 46 =
        // 45.95 gives 45.
        cardIndex = (int) (Math.random() * 46);
        // Passed false because the engine does not exist yet; the init callback speaks this first
        // card instead.
        updateCard(false);
        
        // Sound defaults to on when the caller passes no flag.
        soundOn = getIntent().getBooleanExtra("SOUNDON", true);
        if (soundOn) {
            tts = new TextToSpeech(getApplicationContext(), new TextToSpeech.OnInitListener() {
                @Override
                public void onInit(int status) {
                    if(status != TextToSpeech.ERROR) {
                        // Index 0 picks Turkish, 2 German, 3 French, and any other value,
                        // including 1, British English.
                        if (InfoActivity.languageIndex == 0)
                            tts.setLanguage(new Locale("tr", "TR"));
                        else if (InfoActivity.languageIndex == 2)
                            tts.setLanguage(new Locale("de", "DE"));
                        else if (InfoActivity.languageIndex == 3)
                            tts.setLanguage(new Locale("fr", "FR"));
                        else
                            tts.setLanguage(new Locale("en", "GB"));
    
                        // Set before speaking, so later card changes made through updateCard can
                        // speak too.
                        ttsReady = true;

                        speakText(
                            GameData.countries[cardIndex].getName(InfoActivity.languageIndex)
                            + "  "
                            + GameData.countries[cardIndex].getCapital(InfoActivity.languageIndex)
                        );
                    }
                }
            });
        }
        
        // The banner loads an ad unless InfoActivity reports ads removed, in which case it is
        // hidden and takes no space.
        adView = (AdView) findViewById(R.id.admobBannerLearn1);
        if (!InfoActivity.adsRemoved) {
            AdRequest adRequest = new AdRequest.Builder().addTestDevice(AdRequest.DEVICE_ID_EMULATOR).addTestDevice("TEST_DEVICE_ID_PLACEHOLDER").build();
            adView.loadAd(adRequest);
        } else {
            adView.setVisibility(View.GONE);
        }
    
    }
    
    /**
     * Redraws every field for the card at cardIndex and, when asked and the engine is ready,
     * speaks its name and capital.
     */
    private void updateCard(boolean speakText) {
        nameText.setText(GameData.countries[cardIndex].getName(InfoActivity.languageIndex)
                + "\n" + GameData.countries[cardIndex].getCapital(InfoActivity.languageIndex));
        populationText.setText(GameData.countries[cardIndex].getPopulation());
        areaText.setText(GameData.countries[cardIndex].getArea());
    
        try {
            // Full-size drawables are tried first; on OutOfMemoryError all three are decoded again
            // at reduced size, and if that also fails, at half that size, e.g. map and capital go
            // 196x70 then 98x35.
            mapImage.setImageDrawable(ContextCompat.getDrawable(this, GameData.countries[cardIndex].getMapImage()));
            flagImage.setImageDrawable(ContextCompat.getDrawable(this, GameData.countries[cardIndex].getFlagImage()));
            capitalImage.setImageDrawable(ContextCompat.getDrawable(this, GameData.countries[cardIndex].getCapitalImage()));
        } catch (OutOfMemoryError err) {
            //Fall back to downsampled bitmaps
            try {
                mapImage.setImageBitmap(GameData.decodeSampledBitmap(this.getResources(), GameData.countries[cardIndex].getMapImage(), 196, 70));
                flagImage.setImageBitmap(GameData.decodeSampledBitmap(this.getResources(), GameData.countries[cardIndex].getFlagImage(), 110, 73));
                capitalImage.setImageBitmap(GameData.decodeSampledBitmap(this.getResources(), GameData.countries[cardIndex].getCapitalImage(), 196, 70));
            } catch (OutOfMemoryError _err) {
                mapImage.setImageBitmap(GameData.decodeSampledBitmap(this.getResources(), GameData.countries[cardIndex].getMapImage(), 98, 35));
                flagImage.setImageBitmap(GameData.decodeSampledBitmap(this.getResources(), GameData.countries[cardIndex].getFlagImage(), 55, 36));
                capitalImage.setImageBitmap(GameData.decodeSampledBitmap(this.getResources(), GameData.countries[cardIndex].getCapitalImage(), 98, 35));
            }
        }
        
        if (speakText && ttsReady) {
            speakText(
                    GameData.countries[cardIndex].getName(InfoActivity.languageIndex)
                    + "  "
                    + GameData.countries[cardIndex].getCapital(InfoActivity.languageIndex)
            );
        }
    }
    
    @Override
    protected void onDestroy() {
        // Drops the image references so their drawables can be reclaimed.
        mapImage.setImageDrawable(null);
        flagImage.setImageDrawable(null);
        adView.destroy();
        // The engine is kept through pauses and only shut down here, so cards are still spoken
        // after the user returns.
        if (tts != null) {
            tts.shutdown();
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        if (tts != null) {
            // Only halts current speech; the engine itself stays alive until onDestroy.
            tts.stop();
        }
        super.onPause();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only the x coordinates of down and up are compared, so vertical movement is ignored.
        switch (event.getAction()) {
        
            case MotionEvent.ACTION_DOWN:
                touchDownX = event.getX();
                break;

            case MotionEvent.ACTION_UP:
                touchUpX = event.getX();
    
                //Detect drag gesture
                if (Math.abs(touchUpX - touchDownX) > 100) {
                    //Swipe event - right or left
                    if (touchUpX - touchDownX > 0)
                        cardIndex--; //Right swipe
                    else
                        cardIndex++; //Left swipe
                } else {
                    //Touch event - right or left part of card
                    float cardMiddleX = mapImage.getX() + mapImage.getWidth() / 2;
                    if (event.getX() < cardMiddleX)
                        cardIndex--; //Left half
                    else
                        cardIndex++; //Right half
                }
            
                // Wraps the 46 cards into a loop: -1 becomes 45 and 46 becomes 0.
                if (cardIndex < 0)
                    cardIndex = 45;
                else if (cardIndex > 45)
                    cardIndex = 0;
                
                System.out.println(cardIndex);
                updateCard(true);
                
                break;
                
        }
        return super.onTouchEvent(event);
    }

    private AdView adView;
}
