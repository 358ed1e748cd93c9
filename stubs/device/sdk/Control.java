/*
 * Stand-in for the vendor device SDK's device.sdk.Control, which exists only on the vendor's
 * devices. Keeps in memory, for the life of the process, the screen settings it is given.
 */
package device.sdk;

public class Control {

    private static final int SCREEN_BRIGHTNESS_MAX = 255;

    private static final Control INSTANCE = new Control();

    private boolean screenCaptureEnabled = true;
    private boolean rotationLocked;
    private int screenBrightness = SCREEN_BRIGHTNESS_MAX / 2;

    private Control() {
    }

    public static Control getInstance() {
        return INSTANCE;
    }

    public synchronized void setEnabledScreenCapture(boolean enabled) {
        screenCaptureEnabled = enabled;
    }

    public synchronized boolean isRotationLocked() {
        return rotationLocked;
    }

    public synchronized void setRotationLock(boolean locked) {
        rotationLocked = locked;
    }

    public synchronized int getScreenBrightness() {
        return screenBrightness;
    }

    public int getScreenBrightnessMax() {
        return SCREEN_BRIGHTNESS_MAX;
    }

    /**
     * Sets the brightness, kept within 0 and the maximum. On a device, save also stores it as the
     * user's setting, while false (what the app's sliders pass) only applies it; here the value is
     * kept either way.
     */
    public synchronized void setScreenBrightness(boolean save, int brightness) {
        screenBrightness = Math.max(0, Math.min(SCREEN_BRIGHTNESS_MAX, brightness));
    }
}
