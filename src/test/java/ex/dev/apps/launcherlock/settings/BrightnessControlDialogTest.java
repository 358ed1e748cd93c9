/*
 * Checks that moving the brightness dialog's slider writes the converted value into
 * SCREEN_BRIGHTNESS. It also checks that the value reaches the display manager shadow as a
 * fraction of 255 for the default display.
 */
package ex.dev.apps.launcherlock.settings;

import static org.junit.Assert.assertEquals;

import android.os.PowerManager;
import android.provider.Settings;
import android.widget.SeekBar;

import ex.dev.apps.launcherlock.KioskDevice;
import ex.dev.apps.launcherlock.R;
import ex.dev.apps.launcherlock.util.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowBrightnessDisplayManager.class)
public class BrightnessControlDialogTest {
    @Test
    public void sliderWritesScreenBrightness() {
        BrightnessControlDialog dialog = new BrightnessControlDialog(KioskDevice.app());
        dialog.show();
        ((SeekBar) dialog.findViewById(R.id.seekbar_brightness)).setProgress(800);

        // SDK 35 has only setTemporaryBrightness(int displayId, float): the value is written only
        // when that form is the one called.
        PowerManager pm = KioskDevice.app().getSystemService(PowerManager.class);
        // The expected value comes from the same conversion and the device's min and max settings.
        // The test therefore checks the wiring, not the curve itself.
        int expected = Utils.convertGammaToLinear(800,
                pm.getMinimumScreenBrightnessSetting(), pm.getMaximumScreenBrightnessSetting());
        assertEquals(expected, Settings.System.getInt(KioskDevice.app().getContentResolver(),
                Settings.System.SCREEN_BRIGHTNESS, -1));
        assertEquals(android.view.Display.DEFAULT_DISPLAY, ShadowBrightnessDisplayManager.displayId);
        // The display gets the stored value over 255, for example 128 gives about 0.502.
        assertEquals(expected / 255f, ShadowBrightnessDisplayManager.brightness, 0.0001f);
    }
}
