/*
 * Tests of the main screen as the launcher starts it. The greeting is spoken, the first button row
 * opens the converter and the settings button opens settings. Pressing back shows a rate prompt
 * until the user rates the app. Rating is stored in the OPTIONS preferences, which carry over
 * between App.start calls within the same test.
 */
package cx.makaveli.talkingcurrencyconverter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startsFromLauncherAndOpensConverterAndSettings() {
        MainActivity activity = App.start();
        assertEquals("Hello friend, I am happy to see you!", App.spoken());

        ListView buttons = (ListView)activity.findViewById(R.id.lv_buttons);
        shadowOf(buttons).performItemClick(0);
        assertEquals(ConvertCurrencyActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        activity.findViewById(R.id.btn_settings).performClick();
        assertEquals(SettingsActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    static AlertDialog pressBack(MainActivity activity) {
        // A full key press, down and then up, is dispatched.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        // The result is null when no alert dialog has been shown since the last reset.
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    static void click(AlertDialog prompt, int which) {
        prompt.getButton(which).performClick();
        // The main looper is run so that any work the button handler posted is finished before the
        // outcome is checked.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void backShowsRatePromptUntilRated() {
        MainActivity activity = App.start();
        AlertDialog prompt = pressBack(activity);
        assertEquals(activity.getString(R.string.rate_dialog_title), shadowOf(prompt).getTitle().toString());
        assertEquals(activity.getString(R.string.rate_dialog_message), shadowOf(prompt).getMessage().toString());
        assertFalse(activity.isFinishing());

        click(prompt, DialogInterface.BUTTON_NEGATIVE);
        assertTrue(activity.isFinishing());
        // Declining closes the screen but stores nothing, so the next launch shows a new prompt.
        assertNotSame(prompt, pressBack(App.start()));

        activity = App.start();
        prompt = pressBack(activity);
        assertEquals(activity.getString(R.string.rate_dialog_button), prompt.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        click(prompt, DialogInterface.BUTTON_POSITIVE);
        assertEquals(Intent.ACTION_VIEW, shadowOf(activity).getNextStartedActivity().getAction());
        // Rating opens a VIEW intent and stores false under DISPLAY_RATEME_MESSAGE.
        assertFalse(activity.getSharedPreferences("OPTIONS", Activity.MODE_PRIVATE).getBoolean("DISPLAY_RATEME_MESSAGE", true));
        assertTrue(activity.isFinishing());

        // Dialogs are forgotten so that a null from pressBack proves no prompt was opened at all;
        // once the app is rated, back finishes the screen at once.
        ShadowAlertDialog.reset();
        activity = App.start();
        assertNull(pressBack(activity));
        assertTrue(activity.isFinishing());
    }
}
