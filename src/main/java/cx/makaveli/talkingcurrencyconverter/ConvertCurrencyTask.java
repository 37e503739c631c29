/*
 * Converts an amount between two currencies off the main thread, then shows the figure in a given
 * TextView and reads it aloud. onPreExecute runs first on the UI thread and prepares the fallback
 * result, the fade-in animation and the plural-name map. doInBackground then fetches the one-unit
 * rate and scales it. onPostExecute displays and speaks the outcome, so the three steps share the
 * result, animation and currencyNames fields in that order.
 */
package cx.makaveli.talkingcurrencyconverter;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import java.util.HashMap;

import speech.tts.engine.Speaker;

public class ConvertCurrencyTask extends AsyncTask<Void, Void, Boolean> {

    private String fromCode;
    private String toCode;

    private double amount;

    private TextView resultView;

    /**
     * Formatted converted amount; starts as "0" in onPreExecute and is replaced by doInBackground
     * before onPostExecute reads it.
     */
    private String result;
    private Animation animation;

    private HashMap<String, String> currencyNames;

    private Context context;

    private Speaker speaker;

    public ConvertCurrencyTask(Context context, String fromCode, String toCode, double amount, TextView resultView, Speaker speaker) {
        this.context = context;
        this.fromCode = fromCode;
        this.toCode = toCode;
        this.amount = amount;
        this.resultView = resultView;
        this.speaker = speaker;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        // Asks for the rate of one unit and multiplies locally, e.g. a rate of "0.9" with amount
        // 20 gives 18.0 before formatting.
        String value = CurrencyUtils.convertCurrency(fromCode, toCode, 1);

        double finalValue = Double.parseDouble(value) * amount;
        result = CurrencyUtils.formatAmount(finalValue);

        return true;
    }

    protected void onPostExecute(Boolean result) {
        resultView.setText(this.result);
        resultView.startAnimation(this.animation);
        resultView.setVisibility(TextView.VISIBLE);

        String fromCurrencyName = currencyNames.get(fromCode);
        String toCurrencyName = currencyNames.get(toCode);
        // amount is a double, so 20 is spoken as "20.0", while the result uses the formatted text.
        String text = this.amount + " " + fromCurrencyName + " are equals to " + this.result + " " + toCurrencyName;

        // Speech is on unless the SPEECH setting was saved as false; it is read here so a change
        // in settings applies to the next conversion.
        SharedPreferences settings = context.getSharedPreferences("Settings", Activity.MODE_PRIVATE);
        Boolean speechEnabled = settings.getBoolean("SPEECH", true);

        if (speechEnabled) {
            speaker.speak(text);
        }
    }

    protected void onPreExecute() {
        result = "0";
        animation = AnimationUtils.loadAnimation(context, R.anim.fade_in_animation);
        currencyNames = CurrencyUtils.pluralCurrencyNames();
    }
}
