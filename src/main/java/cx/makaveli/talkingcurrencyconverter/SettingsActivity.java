/*
 * Settings screen for the four options shared through the "Settings" preferences: sync on startup,
 * sync on shake, speech, and the default target currency. Each checkbox starts from the stored
 * value and writes back as soon as it changes, so nothing waits for the OKAY button. The default
 * currency is chosen in SelectCurrencyActivity, started with request code 3, and comes back
 * through SelectedCurrencies.selectedCurrency when the result code is 3.
 */
package cx.makaveli.talkingcurrencyconverter;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

public class SettingsActivity extends Activity {

    /**
     * Shows the default currency's flag; set in onCreate and replaced after a new pick.
     */
    private ImageView defaultCurrencyImage;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only result code 3, which SelectCurrencyActivity returns for a "DEFAULT" pick, is
        // handled; backing out returns RESULT_CANCELED and leaves everything as is.
        if (resultCode == 3) {
            // The pick arrives through the static field rather than the data intent.
            CurrencyItem item = SelectedCurrencies.selectedCurrency;
            defaultCurrencyImage.setImageBitmap(item.getFlag());

            SharedPreferences.Editor editor = getSharedPreferences("Settings", Activity.MODE_PRIVATE).edit();
            // MainActivity reads this key at its next sync, so its list switches to the new target
            // then.
            editor.putString("DEFAULT_CONVERT_CURRENCY", item.getCode());
            editor.apply();

            Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_in_animation);
            defaultCurrencyImage.startAnimation(animation);
            defaultCurrencyImage.setVisibility(ImageView.VISIBLE);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_settings);

        defaultCurrencyImage = (ImageView) findViewById(R.id.img_settings_default_currency);

        // One font loaded from assets serves all eight labels below.
        Typeface font = Typeface.createFromAsset(getApplicationContext().getAssets(), "fonts/BebasNeue.otf");

        TextView autoSyncTitleText = (TextView)findViewById(R.id.text_settings_auto_sync_title);
        autoSyncTitleText.setTypeface(font);

        TextView autoSyncDescriptionText = (TextView)findViewById(R.id.text_settings_auto_sync_description);
        autoSyncDescriptionText.setTypeface(font);

        TextView shakeSyncTitleText = (TextView)findViewById(R.id.text_settings_shake_sync_title);
        shakeSyncTitleText.setTypeface(font);

        TextView shakeSyncDescriptionText = (TextView)findViewById(R.id.text_settings_shake_sync_description);
        shakeSyncDescriptionText.setTypeface(font);

        TextView defaultCurrencyTitleText = (TextView)findViewById(R.id.text_settings_default_currency_title);
        defaultCurrencyTitleText.setTypeface(font);

        TextView defaultCurrencyDescriptionText = (TextView)findViewById(R.id.text_settings_default_currency_description);
        defaultCurrencyDescriptionText.setTypeface(font);

        TextView speechTitleText = (TextView)findViewById(R.id.text_settings_speech_title);
        speechTitleText.setTypeface(font);

        TextView speechDescriptionText = (TextView)findViewById(R.id.text_settings_speech_description);
        speechDescriptionText.setTypeface(font);

        final CheckBox syncOnStartupCheckBox = (CheckBox)findViewById(R.id.chb_sync_on_startup);

        SharedPreferences settings = getSharedPreferences("Settings", Activity.MODE_PRIVATE);
        // Defaults match the reads in MainActivity and ConvertCurrencyTask: startup and shake sync
        // off, speech on.
        final Boolean syncOnStartup = settings.getBoolean("SYNC_ON_STARTUP", false);
        // setChecked runs before the listener is attached, so showing the stored value does not
        // write it back.
        syncOnStartupCheckBox.setChecked(syncOnStartup);
        syncOnStartupCheckBox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                SharedPreferences.Editor editor = getSharedPreferences("Settings", Activity.MODE_PRIVATE).edit();
                // apply() saves to disk in the background, while later reads of this file in the
                // process already see the new value.
                editor.putBoolean("SYNC_ON_STARTUP", isChecked);
                editor.apply();
            }
        });

        final CheckBox shakeCheckBox = (CheckBox)findViewById(R.id.chb_shake_sync);

        final Boolean syncOnShake = settings.getBoolean("SYNC_ON_SHAKE", false);
        shakeCheckBox.setChecked(syncOnShake);
        shakeCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                SharedPreferences.Editor editor = getSharedPreferences("Settings", Activity.MODE_PRIVATE).edit();
                editor.putBoolean("SYNC_ON_SHAKE", b);
                editor.apply();
            }
        });

        final CheckBox speechCheckBox = (CheckBox)findViewById(R.id.chb_speech);

        final Boolean speech = settings.getBoolean("SPEECH", true);
        speechCheckBox.setChecked(speech);
        speechCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                SharedPreferences.Editor editor = getSharedPreferences("Settings", Activity.MODE_PRIVATE).edit();
                editor.putBoolean("SPEECH", b);
                editor.apply();
            }
        });

        // Same lookup as MainActivity: "USD" when unset, and a flag file named by the lowercase
        // code plus ".png".
        String defaultCurrency = settings.getString("DEFAULT_CONVERT_CURRENCY", "USD");

        HashMap<String, Bitmap> bitmapCache = CurrencyUtils.loadFlags(this);
        String flagFile = defaultCurrency.toLowerCase(Locale.ROOT) + ".png";

        // A code with no matching file gives a null bitmap, and the image then shows nothing.
        Bitmap currencyFlag = bitmapCache.get(flagFile);
        defaultCurrencyImage.setImageBitmap(currencyFlag);

        ArrayList<ButtonItem> buttons = new ArrayList<ButtonItem>();

        ButtonItem okayButtonItem = new ButtonItem();
        okayButtonItem.setIcon(R.drawable.checked);
        okayButtonItem.setLabel("OKAY");
        buttons.add(okayButtonItem);

        ButtonAdapter buttonAdapter = new ButtonAdapter(this, buttons);
        ListView buttonListView = (ListView)findViewById(R.id.lv_buttons);
        buttonListView.setAdapter(buttonAdapter);

        // The single OKAY entry only closes the screen, since every option is already saved.
        buttonListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                finish();
            }
        });
    }

    /**
     * Opens the picker in "DEFAULT" mode; the View parameter fits an XML onClick handler.
     * onActivityResult checks the result code, not this request code.
     */
    public void setDefaultCurrency(View view) {
        Intent i = new Intent(this, SelectCurrencyActivity.class);
        i.putExtra("CURRENCY_SELECT_TYPE", "DEFAULT");
        startActivityForResult(i, 3);
    }
}
