package speech.tts.engine;

import android.app.Application;
import android.speech.tts.TextToSpeech;

/**
 * Speaks text aloud through the platform's TextToSpeech engine; each text is queued after the
 * ones before it.
 */
public class Speaker {

    private TextToSpeech textToSpeech;

    public Speaker(Application application) {
        textToSpeech = new TextToSpeech(application, null);
    }

    public void speak(String text) {
        textToSpeech.speak(text, TextToSpeech.QUEUE_ADD, null, null);
    }
}
