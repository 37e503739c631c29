package cx.makaveli.talkingcurrencyconverter;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.net.Socket;
import java.time.Duration;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * Starts the app as the launcher does and drives its threads under Robolectric.
 */
final class App {

    /** The stand-in rate server's units per 1 EUR (stubs/RatesServer.java). */
    static final Map<String, Double> RATES = Map.of(
            "EUR", 1.0, "USD", 1.0866, "GBP", 0.8571, "JPY", 169.31, "CHF", 0.9847,
            "CAD", 1.4827, "AUD", 1.6347, "CNY", 7.8525, "SEK", 11.6015, "NOK", 11.6445);

    static MainActivity start() {
        return launch().get();
    }

    @SuppressWarnings("unchecked")
    static ActivityController<MainActivity> launch() {
        // Waits first, so the launch and any sync it starts find the rate server listening.
        waitForRatesServer();
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("cx.makaveli.talkingcurrencyconverter");
        try {
            // Starts whatever activity the manifest marks as launcher, so the test follows the
            // real entry point.
            Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
            // The cast is unchecked; callers assume the launcher is MainActivity.
            return (ActivityController<MainActivity>)(ActivityController<?>)Robolectric.buildActivity(launcher, launch).setup();
        } catch (ClassNotFoundException ex) {
            throw new AssertionError(ex);
        }
    }

    /** The value of amount units of from in to, as the stand-in computes it, formatted for display. */
    static String value(double amount, String from, String to) {
        // RATES are per 1 EUR, so a cross rate divides: 3 EUR in USD is 3 * 1.0866 / 1.0 = 3.2598,
        // shown as 3.26.
        return CurrencyUtils.formatAmount(amount * RATES.get(to) / RATES.get(from));
    }

    /** Whether the view shows the flag of code from assets/flags. */
    static boolean showsFlag(ImageView view, String code) {
        Bitmap flag = CurrencyUtils.loadFlags(view.getContext()).get(code.toLowerCase(Locale.ROOT) + ".png");
        return ((BitmapDrawable)view.getDrawable()).getBitmap().sameAs(flag);
    }

    /** What the newest speaker has said once its engine is ready. */
    static List<String> spokenList() {
        ShadowTextToSpeech speech = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        // Completes engine init by hand, so texts waiting in the speaker are spoken and recorded.
        speech.getOnInitListener().onInit(TextToSpeech.SUCCESS);
        return speech.getSpokenTextList();
    }

    static String spoken() {
        List<String> spoken = spokenList();
        // null when nothing was spoken.
        return spoken.isEmpty() ? null : spoken.get(spoken.size() - 1);
    }

    /** Runs the main looper, its clock and the worker threads until done holds. */
    static void waitFor(BooleanSupplier done) {
        // Up to 500 rounds of 100 ms, about 50 seconds of clock and wall time, before the test
        // fails.
        for (int i = 0; i < 500; i++) {
            // Advances the looper clock so delayed posts run; the sleep below gives worker threads
            // real time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (done.getAsBoolean()) {
                return;
            }
            sleep();
        }
        fail("timed out");
    }

    /** The text of a view in row i of a list. */
    static String rowText(ListView list, int i, int id) {
        return ((TextView)list.getAdapter().getView(i, null, list).findViewById(id)).getText().toString();
    }

    private static void waitForRatesServer() {
        // Keeps the text after the last colon, so the property must end with the port.
        String port = System.getProperty("rates.url").replaceAll(".*:", "");
        // Gives up quietly after 100 tries, about 10 seconds, and lets the launch go ahead.
        for (int i = 0; i < 100; i++) {
            try (Socket socket = new Socket("localhost", Integer.parseInt(port))) {
                return;
            } catch (Exception ex) {
                sleep();
            }
        }
    }

    private static void sleep() {
        try {
            Thread.sleep(100);
        } catch (InterruptedException ex) {
            // An interrupt turns into a test failure.
            throw new AssertionError(ex);
        }
    }
}
