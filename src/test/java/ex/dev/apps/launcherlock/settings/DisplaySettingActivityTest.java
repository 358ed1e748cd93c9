/*
 * Tests DisplaySettingActivity. It reads plDisplaySetting from the stored LauncherLockConfig, and
 * that section decides which of the four rows are shown. The rows write brightness, brightness
 * mode and screen-off timeout to Settings.System, and rotation lock through Control. Each test
 * stores its own config before building the activity, because the activity reads it during setup.
 */
package ex.dev.apps.launcherlock.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.os.PowerManager;
import android.provider.Settings;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import device.sdk.Control;

import ex.dev.apps.launcherlock.KioskDevice;
import ex.dev.apps.launcherlock.R;
import ex.dev.apps.launcherlock.data.LauncherLockConfig;
import ex.dev.apps.launcherlock.util.Utils;

import io.realm.Realm;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowBrightnessDisplayManager.class)
public class DisplaySettingActivityTest {
    private final ContentResolver resolver = KioskDevice.app().getContentResolver();

    @Before
    public void setUp() {
        // Starts each test with no stored config from an earlier test.
        KioskDevice.reset();
    }

    private static DisplaySettingActivity open(String displaySetting) {
        // The config holds only plDisplaySetting and is written in a transaction before the
        // activity is built, because the activity reads it during setup.
        Realm.getDefaultInstance().executeTransaction(r -> r.createObjectFromJson(LauncherLockConfig.class,
                "{\"plDisplaySetting\":" + displaySetting + "}"));
        return Robolectric.buildActivity(DisplaySettingActivity.class).setup().get();
    }

    /**
     * Turns on all four rows.
     */
    private static final String ALL = "{\"brightnesssetting\":true,\"adaptivebrightnesssetting\":true,"
            + "\"screenrotationsetting\":true,\"screentimeoutsetting\":true}";

    @Test
    public void sliderWritesScreenBrightness() {
        DisplaySettingActivity a = open(ALL);
        ((SeekBar) a.findViewById(R.id.sb_brightness_level)).setProgress(800);
        PowerManager pm = a.getSystemService(PowerManager.class);
        int expected = Utils.convertGammaToLinear(800,
                pm.getMinimumScreenBrightnessSetting(), pm.getMaximumScreenBrightnessSetting());
        assertEquals(expected, Settings.System.getInt(resolver, Settings.System.SCREEN_BRIGHTNESS, -1));
        assertEquals(android.view.Display.DEFAULT_DISPLAY, ShadowBrightnessDisplayManager.displayId);
        assertEquals(expected / 255f, ShadowBrightnessDisplayManager.brightness, 0.0001f);
    }

    @Test
    public void switchesSetAdaptiveBrightnessAndRotationLock() {
        // Rotation starts locked, so the first click on auto-rotate must unlock it and the second
        // must lock it again.
        Control.getInstance().setRotationLock(true);
        DisplaySettingActivity a = open(ALL);
        View adaptive = a.findViewById(R.id.switch_adaptive_brightness);
        adaptive.performClick();
        // 1 is the automatic brightness mode and 0 the manual one.
        assertEquals(1, Settings.System.getInt(resolver, Settings.System.SCREEN_BRIGHTNESS_MODE, -1));
        adaptive.performClick();
        assertEquals(0, Settings.System.getInt(resolver, Settings.System.SCREEN_BRIGHTNESS_MODE, -1));

        View rotate = a.findViewById(R.id.switch_auto_rotate_screen);
        rotate.performClick();
        assertFalse(Control.getInstance().isRotationLocked());
        rotate.performClick();
        assertTrue(Control.getInstance().isRotationLocked());
    }

    @Test
    public void pickedTimeoutIsWrittenAndSummarised() {
        DisplaySettingActivity a = open(ALL);
        TextView summary = a.findViewById(R.id.tv_selected_sleep);
        ListView list = a.findViewById(R.id.lv_screen_sleep);
        // Tapping the row opens the timeout list.
        a.findViewById(R.id.linear_sleep_timeout).performClick();
        assertEquals(View.VISIBLE, list.getVisibility());

        // Row 2 stores 60000 ms, updates the summary to one minute and closes the list again.
        shadowOf(list).performItemClick(2);
        assertEquals(60000, Settings.System.getInt(resolver, Settings.System.SCREEN_OFF_TIMEOUT, -1));
        assertEquals("After 1 minute of inactivity", summary.getText().toString());
        assertEquals(View.GONE, list.getVisibility());

        a.findViewById(R.id.linear_sleep_timeout).performClick();
        // Row 7 stores Integer.MAX_VALUE as the timeout and the summary reads "Never".
        shadowOf(list).performItemClick(7);
        assertEquals(Integer.MAX_VALUE, Settings.System.getInt(resolver, Settings.System.SCREEN_OFF_TIMEOUT, -1));
        assertEquals("Never", summary.getText().toString());
    }

    @Test
    public void rowsFollowTheConfig() {
        int[] rows = {R.id.linear_brightness_level, R.id.linear_adaptive_brightness,
                R.id.linear_auto_rotate_screen, R.id.linear_sleep_timeout};
        DisplaySettingActivity a = open("{\"brightnesssetting\":true,\"screentimeoutsetting\":true}");
        // 0 is VISIBLE and 8 is GONE, so only the brightness and timeout rows show here.
        assertEquals("[0, 8, 8, 0]", visibility(a, rows));

        // The device is reset again so the second activity reads only the second config.
        KioskDevice.reset();
        a = open("{\"adaptivebrightnesssetting\":true,\"screenrotationsetting\":true}");
        assertEquals("[8, 0, 0, 8]", visibility(a, rows));
    }

    /**
     * Returns the visibility of each view in the given order as Arrays.toString, for example "[0,
     * 8, 8, 0]".
     */
    static String visibility(android.app.Activity a, int... ids) {
        int[] v = new int[ids.length];
        for (int i = 0; i < ids.length; i++) {
            v[i] = a.findViewById(ids[i]).getVisibility();
        }
        return java.util.Arrays.toString(v);
    }
}
