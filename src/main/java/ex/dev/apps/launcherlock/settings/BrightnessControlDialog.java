/*
 * Shows a cancelable dialog with a seek bar that changes screen brightness while it moves, using a
 * different method for each API level range. From API 28 the bar runs in the gamma space from
 * Utils. Each position is converted to a linear value between the power manager's minimum and
 * maximum, applied as a temporary brightness through a hidden DisplayManager method and stored in
 * the system setting. Below API 28 the bar runs from 0 to 100 and the value goes to the device
 * SDK's Control. A gesture detector consumes flings on the dialog in any of four directions.
 */
package ex.dev.apps.launcherlock.settings;

import android.app.Dialog;
import android.content.Context;
import android.hardware.display.DisplayManager;
import android.os.Build;
import android.os.PowerManager;
import android.provider.Settings;
import android.util.Log;
import android.view.Display;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.Window;
import android.widget.SeekBar;
import android.widget.TextView;

import device.sdk.Control;

import ex.dev.apps.launcherlock.R;
import ex.dev.apps.launcherlock.util.Utils;

import java.lang.reflect.Method;

public class BrightnessControlDialog extends Dialog {
    private final String TAG = BrightnessControlDialog.class.getSimpleName();
    private final int PROGRESS_MAX_VALUE = 100;
    private final int MAX_BRIGHTNESS_VALUE = 255;
    private int mMinBrightness;
    private int mMaxBrightness;
    private Context mContext;
    private TextView mTextBrightness;
    private SeekBar mSeekBarBrightness;
    private GestureDetector mGestureDetector;
    private SeekBar.OnSeekBarChangeListener mOnSeekbarChangeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            updateDisplayBrightnessLevel(progress);
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    };

    public BrightnessControlDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.quick_settings_brightness_dialog);

        mContext = context;

        PowerManager pm = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);

        mMinBrightness = pm.getMinimumScreenBrightnessSetting();
        mMaxBrightness = pm.getMaximumScreenBrightnessSetting();

        mTextBrightness = findViewById(R.id.textview_brightness);
        mSeekBarBrightness = findViewById(R.id.seekbar_brightness);

        // The bar's range must match what updateDisplayBrightnessLevel expects for the same API
        // level: gamma positions from API 28, percent below it.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.O_MR1) {
            mSeekBarBrightness.setMax(Utils.GAMMA_SPACE_MAX);
        } else {
            mSeekBarBrightness.setMax(PROGRESS_MAX_VALUE);
        }

        mSeekBarBrightness.setOnSeekBarChangeListener(mOnSeekbarChangeListener);

        // The listener is attached before the initial progress is set, so if that value differs
        // from the bar's current progress, onProgressChanged runs and writes the current
        // brightness straight back through updateDisplayBrightnessLevel.
        mSeekBarBrightness.setProgress(getBrightness());

        mGestureDetector = new GestureDetector(mContext, new SwipeGestureListener());

        setCancelable(true);
    }

    private void setBrightness(int brightness) {
        // Scales a 0 to 100 value to 0 to 255 with integer division, so 50 gives 12750 / 100 =
        // 127.
        int byteValue = (brightness * MAX_BRIGHTNESS_VALUE) / PROGRESS_MAX_VALUE;
        double bv = byteValue;
        Utils.printLogMsg(Log.DEBUG, TAG, String.format("brightness %f", bv));
        Settings.System.putInt(
                mContext.getContentResolver(),
                Settings.System.SCREEN_BRIGHTNESS,
                (int) bv
        );
    }

    private void updateDisplayBrightnessLevel(int progress) {
        // A progress of -1 is ignored and leaves brightness unchanged.
        if (progress == -1) {
            return;
        }

        // On API 30 and up the hidden setTemporaryBrightness is reached through reflection: API 30
        // takes a float, and from API 31 it takes the display id before it. Any failure there is
        // logged, and no setting is written.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
            try {
                int brightness = Utils.convertGammaToLinear(progress, mMinBrightness, mMaxBrightness);
                float percentage = Utils.calPercentage(brightness);
                DisplayManager mgr = mContext.getSystemService(DisplayManager.class);
                boolean byDisplay = Build.VERSION.SDK_INT > Build.VERSION_CODES.R;
                Method m = byDisplay
                        ? DisplayManager.class.getDeclaredMethod("setTemporaryBrightness", new Class[]{int.class, float.class})
                        : DisplayManager.class.getDeclaredMethod("setTemporaryBrightness", new Class[]{float.class});
                if (m != null) {
                    m.setAccessible(true);
                    if (byDisplay) {
                        m.invoke(mgr, Display.DEFAULT_DISPLAY, percentage);
                    } else {
                        m.invoke(mgr, percentage);
                    }
                    Settings.System.putInt(
                            mContext.getContentResolver(),
                            Settings.System.SCREEN_BRIGHTNESS,
                            brightness
                    );
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (Build.VERSION.SDK_INT > Build.VERSION_CODES.O_MR1 && Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q) {
            try {
                DisplayManager mgr = mContext.getSystemService(DisplayManager.class);
                // API 28 and 29 take an int linear brightness through the hidden method's int
                // overload; the same value is then stored in SCREEN_BRIGHTNESS.
                int brightness = Utils.convertGammaToLinear(progress, mMinBrightness, mMaxBrightness);
                DisplayManager.class.getDeclaredMethod("setTemporaryBrightness", int.class).invoke(mgr, brightness);
                Settings.System.putInt(
                        mContext.getContentResolver(),
                        Settings.System.SCREEN_BRIGHTNESS,
                        brightness
                );
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // Scales percent to the Control's own maximum. With a maximum of 255, progress 50
            // gives 127, and progress 0 is raised to 1 so the value sent is never 0.
            int result = progress * Control.getInstance().getScreenBrightnessMax() / PROGRESS_MAX_VALUE;
            if (result == 0) {
                result = 1;
            }
            Control.getInstance().setScreenBrightness(false, result);
        }
    }

    /**
     * Returns the current brightness in the bar's units. From API 28 it reads SCREEN_BRIGHTNESS,
     * defaulting to the minimum, and converts it to gamma. Below that, with a maximum of 255, a
     * Control brightness of 128 gives 12800 / 255 = 50.
     */
    private int getBrightness() {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.O_MR1) {
            int nBrightness = Settings.System.getInt(
                    mContext.getContentResolver(),
                    Settings.System.SCREEN_BRIGHTNESS, mMinBrightness
            );
            return Utils.convertLinearToGamma(nBrightness, mMinBrightness, mMaxBrightness);
        } else {
            return Control.getInstance().getScreenBrightness() * PROGRESS_MAX_VALUE / Control.getInstance().getScreenBrightnessMax();
        }
    }

    /**
     * Reads the stored brightness, converts it to gamma, and returns it as a fraction of
     * GAMMA_SPACE_MAX between 0 and 1.
     */
    private double getDoubleBrightness() {
        int nBrightness = Settings.System.getInt(
                mContext.getContentResolver(),
                Settings.System.SCREEN_BRIGHTNESS, mMinBrightness
        );

        int gamma = Utils.convertLinearToGamma(nBrightness, mMinBrightness, mMaxBrightness);

        return getPercentage((gamma), 0, Utils.GAMMA_SPACE_MAX);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A fling the gesture listener accepts consumes the touch; any other touch gets the
        // dialog's default handling.
        if (mGestureDetector.onTouchEvent(event)) {
            return true;
        }
        return super.onTouchEvent(event);
    }

    /**
     * Clamps to the range 0 to 1: below min gives 0, above max gives 1, otherwise a linear
     * fraction, so 50 between 0 and 100 gives 0.5.
     */
    private double getPercentage(double normal, int min, int max) {
        double val = 0;

        if (normal > max) {
            val = 1;
        } else if (normal < min) {
            val = 0;
        } else {
            val = (normal - min) / (max - min);
        }

        return val;
    }

    class SwipeGestureListener extends GestureDetector.SimpleOnGestureListener {
        private static final int UP_SWIPE = 1;
        private static final int LEFT_SWIPE = 2;
        private static final int DOWN_SWIPE = 3;
        private static final int RIGHT_SWIPE = 4;

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            int slope = getSlope(e1.getX(), e1.getY(), e2.getX(), e2.getY());
            // Any fling whose angle falls in one of the four sectors is consumed; only an angle of
            // exactly -45 degrees gives 0 and is not.
            if (slope == UP_SWIPE || slope == LEFT_SWIPE || slope == DOWN_SWIPE || slope == RIGHT_SWIPE) {
                return true;
            }
            return false;
        }

        private int getSlope(float x1, float y1, float x2, float y2) {
            // The y difference is start minus end because screen y grows downward, so an upward
            // fling gives a positive angle. From (0, 100) to (0, 0) the angle is 90 degrees, which
            // returns UP_SWIPE. At exactly 135 degrees the up test matches first, and at -135
            // degrees the down test matches.
            Double angle = Math.toDegrees(Math.atan2(y1 - y2, x2 - x1));
            if (angle > 45 && angle <= 135) {
                return UP_SWIPE;
            }
            if ((angle >= 135 && angle <= 180) || (angle < -135 && angle >= -180)) {
                return LEFT_SWIPE;
            }
            if (angle < -45 && angle >= -135) {
                return DOWN_SWIPE;
            }
            if (angle > -45 && angle <= 45) {
                return RIGHT_SWIPE;
            }
            return 0;
        }
    }
}
