package ex.dev.apps.launcherlock.settings;

import android.hardware.display.DisplayManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowDisplayManager;

/**
 * Keeps the temporary brightness a display is given, as a device's display does (Robolectric's
 * display service takes the hidden call and drops it).
 */
@Implements(DisplayManager.class)
public class ShadowBrightnessDisplayManager extends ShadowDisplayManager {
    public static int displayId = -1;
    public static float brightness = -1;

    @Implementation
    protected void setTemporaryBrightness(int displayId, float brightness) {
        ShadowBrightnessDisplayManager.displayId = displayId;
        ShadowBrightnessDisplayManager.brightness = brightness;
    }

    @Resetter
    public static void reset() {
        ShadowDisplayManager.reset();
        displayId = -1;
        brightness = -1;
    }
}
