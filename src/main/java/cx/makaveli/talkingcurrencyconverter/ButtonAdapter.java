/*
 * Binds ButtonItem objects to rows from the button_item layout, setting each row's icon and label
 * from the item at that position; the ArrayAdapter superclass holds the list and supplies the
 * count and the item lookup.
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
 * Shows each ButtonItem as a row with its icon and label.
 */
public class ButtonAdapter extends ArrayAdapter<ButtonItem> {

    public ButtonAdapter(Context context, ArrayList<ButtonItem> buttons) {
        super(context, R.layout.button_item, buttons);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused and only its icon and label are overwritten; a new row is
        // inflated only when none is passed in.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.button_item, parent, false);
        }

        ButtonItem item = getItem(position);
        ((ImageView)convertView.findViewById(R.id.img_button_icon)).setImageResource(item.getIcon());
        ((TextView)convertView.findViewById(R.id.text_button_label)).setText(item.getLabel());

        return convertView;
    }
}
