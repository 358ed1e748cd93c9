/*
 * Robolectric tests of the sound settings screen. Each test stores a config whose plSoundSetting
 * object holds the given JSON and opens SoundSettingActivity. It then checks either which volume
 * rows show or the stream volumes that the seek bars set through AudioManager.
 */
package ex.dev.apps.launcherlock.settings;

import static org.junit.Assert.assertEquals;

import android.media.AudioManager;
import android.widget.SeekBar;

import ex.dev.apps.launcherlock.KioskDevice;
import ex.dev.apps.launcherlock.R;
import ex.dev.apps.launcherlock.data.LauncherLockConfig;

import io.realm.Realm;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SoundSettingActivityTest {
    /**
     * Row ids in the order the expected visibility strings list them: media, alarm, ring.
     */
    private static final int[] ROWS = {R.id.linear_media_volume, R.id.linear_alarm_volume, R.id.linear_ring_volume};

    @Before
    public void setUp() {
        KioskDevice.reset();
    }

    private static SoundSettingActivity open(String soundSetting) {
        // Wraps the flags in a plSoundSetting object, so only the sound part of the config is set.
        Realm.getDefaultInstance().executeTransaction(r -> r.createObjectFromJson(LauncherLockConfig.class,
                "{\"plSoundSetting\":" + soundSetting + "}"));
        return Robolectric.buildActivity(SoundSettingActivity.class).setup().get();
    }

    @Test
    public void barsSetTheirStreamVolumes() {
        SoundSettingActivity a = open("{\"mediavolumesetting\":true,\"alarmvolumesetting\":true,\"ringtonevolumesetting\":true}");
        ((SeekBar) a.findViewById(R.id.seekbar_media_volume)).setProgress(5);
        ((SeekBar) a.findViewById(R.id.seekbar_alarm_volume)).setProgress(3);
        ((SeekBar) a.findViewById(R.id.seekbar_ring_volume)).setProgress(4);
        // Each bar's progress is expected to become its stream's volume index unchanged; for
        // example, progress 5 on the media bar gives STREAM_MUSIC volume 5.
        AudioManager audio = a.getSystemService(AudioManager.class);
        assertEquals(5, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_ALARM));
        assertEquals(4, audio.getStreamVolume(AudioManager.STREAM_RING));
    }

    @Test
    public void rowsFollowTheConfig() {
        SoundSettingActivity a = open("{\"mediavolumesetting\":true}");
        assertEquals("[0, 8, 8]", DisplaySettingActivityTest.visibility(a, ROWS));

        // setUp runs once per test, so the reset is repeated before the second config is stored.
        KioskDevice.reset();
        a = open("{\"alarmvolumesetting\":true,\"ringtonevolumesetting\":true}");
        assertEquals("[8, 0, 0]", DisplaySettingActivityTest.visibility(a, ROWS));
    }
}
