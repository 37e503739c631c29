/*
 * Robolectric tests of the converter screen. The screen is opened through the main screen's first
 * button row. Currencies are picked by building SelectCurrencyActivity from the intent the
 * converter started for a result, tapping a row and handing the result back by hand. Results are
 * checked against App.value and the speaker's last text. The pick, convert and result helpers are
 * reused by QuickConvertTest and SettingsTest.
 */
package cx.makaveli.talkingcurrencyconverter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class ConverterTest {

    /**
     * Every supported code, in the sorted order the select list shows; a code's index here is the
     * row position that pick taps.
     */
    static final List<String> ALL_CODES = Arrays.asList("AUD", "CAD", "CHF", "CNY", "EUR", "GBP", "JPY", "NOK", "SEK", "USD");

    @Before
    public void forgetPair() {
        // The pair lives in static fields that outlive a single activity. Without this reset, a
        // pair picked in an earlier test would already be set, and the "Currency is not set"
        // warning could not be reached.
        SelectedCurrencies.fromCurrency = null;
        SelectedCurrencies.toCurrency = null;
    }

    /** Opens the converter through the main screen's RUN CONVERTER row. */
    static ConvertCurrencyActivity openConverter() {
        MainActivity main = App.start();
        // Row 0 of the main button list starts ConvertCurrencyActivity, and its captured intent is
        // used to build the converter so the converter sees the same extras.
        shadowOf((ListView)main.findViewById(R.id.lv_buttons)).performItemClick(0);
        return Robolectric.buildActivity(ConvertCurrencyActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    /** Taps the caller's button, picks code in the currency list it opens and hands the result back. */
    static int pick(Activity caller, int buttonId, String code) {
        caller.findViewById(buttonId).performClick();
        // The converter starts the list for a result; building the list from that same intent
        // gives it whatever request data the caller put in.
        ShadowActivity.IntentForResult request = shadowOf(caller).getNextStartedActivityForResult();
        SelectCurrencyActivity select = Robolectric.buildActivity(SelectCurrencyActivity.class, request.intent).setup().get();

        ListView list = (ListView)select.findViewById(R.id.lv_select_currency);
        // The adapter is set only after the list has finished loading off the main thread, so the
        // looper and the worker threads are driven until it appears.
        App.waitFor(() -> list.getAdapter() != null);
        shadowOf(list).performItemClick(ALL_CODES.indexOf(code));
        // Tapping a row must close the list screen. Robolectric does not route the result back to
        // the caller, so the code and intent are delivered by hand below.
        assertTrue(select.isFinishing());

        // The code tells which button asked: the tests expect 1 for the from button, 2 for the to
        // button and 3 for the settings screen's default-currency flag.
        int resultCode = shadowOf(select).getResultCode();
        shadowOf(caller).receiveResult(request.intent, resultCode, shadowOf(select).getResultIntent());
        return resultCode;
    }

    static void convert(ConvertCurrencyActivity converter, String quantity) {
        ((EditText)converter.findViewById(R.id.et_set_quantity)).setText(quantity);
        // Row 0 of the converter's own button list starts the conversion.
        shadowOf((ListView)converter.findViewById(R.id.lv_buttons)).performItemClick(0);
    }

    static String result(ConvertCurrencyActivity converter) {
        TextView result = (TextView)converter.findViewById(R.id.text_convert_result);
        // The result view becomes visible only when the conversion finishes, so waiting for
        // VISIBLE also waits for the rate request.
        App.waitFor(() -> result.getVisibility() == View.VISIBLE);
        return result.getText().toString();
    }

    static String text(Activity activity, int id) {
        return ((TextView)activity.findViewById(id)).getText().toString();
    }

    @Test
    public void selectListShowsEveryCurrencySortedWithFlagAndName() {
        ConvertCurrencyActivity converter = openConverter();
        converter.findViewById(R.id.btn_set_currency_from).performClick();
        SelectCurrencyActivity select = Robolectric.buildActivity(SelectCurrencyActivity.class,
                shadowOf(converter).getNextStartedActivityForResult().intent).setup().get();

        ListView list = (ListView)select.findViewById(R.id.lv_select_currency);
        App.waitFor(() -> list.getAdapter() != null);
        assertEquals(ALL_CODES.size(), list.getCount());
        for (int i = 0; i < ALL_CODES.size(); i++) {
            assertEquals(ALL_CODES.get(i), App.rowText(list, i, R.id.text_currency_code));
            assertTrue(((CurrencyItem)list.getItemAtPosition(i)).getFlag().sameAs(
                    CurrencyUtils.loadFlags(select).get(ALL_CODES.get(i).toLowerCase(Locale.ROOT) + ".png")));
        }
        // The detail text here is the name, which CurrencySelectAdapter's getDetail returns.
        assertEquals("Euro", App.rowText(list, ALL_CODES.indexOf("EUR"), R.id.text_currency_detail));
    }

    @Test
    public void leavingListWhileLoadingClosesProgress() {
        ConvertCurrencyActivity converter = openConverter();
        converter.findViewById(R.id.btn_set_currency_from).performClick();
        // create() runs without start or resume, so the list is still loading when destroy is
        // called; the progress dialog opened during creation must not stay showing.
        ActivityController<SelectCurrencyActivity> select = Robolectric.buildActivity(SelectCurrencyActivity.class,
                shadowOf(converter).getNextStartedActivityForResult().intent).create();
        select.destroy();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // The load goes on after destroy and still sets the adapter; this wait confirms that it
        // does.
        ListView list = (ListView)select.get().findViewById(R.id.lv_select_currency);
        App.waitFor(() -> list.getAdapter() != null);
    }

    @Test
    public void convertsPickedPair() {
        ConvertCurrencyActivity converter = openConverter();

        assertEquals(1, pick(converter, R.id.btn_set_currency_from, "EUR"));
        assertEquals("EUR", text(converter, R.id.text_selected_currency_from));
        assertTrue(App.showsFlag((ImageView)converter.findViewById(R.id.img_selected_currency_from), "EUR"));
        assertEquals(2, pick(converter, R.id.btn_set_currency_to, "USD"));
        assertEquals("USD", text(converter, R.id.text_selected_currency_to));
        assertTrue(App.showsFlag((ImageView)converter.findViewById(R.id.img_selected_currency_to), "USD"));

        convert(converter, "3");
        // 3 EUR at the rates in App gives 3 × 1.0866 / 1.0 = 3.2598, which formatAmount shows with
        // two decimals.
        String expected = App.value(3, "EUR", "USD");
        assertEquals(expected, result(converter));
        // The spoken text uses the amount as a double (3.0) and the plural names from
        // CurrencyUtils.
        assertEquals("3.0 euros are equals to " + expected + " US dollars", App.spoken());
    }

    @Test
    public void warnsWhenPairQuantityOrNetworkIsMissing() {
        ConvertCurrencyActivity converter = openConverter();
        // The pair was cleared in forgetPair, so the currency check is the one that fails first.
        convert(converter, "3");
        assertEquals("Warning: Currency is not set.", ShadowToast.getTextOfLatestToast());

        pick(converter, R.id.btn_set_currency_from, "EUR");
        pick(converter, R.id.btn_set_currency_to, "USD");
        convert(converter, "");
        assertEquals("Warning: Quantity is not set.", ShadowToast.getTextOfLatestToast());

        // A non-numeric quantity gets past the empty check but then fails as a number, which
        // produces the conversion error toast.
        convert(converter, "three");
        assertEquals("Error currency converting!", ShadowToast.getTextOfLatestToast());

        ConnectivityManager connectivity = (ConnectivityManager)converter.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, hasNetworkConnection returns false, so with a valid pair and
        // quantity the network warning is shown.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        convert(converter, "3");
        assertEquals("Warning: No internet connection.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void arrowSwapsPickedPairAndHintBlinksIt() {
        ConvertCurrencyActivity converter = openConverter();
        converter.findViewById(R.id.img_arrow).performClick();
        // With nothing picked, the arrow leaves both sides empty and the static pair null.
        assertEquals("", text(converter, R.id.text_selected_currency_from));
        assertNull(SelectedCurrencies.fromCurrency);

        pick(converter, R.id.btn_set_currency_from, "EUR");
        converter.findViewById(R.id.img_arrow).performClick();
        // With only the from side set, the arrow leaves it where it is.
        assertEquals("EUR", text(converter, R.id.text_selected_currency_from));

        pick(converter, R.id.btn_set_currency_to, "USD");
        converter.findViewById(R.id.img_arrow).performClick();
        // Once both sides are set, the arrow swaps the texts, the flags and the static pair
        // together.
        assertEquals("USD", text(converter, R.id.text_selected_currency_from));
        assertEquals("EUR", text(converter, R.id.text_selected_currency_to));
        assertTrue(App.showsFlag((ImageView)converter.findViewById(R.id.img_selected_currency_from), "USD"));
        assertTrue(App.showsFlag((ImageView)converter.findViewById(R.id.img_selected_currency_to), "EUR"));
        assertEquals("USD", SelectedCurrencies.fromCurrency.getCode());
        assertEquals("EUR", SelectedCurrencies.toCurrency.getCode());

        converter.findViewById(R.id.btn_hint).performClick();
        assertEquals("Push the arrow to swap selected currency.", ShadowToast.getTextOfLatestToast());
        // A repeat count of 5 plays the arrow's animation six times in all.
        assertEquals(5, converter.findViewById(R.id.img_arrow).getAnimation().getRepeatCount());
    }
}
