package cx.makaveli.talkingcurrencyconverter;

import android.content.Context;

import java.util.ArrayList;

/**
 * The synced list: each currency's row shows the value of one unit in the default currency.
 */
public class CurrencyAdapter extends CurrencySelectAdapter {

    private String defaultCurrency;

    public CurrencyAdapter(Context context, ArrayList<CurrencyItem> currencies, String defaultCurrency) {
        super(context, currencies);
        this.defaultCurrency = defaultCurrency;
    }

    @Override
    protected String getDetail(CurrencyItem item) {
        // convertedAmount must hold text that Double.parseDouble accepts, or drawing the row
        // throws. The value is shown with two decimals and then the code.
        return CurrencyUtils.formatAmount(Double.parseDouble(item.getConvertedAmount())) + " " + defaultCurrency;
    }
}
