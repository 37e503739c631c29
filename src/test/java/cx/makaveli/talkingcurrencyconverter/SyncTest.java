/*
 * Robolectric tests of MainActivity's sync, started by the sync button or by the "SYNC_ON_STARTUP"
 * setting, checking the progress dialog, the currency list, the toast and the spoken text. The
 * shared assertSynced helper waits until the list becomes visible, then compares each row with
 * App.value for one unit.
 */
package cx.makaveli.talkingcurrencyconverter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SyncTest {

    /**
     * Expected rows in display order when the default currency is USD, which has no row of its
     * own.
     */
    static final String[] OTHER_THAN_USD = {"AUD", "CAD", "CHF", "CNY", "EUR", "GBP", "JPY", "NOK", "SEK"};

    /** Waits for the sync to end and checks that each row holds one unit's value in the default currency. */
    static void assertSynced(MainActivity activity, String[] codes, String defaultCurrency) {
        // Read before waiting, so this is the dialog opened by the click or at startup.
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress instanceof ProgressDialog);

        ListView list = (ListView)activity.findViewById(R.id.lv_currency);
        // The list turning visible marks the end of the sync; by then the progress dialog must
        // already be closed.
        App.waitFor(() -> list.getVisibility() == View.VISIBLE);
        assertFalse(progress.isShowing());

        assertEquals(codes.length, list.getCount());
        for (int i = 0; i < codes.length; i++) {
            assertEquals(codes[i], App.rowText(list, i, R.id.text_currency_code));
            // For "EUR" with default "USD", the row must read App.value(1, "EUR", "USD") followed
            // by " USD".
            assertEquals(App.value(1, codes[i], defaultCurrency) + " " + defaultCurrency, App.rowText(list, i, R.id.text_currency_detail));
        }
    }

    @Test
    public void syncButtonListsOtherCurrenciesInDefaultCurrency() {
        MainActivity activity = App.start();
        activity.findViewById(R.id.btn_sync).performClick();

        // Checked before any waiting, so the progress dialog must appear during the click itself.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertSynced(activity, OTHER_THAN_USD, "USD");
        assertEquals("Synchronized successfull!", App.spoken());
    }

    @Test
    public void tapAfterCancellingProgressDoesNotStartASecondSync() {
        MainActivity activity = App.start();
        activity.findViewById(R.id.btn_sync).performClick();
        Dialog progress = ShadowDialog.getLatestDialog();
        progress.cancel();
        activity.findViewById(R.id.btn_sync).performClick();

        // The same dialog object shows the second tap opened no new progress dialog.
        assertSame(progress, ShadowDialog.getLatestDialog());
        // Cancelling only hides the progress; the first sync still fills the list.
        assertSynced(activity, OTHER_THAN_USD, "USD");
    }

    @Test
    public void leavingWhileSyncingClosesProgress() {
        ActivityController<MainActivity> controller = App.launch();
        controller.get().findViewById(R.id.btn_sync).performClick();
        controller.pause().stop().destroy();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        ListView list = (ListView)controller.get().findViewById(R.id.lv_currency);
        // Waits until the adapter is set, so the sync still finishes after the activity is
        // destroyed.
        App.waitFor(() -> list.getAdapter() != null);
    }

    @Test
    public void syncsOnStartupWhenSet() {
        // commit writes the setting before App.start, so the activity sees it as it starts.
        RuntimeEnvironment.getApplication().getSharedPreferences("Settings", Activity.MODE_PRIVATE).edit()
                .putBoolean("SYNC_ON_STARTUP", true).commit();

        assertSynced(App.start(), OTHER_THAN_USD, "USD");
    }

    @Test
    public void noNetworkWarnsAndDoesNotSync() {
        MainActivity activity = App.start();
        ConnectivityManager connectivity = (ConnectivityManager)activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);

        activity.findViewById(R.id.btn_sync).performClick();

        assertEquals("Warning: No internet connection.", ShadowToast.getTextOfLatestToast());
        assertEquals("Internet connection is not available.", App.spoken());
        // No dialog at all means the click never opened the progress dialog.
        assertEquals(null, ShadowDialog.getLatestDialog());
    }
}
