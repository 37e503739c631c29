package cx.makaveli.talkingcurrencyconverter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startsFromLauncherAndOpensConverterAndSettings() {
        MainActivity activity = App.start();
        assertEquals("Hello friend, I am happy to see you!", App.spoken());

        ListView buttons = (ListView)activity.findViewById(R.id.lv_buttons);
        shadowOf(buttons).performItemClick(0);
        assertEquals(ConvertCurrencyActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        activity.findViewById(R.id.btn_settings).performClick();
        assertEquals(SettingsActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
