/*
 * Binds currency items to rows from the currency_item layout, filling in the flag bitmap, the code
 * and a detail text. The detail comes from getDetail, which a subclass can override to change only
 * that text; here it returns the currency's name, so the EUR row reads "EUR" and "Euro".
 */
package cx.makaveli.talkingcurrencyconverter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Shows each currency as a row with its flag, code and name.
 */
public class CurrencySelectAdapter extends ArrayAdapter<CurrencyItem> {

    public CurrencySelectAdapter(Context context, ArrayList<CurrencyItem> currencies) {
        super(context, R.layout.currency_item, currencies);
    }

    /**
     * The text shown after the code.
     */
    protected String getDetail(CurrencyItem item) {
        return item.getName();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused and all three views are overwritten, so no value from its
        // previous item is left on screen.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.currency_item, parent, false);
        }

        CurrencyItem item = getItem(position);
        ((ImageView)convertView.findViewById(R.id.img_currency_flag)).setImageBitmap(item.getFlag());
        ((TextView)convertView.findViewById(R.id.text_currency_code)).setText(item.getCode());
        ((TextView)convertView.findViewById(R.id.text_currency_detail)).setText(getDetail(item));

        return convertView;
    }
}
