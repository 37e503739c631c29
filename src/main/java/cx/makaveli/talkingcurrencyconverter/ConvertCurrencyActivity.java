/*
 * Runs the conversion screen: it shows the chosen source and target currencies with their flags,
 * takes a quantity, and when the single CONVERT list item is tapped it starts a
 * ConvertCurrencyTask that writes into the result view and can speak through a SpeechHelper. The
 * selected pair lives in static fields of SelectedCurrencies. This activity reads those fields
 * after a selection screen returns, writes them for a quick convert, and swaps them on the arrow.
 * A launch Intent carrying both quick-convert extras preselects the pair at creation.
 */
package cx.makaveli.talkingcurrencyconverter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import app.speech.tts.SpeechHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

public class ConvertCurrencyActivity extends Activity {

    /**
     * Application context, set in onCreate; every click handler uses it, so it must be set before
     * any of them runs.
     */
    private Context appContext;
    /**
     * Speech output shared by the conversion task and the warning messages; created once in
     * onCreate.
     */
    private SpeechHelper speechHelper;

    private TextView fromCurrencyText;
    private TextView toCurrencyText;

    /**
     * Handed to the conversion task, which receives it to show the result.
     */
    private TextView convertResultText;

    private EditText quantityInput;

    private ImageView fromCurrencyImage;
    private ImageView toCurrencyImage;

    /**
     * Cached copy of the SPEECH setting. It is re-read from preferences on every CONVERT tap, so a
     * change made in settings applies without reopening this screen.
     */
    private boolean speechEnabled = true;

    // PREFERENCES ------------------------------------------------------------
    SharedPreferences settingsPrefs;
    // ------------------------------------------------------------------------

    public void displaySettings(View view) {

        // Short 100 ms haptic pulse before opening settings; showHint and swapCurrency give the
        // same feedback.
        Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        v.vibrate(100);

        Intent i = new Intent(appContext, SettingsActivity.class);
        startActivity(i);
    }


    /**
     * Handle activity results from SelectCurrencyActivity
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        Animation fadeAnim;

        // The result code picks the side: 1 refreshes the source views and 2 refreshes the target
        // views. The new currency is read from SelectedCurrencies, the returned Intent data is not
        // read, and any other code leaves the screen unchanged.
        if(1 == resultCode) {

            CurrencyItem c = SelectedCurrencies.fromCurrency;

            // Assumes fromCurrency was set before this result arrived; a null item would throw
            // here.
            fromCurrencyImage.setImageBitmap(c.getFlag());
            fromCurrencyText.setText(c.getCode());

            // Show views with fade
            fadeAnim = AnimationUtils.loadAnimation(appContext, R.anim.fade_in_animation);

            // One animation instance drives both the flag and the code, so they fade in together.
            // The views are then set VISIBLE so they appear whatever visibility they had before.
            fromCurrencyImage.startAnimation(fadeAnim);
            fromCurrencyImage.setVisibility(View.VISIBLE);
            fromCurrencyText.startAnimation(fadeAnim);
            fromCurrencyText.setVisibility(View.VISIBLE);
        }

        if(2 == resultCode) {

            CurrencyItem c = SelectedCurrencies.toCurrency;

            toCurrencyImage.setImageBitmap(c.getFlag());
            toCurrencyText.setText(c.getCode());

            // Show views with fade
            fadeAnim = AnimationUtils.loadAnimation(appContext, R.anim.fade_in_animation);

            toCurrencyImage.startAnimation(fadeAnim);
            toCurrencyImage.setVisibility(View.VISIBLE);
            toCurrencyText.startAnimation(fadeAnim);
            toCurrencyText.setVisibility(View.VISIBLE);
        }
    }



    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_convert_currency);

        // Keeps the soft keyboard hidden when the screen opens, even though the screen has a
        // quantity field.
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN
        );

        appContext = getApplicationContext();

        // Private "Settings" preferences; the CONVERT handler reads the SPEECH flag from here.
        settingsPrefs = getSharedPreferences("Settings", Context.MODE_PRIVATE);
        speechHelper = new SpeechHelper(ConvertCurrencyActivity.this.getApplication());

        // One typeface loaded from assets and applied to the four labels below.
        Typeface tf = Typeface.createFromAsset(appContext.getAssets(), "fonts/BebasNeue.otf");

        fromCurrencyText = (TextView) findViewById(R.id.text_selected_currency_from);
        fromCurrencyText.setTypeface(tf);

        toCurrencyText = (TextView) findViewById(R.id.text_selected_currency_to);
        toCurrencyText.setTypeface(tf);

        TextView quantityText = (TextView)findViewById(R.id.text_set_quantity);
        quantityText.setTypeface(tf);

        convertResultText = (TextView)findViewById(R.id.text_convert_result);
        convertResultText.setTypeface(tf);

        quantityInput = (EditText)findViewById(R.id.et_set_quantity);

        // Currency flags
        fromCurrencyImage = (ImageView) findViewById(R.id.img_selected_currency_from);
        toCurrencyImage = (ImageView) findViewById(R.id.img_selected_currency_to);

        // Quick convert needs both extras. With only one present, nothing here runs, and the pair
        // keeps whatever SelectedCurrencies already held.
        if(getIntent().hasExtra("QUICK_CONVERT_CURRENCY_FROM") && getIntent().hasExtra("QUICK_CONVERT_CURRENCY_TO")) {

            Bundle quickCurrencyData = getIntent().getExtras();

            String currencyCodeFrom = quickCurrencyData.getString("QUICK_CONVERT_CURRENCY_FROM");
            String currencyCodeTo = quickCurrencyData.getString("QUICK_CONVERT_CURRENCY_TO");

            // Flag bitmaps come back in a map keyed by file name.
            HashMap<String, Bitmap> flags = CurrencyUtils.loadFlags(ConvertCurrencyActivity.this);

            // Flags are keyed by the lower case currency code
            Bitmap fromFlag = flags.get(currencyCodeFrom.toLowerCase(Locale.ROOT) + ".png");
            // For example, "EUR" looks up "eur.png". A missing key yields a null bitmap, which is
            // still shown and stored in the CurrencyItem.
            Bitmap toFlag = flags.get(currencyCodeTo.toLowerCase(Locale.ROOT) + ".png");

            fromCurrencyText.setText(currencyCodeFrom);
            fromCurrencyImage.setImageBitmap(fromFlag);

            toCurrencyText.setText(currencyCodeTo);
            toCurrencyImage.setImageBitmap(toFlag);

            Animation fadeAnim = AnimationUtils.loadAnimation(appContext, R.anim.fade_in_animation);

            fromCurrencyImage.startAnimation(fadeAnim);
            fromCurrencyImage.setVisibility(View.VISIBLE);

            fromCurrencyText.startAnimation(fadeAnim);
            fromCurrencyText.setVisibility(View.VISIBLE);

            toCurrencyImage.startAnimation(fadeAnim);
            toCurrencyImage.setVisibility(View.VISIBLE);

            toCurrencyText.startAnimation(fadeAnim);
            toCurrencyText.setVisibility(View.VISIBLE);

            // Fresh items are stored in SelectedCurrencies, so later CONVERT taps and the swap
            // arrow see the quick pair as if it had been chosen on the selection screen.
            CurrencyItem qC1 = new CurrencyItem();
            qC1.setCode(currencyCodeFrom);
            qC1.setFlag(fromFlag);

            CurrencyItem qC2 = new CurrencyItem();
            qC2.setCode(currencyCodeTo);
            qC2.setFlag(toFlag);

            SelectedCurrencies.fromCurrency = qC1;
            SelectedCurrencies.toCurrency = qC2;
        }

        // The list holds a single CONVERT entry, so every item click below is a convert request
        // whatever its position.
        ArrayList<ButtonItem> buttonsItems = new ArrayList<ButtonItem>();
        ButtonItem buttonItem1 = new ButtonItem();
        buttonItem1.setIcon(R.drawable.btn_convert_icon);
        buttonItem1.setLabel("CONVERT");
        buttonsItems.add(buttonItem1);

        // Custom button adapter
        ButtonAdapter buttonAdapter = new ButtonAdapter(this, buttonsItems);

        // Buttons list
        ListView buttonsListView = (ListView)findViewById(R.id.lv_buttons);
        buttonsListView.setAdapter(buttonAdapter);


        buttonsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {


                // A missing SPEECH key counts as enabled.
                speechEnabled = settingsPrefs.getBoolean("SPEECH", true);


                // Check internet connection
                if(CurrencyUtils.hasNetworkConnection(appContext)) {

                    // The checks run in order: network, then both currencies, then quantity. The
                    // first failure shows a toast and, only when speech is enabled, also speaks.
                    CurrencyItem c1 = SelectedCurrencies.fromCurrency;
                    CurrencyItem c2 = SelectedCurrencies.toCurrency;

                    // Check if both currencies are set
                    if (c1 != null && c2 != null) {

                        String q = quantityInput.getText().toString();

                        // Only the empty string is rejected here. Text like "12.5" parses to 12.5,
                        // while "12,5" or "-" makes parseDouble throw and lands in the catch
                        // below.
                        if (!q.equals("")) {

                            try {

                                double quantity = Double.parseDouble(q);

                                String c1Code = c1.getCode();
                                String c2Code = c2.getCode();

                                // The task gets the codes, the amount, the result view and the
                                // speech helper; the result is written by the task, not by this
                                // handler.
                                ConvertCurrencyTask convertTask = new ConvertCurrencyTask(appContext, c1Code, c2Code, quantity, convertResultText, speechHelper);
                                convertTask.execute();

                            }catch (Exception ex) {

                                // Covers parse errors and anything thrown while creating or
                                // starting the task.
                                Toast.makeText(appContext, "Error currency converting!", Toast.LENGTH_SHORT).show();

                                // Returning only ends this click handler, so the spoken message is
                                // skipped after the toast.
                                if(!speechEnabled)
                                    return;

                                speechHelper.speak("Could not convert currency! Try again.");
                            }
                        }
                        else {

                            Toast.makeText(appContext, "Warning: Quantity is not set.", Toast.LENGTH_SHORT).show();

                            if(!speechEnabled)
                                return;

                            speechHelper.speak("Quantity is not set.");
                        }
                    }
                    else {
                        Toast.makeText(appContext, "Warning: Currency is not set.", Toast.LENGTH_SHORT).show();

                        if(!speechEnabled)
                            return;

                        speechHelper.speak("Please select currency!");
                    }
                }
                else {

                    Toast.makeText(appContext, "Warning: No internet connection.", Toast.LENGTH_SHORT).show();

                    if(!speechEnabled)
                        return;

                    speechHelper.speak("Internet connection is not available.");
                }
            }
        });


        Button b = (Button)findViewById(R.id.btn_set_currency_from);
        b.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The extra tells the selection screen which side is being chosen; request code 1
                // goes with the FROM side.
                Intent i = new Intent(ConvertCurrencyActivity.this, SelectCurrencyActivity.class);
                i.putExtra("CURRENCY_SELECT_TYPE", "FROM");
                startActivityForResult(i, 1);
            }
        });

        b = (Button)findViewById(R.id.btn_set_currency_to);
        b.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Request code 2 and the TO extra mirror the FROM button.
                Intent i = new Intent(ConvertCurrencyActivity.this, SelectCurrencyActivity.class);
                i.putExtra("CURRENCY_SELECT_TYPE", "TO");
                startActivityForResult(i, 2);
            }
        });
    }


    /**
     * Blinks the swap arrow and shows a long toast explaining that tapping the arrow swaps the
     * pair.
     */
    public void showHint(View view) {

        Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        v.vibrate(100);

        Animation blinkAnim = AnimationUtils.loadAnimation(this, R.anim.blink_animation);
        ImageView arrow = (ImageView)findViewById(R.id.img_arrow);
        arrow.startAnimation(blinkAnim);

        Toast.makeText(this, "Push the arrow to swap selected currency.", Toast.LENGTH_LONG).show();
    }


    /**
     * Exchanges source and target in SelectedCurrencies and redraws both sides; it vibrates even
     * when it then returns early.
     */
    public void swapCurrency(View view) {

        Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        v.vibrate(100);

        // Does nothing unless both currencies are set, which also keeps the getCode and getFlag
        // calls below from meeting a null item.
        if(SelectedCurrencies.fromCurrency == null || SelectedCurrencies.toCurrency == null)
            return;

        // The temporary holds the old source; without it, both sides would end up as the target.
        CurrencyItem currencyTmp = SelectedCurrencies.fromCurrency;
        SelectedCurrencies.fromCurrency = SelectedCurrencies.toCurrency;
        SelectedCurrencies.toCurrency = currencyTmp;

        fromCurrencyText.setText(SelectedCurrencies.fromCurrency.getCode());
        toCurrencyText.setText(SelectedCurrencies.toCurrency.getCode());

        fromCurrencyImage.setImageBitmap(SelectedCurrencies.fromCurrency.getFlag());
        toCurrencyImage.setImageBitmap(SelectedCurrencies.toCurrency.getFlag());

        // Show views with fade
        Animation fadeAnim = AnimationUtils.loadAnimation(appContext, R.anim.fade_in_animation);

        // The fade replays on all four views so the swap is visible even though the views were
        // already shown.
        fromCurrencyImage.startAnimation(fadeAnim);
        fromCurrencyImage.setVisibility(View.VISIBLE);

        fromCurrencyText.startAnimation(fadeAnim);
        fromCurrencyText.setVisibility(View.VISIBLE);

        toCurrencyImage.startAnimation(fadeAnim);
        toCurrencyImage.setVisibility(View.VISIBLE);

        toCurrencyText.startAnimation(fadeAnim);
        toCurrencyText.setVisibility(View.VISIBLE);
    }
}
