/*
 * Tests of the settings screen and the options it stores in the "Settings" preferences. Each
 * checkbox click writes SYNC_ON_STARTUP, SYNC_ON_SHAKE or SPEECH, and picking a default currency
 * writes DEFAULT_CONVERT_CURRENCY, which the next sync on the main screen uses. Other tests write
 * these preferences directly, before or during a main screen's life, to check speech and shake
 * behavior.
 */
package cx.makaveli.talkingcurrencyconverter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    static SharedPreferences settings() {
        // This is the same preferences file the app reads, opened through the test application.
        return RuntimeEnvironment.getApplication().getSharedPreferences("Settings", Activity.MODE_PRIVATE);
    }

    @Test
    public void savesOptionsAndDefaultCurrencyUsedByNextSync() {
        MainActivity main = App.start();
        main.findViewById(R.id.btn_settings).performClick();
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();

        CheckBox startup = (CheckBox)activity.findViewById(R.id.chb_sync_on_startup);
        CheckBox shake = (CheckBox)activity.findViewById(R.id.chb_shake_sync);
        CheckBox speech = (CheckBox)activity.findViewById(R.id.chb_speech);
        // The defaults are: sync on startup off, sync on shake off, speech on.
        assertFalse(startup.isChecked());
        assertFalse(shake.isChecked());
        assertTrue(speech.isChecked());
        // Each click writes its preference at once; nothing else is pressed before the checks
        // below.
        startup.performClick();
        shake.performClick();
        speech.performClick();
        assertTrue(settings().getBoolean("SYNC_ON_STARTUP", false));
        assertTrue(settings().getBoolean("SYNC_ON_SHAKE", false));
        assertFalse(settings().getBoolean("SPEECH", true));

        ImageView flag = (ImageView)activity.findViewById(R.id.img_settings_default_currency);
        assertTrue(App.showsFlag(flag, "USD"));
        // The flag image itself acts as the button, and the list reports result code 3 for it.
        assertEquals(3, ConverterTest.pick(activity, R.id.img_settings_default_currency, "EUR"));
        assertEquals("EUR", settings().getString("DEFAULT_CONVERT_CURRENCY", null));
        assertTrue(App.showsFlag(flag, "EUR"));

        // Row 0 of the settings button list closes the screen.
        shadowOf((ListView)activity.findViewById(R.id.lv_buttons)).performItemClick(0);
        assertTrue(activity.isFinishing());

        main.findViewById(R.id.btn_sync).performClick();
        // With EUR as the default, the synced list holds the other nine codes and shows their
        // values in EUR.
        SyncTest.assertSynced(main, new String[] {"AUD", "CAD", "CHF", "CNY", "GBP", "JPY", "NOK", "SEK", "USD"}, "EUR");
    }

    @Test
    public void speechOffSilencesGreetingSyncAndConversion() {
        // The option is written before launch so that the greeting is already silent.
        settings().edit().putBoolean("SPEECH", false).commit();
        MainActivity main = App.start();
        main.findViewById(R.id.btn_sync).performClick();
        SyncTest.assertSynced(main, SyncTest.OTHER_THAN_USD, "USD");
        // spokenList first reports the engine as ready, so anything queued would have been spoken
        // by now; an empty list means nothing was queued.
        assertTrue(App.spokenList().isEmpty());

        // openConverter launches a new main screen, and it reads the same preferences, so speech
        // is still off.
        ConvertCurrencyActivity converter = ConverterTest.openConverter();
        ConverterTest.pick(converter, R.id.btn_set_currency_from, "EUR");
        ConverterTest.pick(converter, R.id.btn_set_currency_to, "USD");
        ConverterTest.convert(converter, "3");
        assertEquals(App.value(3, "EUR", "USD"), ConverterTest.result(converter));
        assertNull(App.spoken());
    }

    static void move(MainActivity main, float x, float y) {
        SensorManager sensors = (SensorManager)main.getSystemService(Activity.SENSOR_SERVICE);
        // z is fixed at 9.81, about 1 g. Setting x and y to 30 gives about 4.44 g, above the 2.7 g
        // threshold, while 1 and 1 give about 1.01 g.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER)).setValues(new float[] {x, y, 9.81f}).build());
    }

    @Test
    public void strongShakeSyncsOnlyWhenSyncOnShakeIsOnAndScreenIsShown() {
        ActivityController<MainActivity> controller = App.launch();
        MainActivity main = controller.get();
        // Sync on shake is off by default, so even a strong shake opens no sync dialog.
        move(main, 30f, 30f);
        assertNull(ShadowDialog.getLatestDialog());

        settings().edit().putBoolean("SYNC_ON_SHAKE", true).commit();
        // The main looper runs for one second, which moves the clock past ShakeDetector's 500 ms
        // gap between reported shakes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // With the option on, a movement below the threshold still does nothing.
        move(main, 1f, 1f);
        assertNull(ShadowDialog.getLatestDialog());

        controller.pause();
        // While the screen is paused, a strong shake starts no sync.
        move(main, 30f, 30f);
        assertNull(ShadowDialog.getLatestDialog());

        controller.resume();
        move(main, 30f, 30f);
        // After resume, a strong shake syncs just as the sync button does.
        SyncTest.assertSynced(main, SyncTest.OTHER_THAN_USD, "USD");
    }
}
