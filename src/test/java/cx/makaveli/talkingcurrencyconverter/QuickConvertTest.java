/*
 * Tests of tapping a synced currency row on the main screen, which behaves differently by screen
 * size. With the w480dp-h800dp configuration the conversion happens in a dialog; otherwise the
 * converter screen is started with the pair in its intent extras. In both cases the tapped row
 * becomes the from currency and the default currency, USD here, becomes the to currency.
 */
package cx.makaveli.talkingcurrencyconverter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class QuickConvertTest {

    /** Syncs, then taps the EUR row. */
    static MainActivity syncAndTapEuro() {
        MainActivity activity = App.start();
        activity.findViewById(R.id.btn_sync).performClick();
        ListView list = (ListView)activity.findViewById(R.id.lv_currency);
        // The sync runs in the background, and the currency list becomes visible only when it
        // finishes.
        App.waitFor(() -> list.getVisibility() == View.VISIBLE);

        // The synced list leaves out the default USD, so its sorted rows begin AUD, CAD, CHF, CNY,
        // which puts EUR at index 4.
        int euro = 4;
        assertEquals("EUR", App.rowText(list, euro, R.id.text_currency_code));
        shadowOf(list).performItemClick(euro);
        return activity;
    }

    static Dialog quickConvert(String amount) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText)dialog.findViewById(R.id.et_quick_convert_quantity)).setText(amount);
        dialog.findViewById(R.id.btn_quick_convert).performClick();
        return dialog;
    }

    @Test
    @Config(qualifiers = "w480dp-h800dp")
    public void largeScreenConvertsInDialog() {
        syncAndTapEuro();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("EUR", ((TextView)dialog.findViewById(R.id.text_currency_from)).getText().toString());
        assertEquals("USD", ((TextView)dialog.findViewById(R.id.text_currency_to)).getText().toString());

        quickConvert("");
        assertEquals("Warning: Quantity is not set.", ShadowToast.getTextOfLatestToast());
        // An empty quantity only shows a warning: the input dialog is still the latest one, so no
        // result dialog was opened.
        assertEquals(dialog, ShadowDialog.getLatestDialog());
        // "." is not empty, but it is not a number either, so it reaches the conversion error
        // instead.
        quickConvert(".");
        assertEquals("Error currency converting!", ShadowToast.getTextOfLatestToast());
        assertEquals(dialog, ShadowDialog.getLatestDialog());

        quickConvert("2.5");
        Dialog result = ShadowDialog.getLatestDialog();
        // A valid amount opens a separate result dialog.
        assertNotSame(dialog, result);
        // This is 2.5 × 1.0866 / 1.0, about 2.7165 before the two-decimal formatting.
        String expected = App.value(2.5, "EUR", "USD");
        assertEquals(expected, ((TextView)result.findViewById(R.id.text_quick_convert_result)).getText().toString());
        assertEquals("2.5 euros are equals to " + expected + " US dollars", App.spoken());
    }

    @Test
    public void smallScreenOpensConverterWithThePair() {
        MainActivity activity = syncAndTapEuro();
        // Without the large-screen qualifier, the tap starts the converter screen instead of
        // showing a dialog.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals("EUR", intent.getStringExtra("QUICK_CONVERT_CURRENCY_FROM"));
        assertEquals("USD", intent.getStringExtra("QUICK_CONVERT_CURRENCY_TO"));

        // Building the converter from that intent fills both sides from the extras, with no pick
        // needed.
        ConvertCurrencyActivity converter = Robolectric.buildActivity(ConvertCurrencyActivity.class, intent).setup().get();
        assertEquals("EUR", ((TextView)converter.findViewById(R.id.text_selected_currency_from)).getText().toString());
        assertEquals("USD", ((TextView)converter.findViewById(R.id.text_selected_currency_to)).getText().toString());
        assertTrue(App.showsFlag((ImageView)converter.findViewById(R.id.img_selected_currency_from), "EUR"));
        assertTrue(App.showsFlag((ImageView)converter.findViewById(R.id.img_selected_currency_to), "USD"));

        ConverterTest.convert(converter, "2");
        assertEquals(App.value(2, "EUR", "USD"), ConverterTest.result(converter));
    }
}
