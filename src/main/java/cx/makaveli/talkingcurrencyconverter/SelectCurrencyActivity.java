/*
 * Lets the user pick one currency and reports the pick to the caller. onCreate shows a progress
 * dialog and starts a worker that loads flags, builds and sorts the currency list, then posts a
 * message. The handler, on the main thread, binds the list and dismisses the dialog. A tap stores
 * the item in a static SelectedCurrencies field chosen by the CURRENCY_SELECT_TYPE extra and
 * returns a matching result code, which tells the caller which field to read.
 */
package cx.makaveli.talkingcurrencyconverter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

public class SelectCurrencyActivity extends Activity {

    private Context context;

    private ProgressDialog progressDialog;
    private ArrayList<CurrencyItem> currencies;
    private HashMap<String, Bitmap> bitmapCache;

    /**
     * Created on the main thread, so the worker's message lands where the ListView may be changed;
     * the message content is unused.
     */
    @SuppressLint("HandlerLeak")
	private Handler handler = new Handler()
    {
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);

            Context context = getApplicationContext();

            CurrencySelectAdapter adapter = new CurrencySelectAdapter(context, currencies);
            ListView listView = (ListView)findViewById(R.id.lv_select_currency);
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    CurrencyItem item = (CurrencyItem)adapterView.getItemAtPosition(i);

                    Intent returnIntent = new Intent();

                    int result = 0;

                    Bundle extras = getIntent().getExtras();
                    // The extra must be present: "FROM", "TO" and "DEFAULT" map to result codes 1,
                    // 2 and 3; any other value stores nothing and returns 0, the same value as
                    // RESULT_CANCELED.
                    String currencyType = extras.getString("CURRENCY_SELECT_TYPE");

                    if (currencyType.equals("FROM")) {
                        result = 1;
                        SelectedCurrencies.fromCurrency = item;
                    }

                    if (currencyType.equals("TO")) {
                        result = 2;
                        SelectedCurrencies.toCurrency = item;
                    }

                    if (currencyType.equals("DEFAULT")) {
                        result = 3;
                        SelectedCurrencies.selectedCurrency = item;
                    }

                    // The result code carries the choice; the intent carries no data, and the item
                    // travels through the static field.
                    setResult(result, returnIntent);

                    finish();
                }
            });

            progressDialog.dismiss();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_currency);

        // The activity itself, not the application context, is what the worker passes to
        // loadFlags.
        context = this;

        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle("Loading...");
        progressDialog.setMessage("Loading currency...\nPlease wait a few seconds.");
        progressDialog.setIcon(R.drawable.icon_sync_dialog);
        progressDialog.show();

        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                bitmapCache = CurrencyUtils.loadFlags(context);
                currencies = CurrencyUtils.buildCurrencyList(bitmapCache);

                CurrencyCodeComparator comparator = new CurrencyCodeComparator();
                // Sorted on the worker, so the handler only binds.
                Collections.sort(currencies, comparator);

                handler.sendEmptyMessage(0);
            }
        });

        thread.start();
    }

    @Override
    protected void onDestroy() {
        // Left while loading: the dialog closes with the screen, before its window goes.
        progressDialog.dismiss();
        super.onDestroy();
    }
}
