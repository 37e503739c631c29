/*
 * Main screen: syncs a value for every currency against the user's default currency and shows them
 * in a list, where a row opens a quick conversion. synchronize() sets the syncing flag, shows a
 * progress dialog and starts a worker thread that fills currencies and posts an empty message. The
 * handler then, on the main thread, binds the list, clears syncing and installs the row-click
 * logic. A sync starts from the sync button, the SYNC_ON_STARTUP setting or a shake, and spoken
 * messages are gated by the SPEECH setting in the "Settings" preferences.
 */
package cx.makaveli.talkingcurrencyconverter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;

import speech.tts.engine.Speaker;

public class MainActivity extends Activity {

    /**
     * Application context set in initialize(); used for toasts, fonts, animations and the
     * converter intent.
     */
    private Context context;

    private ListView currencyListView;
    /**
     * Rows for the list, rebuilt by each sync's worker thread and read by the handler once that
     * thread has posted its message; the default currency itself is left out.
     */
    private ArrayList<CurrencyItem> currencies;

    /**
     * Written by the sync thread for each item in turn; after a sync it holds the last item looked
     * at.
     */
    private CurrencyItem selectedCurrency;

    private ProgressDialog progressDialog;

    private ImageView currencyScreenImage;

    private HashMap<String, String> currencyNames;
    /**
     * Flag bitmaps looked up by lowercase file name such as "eur.png", reloaded at the start of
     * every sync.
     */
    private HashMap<String, Bitmap> bitmapCache;

    /**
     * Code from the DEFAULT_CONVERT_CURRENCY setting ("USD" if unset), read at each sync; every
     * row converts into it.
     */
    private String defaultCurrency;
    private Bitmap defaultCurrencyBitmap;

    private SharedPreferences settings;

    private Speaker speaker;

    private SensorManager sensorManager;
    private ShakeDetector shakeDetector;

    /**
     * Set true when a sync thread starts and cleared only in the handler, so neither a shake nor
     * a tap on sync (after its progress dialog is cancelled) launches a second sync while one is
     * running.
     */
    private boolean syncing = false;
    /**
     * Copy of the SPEECH setting, re-read just before each spoken message so toggling it in
     * settings applies at once.
     */
    private boolean speechEnabled = true;

    /**
     * Created on the main thread with the activity, so the message from the sync thread is handled
     * there, where views may be touched; only its arrival matters, its what value is ignored.
     */
    @SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // A new adapter per sync, so the list shows exactly the rows the last worker thread
            // built.
            CurrencyAdapter currencyAdapter = new CurrencyAdapter(context, currencies, defaultCurrency);
            currencyListView.setAdapter(currencyAdapter);
            progressDialog.dismiss();

            // Cleared only after the dialog is gone, which lets the sync button and a shake start
            // the next sync.
            syncing = false;
            speechEnabled = settings.getBoolean("SPEECH", true);
            if (speechEnabled) {
                String text = "Synchronized successfull!";
                speaker.speak(text);
            }

            // The list becomes visible when the fade-in ends, through the listener below.
            Animation animation = AnimationUtils.loadAnimation(context, R.anim.fade_in_animation);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    currencyListView.setVisibility(ListView.VISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });

            currencyListView.startAnimation(animation);

            // Set again on every sync, the newer listener replacing the older; it reads
            // defaultCurrency and defaultCurrencyBitmap from the fields at click time.
            currencyListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    final CurrencyItem item = (CurrencyItem)adapterView.getItemAtPosition(i);

                    DisplayMetrics metrics = new DisplayMetrics();
                    MainActivity.this.getWindowManager().getDefaultDisplay().getMetrics(metrics);

                    int width = metrics.widthPixels;
                    int height = metrics.heightPixels;

                    // Screens of at least 480 by 800 pixels get the in-place dialog; smaller ones,
                    // e.g. 320 by 480, open ConvertCurrencyActivity prefilled instead.
                    if (width >= 480 && height >= 800) {
                        final Dialog quickConvertDialog = new Dialog(MainActivity.this, R.style.QuickConvertTheme);
                        quickConvertDialog.setContentView(R.layout.quick_convert_dialog);
                        quickConvertDialog.setCancelable(true);

                        // Font loaded from assets on each tap; codes and quantity text in the
                        // dialog use it.
                        Typeface font = Typeface.createFromAsset(context.getAssets(), "fonts/BebasNeue.otf");

                        TextView currencyFrom = (TextView)quickConvertDialog.findViewById(R.id.text_currency_from);
                        currencyFrom.setTypeface(font);
                        currencyFrom.setText(item.getCode());

                        TextView currencyTo = (TextView)quickConvertDialog.findViewById(R.id.text_currency_to);
                        currencyTo.setTypeface(font);
                        currencyTo.setText(defaultCurrency);

                        TextView quickConvertText = (TextView)quickConvertDialog.findViewById(R.id.text_quick_convert_quantity);
                        quickConvertText.setTypeface(font);

                        // Source flag comes from the row, target flag from the bitmap found for
                        // the default currency at sync time.
                        ImageView currencyFromImage = (ImageView)quickConvertDialog.findViewById(R.id.img_currency_from);
                        currencyFromImage.setImageBitmap(item.getFlag());

                        ImageView currencyToImage = (ImageView)quickConvertDialog.findViewById(R.id.img_currency_to);
                        currencyToImage.setImageBitmap(defaultCurrencyBitmap);

                        Button closeDialogButton = (Button)quickConvertDialog.findViewById(R.id.btn_close_dialog);
                        closeDialogButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                quickConvertDialog.dismiss();
                            }
                        });

                        Button convertButton = (Button)quickConvertDialog.findViewById(R.id.btn_quick_convert);
                        convertButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                EditText amountInput = (EditText)quickConvertDialog.findViewById(R.id.et_quick_convert_quantity);
                                String amountToConvert = amountInput.getText().toString();

                                // The empty string gets the warning below; other text that is not
                                // a number gets the error toast and leaves the dialog open.
                                if (!amountToConvert.equals("")) {
                                    double amount;
                                    try {
                                        // Double.parseDouble trims surrounding spaces and accepts
                                        // exponents, so " 5 " converts as 5 and "1e3" as 1000.
                                        amount = Double.parseDouble(amountInput.getText().toString());
                                    } catch (NumberFormatException ex) {
                                        Toast.makeText(context, "Error currency converting!", Toast.LENGTH_SHORT).show();
                                        return;
                                    }
                                    // Scales the row's stored converted amount by the quantity: 10
                                    // with a stored "1.1" gives 11.0.
                                    double result = amount * Double.parseDouble(item.getConvertedAmount());

                                    // The input dialog closes before the result dialog is built,
                                    // so only one of them is on screen.
                                    quickConvertDialog.dismiss();

                                    final Dialog resultDialog = new Dialog(MainActivity.this, R.style.QuickConvertTheme);
                                    resultDialog.setContentView(R.layout.quick_convert_result_dialog);
                                    resultDialog.setCancelable(true);

                                    Typeface font = Typeface.createFromAsset(context.getAssets(), "fonts/BebasNeue.otf");

                                    TextView currencyFrom = (TextView)resultDialog.findViewById(R.id.text_currency_from);
                                    currencyFrom.setTypeface(font);
                                    currencyFrom.setText(item.getCode());

                                    TextView currencyTo = (TextView)resultDialog.findViewById(R.id.text_currency_to);
                                    currencyTo.setTypeface(font);
                                    currencyTo.setText(defaultCurrency);

                                    TextView quickConvertText = (TextView)resultDialog.findViewById(R.id.text_quick_convert_quantity);
                                    quickConvertText.setTypeface(font);
                                    // The quantity is shown formatted the same way as the result,
                                    // followed by " =".
                                    quickConvertText.setText(CurrencyUtils.formatAmount(amount) + " =");

                                    ImageView currencyFromImage = (ImageView)resultDialog.findViewById(R.id.img_currency_from);
                                    currencyFromImage.setImageBitmap(item.getFlag());

                                    ImageView currencyToImage = (ImageView)resultDialog.findViewById(R.id.img_currency_to);
                                    currencyToImage.setImageBitmap(defaultCurrencyBitmap);

                                    TextView quickConvertResult = (TextView)resultDialog.findViewById(R.id.text_quick_convert_result);
                                    quickConvertResult.setTypeface(font);

                                    String formattedAmount = CurrencyUtils.formatAmount(result);
                                    // Long results shrink to fit: 13 to 15 characters use size 30,
                                    // 16 or more use 26, and 12 or fewer keep the layout's size.
                                    if (formattedAmount.length() > 12 && formattedAmount.length() < 16) {
                                        quickConvertResult.setTextSize(30);
                                    }
                                    if (formattedAmount.length() >= 16) {
                                        quickConvertResult.setTextSize(26);
                                    }


                                    quickConvertResult.setText(formattedAmount);

                                    speechEnabled = settings.getBoolean("SPEECH", true);
                                    if (speechEnabled) {
                                        // Names come from the plural map loaded in initialize(); a
                                        // code missing from it is spoken as "null".
                                        String fromCurrencyName = currencyNames.get(item.getCode());
                                        String toCurrencyName = currencyNames.get(defaultCurrency);
                                        // The quantity is a double, so 10 is spoken as "10.0"
                                        // while the result uses the formatted text.
                                        String text = amount + " " + fromCurrencyName + " are equals to " + formattedAmount + " " + toCurrencyName;
                                        speaker.speak(text);
                                    }

                                    Button closeButton = (Button)resultDialog.findViewById(R.id.btn_close_dialog);
                                    closeButton.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            resultDialog.dismiss();
                                        }
                                    });

                                    Button okButton = (Button)resultDialog.findViewById(R.id.btn_okay);
                                    okButton.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            resultDialog.dismiss();
                                        }
                                    });

                                    resultDialog.show();
                                } else {
                                    // Reached only for an empty field; whitespace alone goes to
                                    // parsing instead.
                                    Toast.makeText(context, "Warning: Quantity is not set.", Toast.LENGTH_SHORT).show();

                                    speechEnabled = settings.getBoolean("SPEECH", true);
                                    if (speechEnabled) {
                                        String text = "Quantity is not set!";
                                        speaker.speak(text);
                                    }
                                }
                            }
                        });

                        quickConvertDialog.show();
                    } else {
                        // Extras carry the tapped code as the source and the default currency as
                        // the target.
                        Intent intent = new Intent(MainActivity.this, ConvertCurrencyActivity.class);
                        intent.putExtra("QUICK_CONVERT_CURRENCY_FROM", item.getCode());
                        intent.putExtra("QUICK_CONVERT_CURRENCY_TO", defaultCurrency);
                        startActivity(intent);
                    }
                }
            });
        }
    };

    /**
     * Builds the screen once from onCreate: wires the sync and converter buttons, reads settings,
     * may start a startup sync, and creates the shake detector. sensorManager and shakeDetector
     * must exist before onResume registers them.
     */
    private void initialize() {
        context = getApplicationContext();

        speaker = new Speaker(getApplication());

        ImageView syncButton = (ImageView)findViewById(R.id.btn_sync);
        syncButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap during a running sync is ignored.
                if (!syncing) {
                    synchronize();
                }
            }
        });

        currencyListView = (ListView)findViewById(R.id.lv_currency);
        currencyNames = CurrencyUtils.pluralCurrencyNames();

        currencyScreenImage = (ImageView)findViewById(R.id.img_currency_screen);

        // A one-entry button list; a tap on it opens the converter.
        ArrayList<ButtonItem> buttons = new ArrayList<ButtonItem>();

        ButtonItem convertButtonItem = new ButtonItem();
        convertButtonItem.setIcon(R.drawable.icon_run_converter);
        convertButtonItem.setLabel("RUN CONVERTER");
        buttons.add(convertButtonItem);

        ButtonAdapter buttonAdapter = new ButtonAdapter(this, buttons);
        ListView buttonListView = (ListView)findViewById(R.id.lv_buttons);
        buttonListView.setAdapter(buttonAdapter);

        buttonListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Passes null because runCurrencyConverter never reads its View argument.
                runCurrencyConverter(null);
            }
        });

        // "Settings" is the same preferences file SettingsActivity writes and ConvertCurrencyTask
        // reads.
        settings = getSharedPreferences("Settings", Activity.MODE_PRIVATE);
        Boolean syncOnStartup = settings.getBoolean("SYNC_ON_STARTUP", false);

        // settings must be assigned above before this call, since synchronize() reads it for
        // SPEECH and the default currency.
        if (syncOnStartup) {
            synchronize();
        }

        // The shake detector listens to the accelerometer at UI rate while the screen is shown
        // (onResume to onPause); a shake syncs only when the SYNC_ON_SHAKE setting is on and no
        // sync is running.
        shakeDetector = new ShakeDetector();

        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);

        shakeDetector.setListener(new ShakeDetector.ShakeListener() {
            @Override
            public void onShake() {
                // Read on each shake, so turning the option on or off takes effect without
                // restarting this screen.
                Boolean syncOnShake = settings.getBoolean("SYNC_ON_SHAKE", false);

                if (syncOnShake && !syncing) {
                    synchronize();
                }
            }
        });

        speechEnabled = settings.getBoolean("SPEECH", true);

        if (speechEnabled) {
            String text = "Hello friend, I am happy to see you!";
            speaker.speak(text);
        }
    }

    /**
     * Opens the converter with no preset currencies; the View parameter fits an XML onClick
     * handler and is unused.
     */
    public void runCurrencyConverter(View view) {
        Intent i = new Intent(context, ConvertCurrencyActivity.class);
        startActivity(i);
    }

    /**
     * Starts one background sync when a network connection exists, otherwise warns by toast and
     * speech; it vibrates for 100 ms either way. Callers check syncing first, as this method does
     * not.
     */
    public void synchronize() {
        Vibrator vibrator = (Vibrator)getSystemService(Context.VIBRATOR_SERVICE);
        vibrator.vibrate(100L);

        boolean internetIsAvailable = CurrencyUtils.hasNetworkConnection(this);

        if (internetIsAvailable) {
            currencyScreenImage.setVisibility(ImageView.INVISIBLE);

            // Set on the main thread before the worker starts, so a second tap or shake arriving
            // now is refused.
            syncing = true;
            speechEnabled = settings.getBoolean("SPEECH", true);

            if (speechEnabled) {
                String text = "Trying to synchronize currency, please wait a few seconds!";
                speaker.speak(text);
            }

            defaultCurrency = settings.getString("DEFAULT_CONVERT_CURRENCY", "USD");
            // Flags are loaded here on the main thread and handed to the worker's list builder.
            bitmapCache = CurrencyUtils.loadFlags(this);

            // Locale.ROOT keeps the lowercase mapping the same on every device locale, e.g. "TRY"
            // becomes "try.png" even under a Turkish locale.
            String flagFile = defaultCurrency.toLowerCase(Locale.ROOT) + ".png";
            defaultCurrencyBitmap = bitmapCache.get(flagFile);

            // A fresh dialog per sync; the handler dismisses it and onDestroy closes any one still
            // showing.
            progressDialog = new ProgressDialog(this);
            progressDialog.setTitle("Syncing...");
            progressDialog.setMessage("Syncing currency...\nPlease wait a few seconds.");
            progressDialog.setIcon(R.drawable.icon_sync_dialog);
            progressDialog.show();

            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    // The field is replaced before filling, so the handler sees only this sync's
                    // rows.
                    currencies = new ArrayList<CurrencyItem>();
                    ArrayList<CurrencyItem> items = CurrencyUtils.buildCurrencyList(bitmapCache);

                    for (int i = 0; i < items.size(); i++) {
                        selectedCurrency = items.get(i);

                        // The default currency is skipped, so with default "USD" the list holds
                        // every other code, each converted into USD.
                        if (!selectedCurrency.getCode().equals(defaultCurrency)) {
                            // One conversion per currency, run one after another on this thread,
                            // with the item's own rate as the amount converted.
                            String convertedAmount = CurrencyUtils.convertCurrency(selectedCurrency.getCode(), defaultCurrency, selectedCurrency.getRate());
                            selectedCurrency.setConvertedAmount(convertedAmount);

                            currencies.add(selectedCurrency);
                        }
                    }

                    CurrencyCodeComparator comparator = new CurrencyCodeComparator();
                    // Sorted before the message is sent, so the handler binds an ordered list.
                    Collections.sort(currencies, comparator);

                    // Hands control back to the main thread; views and syncing are changed only in
                    // the handler.
                    handler.sendEmptyMessage(0);
                }
            });

            thread.start();
        } else {
            Toast.makeText(context, "Warning: No internet connection.", Toast.LENGTH_SHORT).show();

            speechEnabled = settings.getBoolean("SPEECH", true);

            if (speechEnabled) {
                String text = "Internet connection is not available.";
                speaker.speak(text);
            }
        }
    }

    /**
     * Opens the settings screen; this class re-reads preferences before each use, so changes there
     * are picked up here.
     */
    public void displaySettings(View view) {
        Intent i = new Intent(context, SettingsActivity.class);
        startActivity(i);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);
        // initialize() needs the layout set first, since it looks up views by id.
        initialize();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with onPause, so the accelerometer is listened to only while the screen is in
        // front.
        sensorManager.registerListener(shakeDetector,
                sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                SensorManager.SENSOR_DELAY_UI);
    }

    @Override
    protected void onPause() {
        sensorManager.unregisterListener(shakeDetector);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // A sync still running finds its progress dialog already closed.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The rating flag lives in a separate "OPTIONS" file, not in "Settings".
        SharedPreferences prefs = getSharedPreferences("OPTIONS", Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = getSharedPreferences("OPTIONS", Activity.MODE_PRIVATE).edit();

        // Back shows the rating prompt unless DISPLAY_RATEME_MESSAGE is false; returning true
        // consumes the key so the screen waits for the dialog's choice.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Boolean isDisplaying = prefs.getBoolean("DISPLAY_RATEME_MESSAGE", true);

            if (isDisplaying != true) {
                return super.onKeyDown(keyCode, event);
            }

            AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
            alertDialog.setTitle(R.string.rate_dialog_title);
            alertDialog.setMessage(R.string.rate_dialog_message);
            alertDialog.setPositiveButton(R.string.rate_dialog_button, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // Accepting opens the store page and saves false, so later back presses leave
                    // directly.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.example.currencyapp")));
                    editor.putBoolean("DISPLAY_RATEME_MESSAGE", false);
                    editor.apply();

                    finish();
                }
            });
            alertDialog.setNegativeButton(R.string.rate_dialog_cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // Declining keeps the flag, so the prompt appears again on the next back
                    // press; both buttons finish the screen.
                    dialog.cancel();

                    finish();
                }
            });

            alertDialog.show();

            return true;
        } else {
            // Keys other than back keep their default handling.
            return super.onKeyDown(keyCode, event);
        }
    }
}
