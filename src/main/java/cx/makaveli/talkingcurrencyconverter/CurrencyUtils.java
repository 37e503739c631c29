package cx.makaveli.talkingcurrencyconverter;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

/**
 * Shared helpers of the screens: the supported currencies, the online rate service, amount
 * formatting, the network check and the flag images.
 */
public class CurrencyUtils {

    /**
     * Code, singular name and plural name (used in speech) of each supported currency.
     */
    private static final String[][] CURRENCIES = {
            {"USD", "US Dollar", "US dollars"},
            {"EUR", "Euro", "euros"},
            {"GBP", "British Pound", "British pounds"},
            {"JPY", "Japanese Yen", "Japanese yen"},
            {"CHF", "Swiss Franc", "Swiss francs"},
            {"CAD", "Canadian Dollar", "Canadian dollars"},
            {"AUD", "Australian Dollar", "Australian dollars"},
            {"CNY", "Chinese Yuan", "Chinese yuan"},
            {"SEK", "Swedish Krona", "Swedish kronor"},
            {"NOK", "Norwegian Krone", "Norwegian kroner"}
    };

    /**
     * Asks the rate service (the "rates.url" system property, else the public service) for the
     * value of amount units of from in to. Returns it as a plain number, or "0" when the service
     * cannot be reached or answers without that rate.
     */
    public static String convertCurrency(String from, String to, double amount) {
        // App.waitForRatesServer reads the same property, so a property value other than the
        // public service must end with a port.
        String address = System.getProperty("rates.url", "https://api.frankfurter.app");

        try {
            // amount goes in through Double's toString: 2.5 gives amount=2.5, and 3 gives
            // amount=3.0.
            URL url = new URL(address + "/latest?amount=" + amount + "&from=" + from + "&to=" + to);
            HttpURLConnection connection = (HttpURLConnection)url.openConnection();

            StringBuilder body = new StringBuilder();
            BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
            String line;
            while ((line = reader.readLine()) != null) {
                body.append(line);
            }
            reader.close();

            JSONObject answer = new JSONObject(body.toString());
            // The rates object is read for the requested code only; a missing code throws, and the
            // catch below turns that into "0".
            return String.valueOf(answer.getJSONObject("rates").getDouble(to));
        } catch (Exception ex) {
            // Network, HTTP and JSON failures alike come back as "0", so callers cannot tell them
            // from a real zero value.
            return "0";
        }
    }

    public static String formatAmount(double amount) {
        // Uses the device locale, so the separator may be a comma; 3.2598 gives "3.26".
        return String.format(Locale.getDefault(), "%.2f", amount);
    }

    public static HashMap<String, String> pluralCurrencyNames() {
        HashMap<String, String> names = new HashMap<String, String>();
        for (String[] currency : CURRENCIES) {
            // Keyed by code, e.g. EUR maps to "euros" for speech.
            names.put(currency[0], currency[2]);
        }
        return names;
    }

    public static boolean hasNetworkConnection(Context context) {
        ConnectivityManager manager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // getActiveNetworkInfo gives null when there is no active network, which counts as not
        // connected.
        return info != null && info.isConnected();
    }

    /**
     * Decodes every image under assets/flags, keyed by its file name ("eur.png").
     */
    public static HashMap<String, Bitmap> loadFlags(Context context) {
        HashMap<String, Bitmap> flags = new HashMap<String, Bitmap>();
        AssetManager assets = context.getAssets();

        try {
            for (String file : assets.list("flags")) {
                InputStream stream = assets.open("flags/" + file);
                flags.put(file, BitmapFactory.decodeStream(stream));
                stream.close();
            }
        } catch (IOException ex) {
            // The flags read so far are kept; a missing flag is shown as no image.
        }
        return flags;
    }

    /**
     * One item per supported currency, each holding one unit (rate 1), which a sync converts.
     */
    public static ArrayList<CurrencyItem> buildCurrencyList(HashMap<String, Bitmap> flags) {
        ArrayList<CurrencyItem> items = new ArrayList<CurrencyItem>();
        for (String[] currency : CURRENCIES) {
            CurrencyItem item = new CurrencyItem();
            item.setCode(currency[0]);
            item.setName(currency[1]);
            item.setRate(1);
            // Locale.ROOT keeps the lower-casing independent of the device language, so "EUR"
            // always looks up "eur.png". A missing file gives a null flag.
            item.setFlag(flags.get(currency[0].toLowerCase(Locale.ROOT) + ".png"));
            items.add(item);
        }
        return items;
    }
}
