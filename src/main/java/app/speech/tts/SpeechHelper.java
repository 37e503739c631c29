package app.speech.tts;

import android.app.Application;

import speech.tts.engine.Speaker;

/**
 * The converter screen's speaker, handed to ConvertCurrencyTask.
 */
public class SpeechHelper extends Speaker {

    /**
     * Starts the platform engine; texts asked for before it is ready wait in the queue.
     */
    public SpeechHelper(Application application) {
        super(application);
    }
}
