/*
 * Checks that ScreenTimeoutActivity checks the radio button for the index it is given. Picking
 * another option finishes it with RESULT_OK and the picked index in the result.
 */
package ex.dev.apps.launcherlock.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.RadioButton;

import ex.dev.apps.launcherlock.KioskDevice;
import ex.dev.apps.launcherlock.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ScreenTimeoutActivityTest {
    @Test
    public void preselectsTheGivenIndexAndReturnsThePickedOne() {
        Intent start = new Intent(KioskDevice.app(), ScreenTimeoutActivity.class)
                .putExtra(DisplaySettingActivity.EXTRA_SCREEN_TIMEOUT_VALUE, 4);
        ScreenTimeoutActivity a = Robolectric.buildActivity(ScreenTimeoutActivity.class, start).setup().get();
        assertTrue(((RadioButton) a.findViewById(R.id.radio_timeout_5min)).isChecked());

        // Picking 30 seconds returns index 1 and finishes at once, with no confirm step.
        a.findViewById(R.id.radio_timeout_30sec).performClick();
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertEquals(1, shadowOf(a).getResultIntent().getIntExtra(DisplaySettingActivity.EXTRA_SCREEN_TIMEOUT_RESULT, -1));
    }
}
