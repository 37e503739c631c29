package speech.tts.engine;

import android.app.Application;
import android.speech.tts.TextToSpeech;

import java.util.ArrayList;

/**
 * Speaks text aloud through the platform's TextToSpeech engine; each text is queued after the
 * ones before it. Texts asked for before the engine is ready are spoken once it is.
 */
public class Speaker implements TextToSpeech.OnInitListener {

    private TextToSpeech textToSpeech;
    private boolean ready = false;
    private ArrayList<String> waiting = new ArrayList<String>();

    public Speaker(Application application) {
        textToSpeech = new TextToSpeech(application, this);
    }

    @Override
    public void onInit(int status) {
        // A failed init leaves ready false, so every later text goes into waiting and is never
        // spoken.
        ready = status == TextToSpeech.SUCCESS;
        if (ready) {
            for (String text : waiting) {
                speak(text);
            }
        }
        // Cleared on failure too, which drops the texts asked for before init.
        waiting.clear();
    }

    public void speak(String text) {
        if (ready) {
            // QUEUE_ADD lets earlier speech finish instead of cutting it off.
            textToSpeech.speak(text, TextToSpeech.QUEUE_ADD, null, null);
        } else {
            waiting.add(text);
        }
    }
}
