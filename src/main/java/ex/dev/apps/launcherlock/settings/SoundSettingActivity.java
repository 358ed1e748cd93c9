/*
 * Volume screen with one seek bar each for the media, alarm and ring streams. onCreate sizes each
 * bar to its stream's maximum and sets its progress to the current volume before attaching the
 * shared listener. After that, each progress change is written straight to the matching stream
 * through AudioManager. Rows are then hidden or shown from the sound section of the launcher lock
 * config.
 */
package ex.dev.apps.launcherlock.settings;

import android.media.AudioManager;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import androidx.appcompat.app.AppCompatActivity;

import ex.dev.apps.launcherlock.R;
import ex.dev.apps.launcherlock.data.LauncherLockConfig;
import ex.dev.apps.launcherlock.data.PlSoundSetting;
import ex.dev.apps.launcherlock.util.Utils;

public class SoundSettingActivity extends AppCompatActivity {
    private LinearLayout mLinearMedia;
    private LinearLayout mLinearAlarm;
    private LinearLayout mLinearRing;
    private SeekBar mSeekMedia;
    private SeekBar mSeekAlarm;
    private SeekBar mSeekRing;

    private Utils mUtil;
    /**
     * Fetched in onCreate before any listener is attached, because the listener uses it on every
     * progress change.
     */
    private AudioManager mAudioManager;

    /**
     * One listener serves all three bars and picks the stream by the bar's id. It writes on every
     * change and does not check fromUser, so a progress set from code also sets the volume.
     */
    private SeekBar.OnSeekBarChangeListener mOnSeekbarChangeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (seekBar.getId() == R.id.seekbar_media_volume) {
                // Flags 0 change the volume without showing the system volume panel or playing a
                // sound.
                mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
            } else if (seekBar.getId() == R.id.seekbar_alarm_volume) {
                mAudioManager.setStreamVolume(AudioManager.STREAM_ALARM, progress, 0);
            } else if (seekBar.getId() == R.id.seekbar_ring_volume) {
                try {
                    mAudioManager.setStreamVolume(AudioManager.STREAM_RING, progress, 0);
                } catch (SecurityException e) {
                    // Zero changes the ringer mode, which needs notification policy access. Without
                    // it the volume stays, and the bar goes back to it.
                    seekBar.setProgress(mAudioManager.getStreamVolume(AudioManager.STREAM_RING));
                }
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sound);

        mAudioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        mUtil = new Utils();
        // Each bar's range is 0 to its stream's maximum index, so progress maps one to one onto
        // the volume index. With a maximum of 15, progress 7 sets index 7.
        int maxMedia = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        int maxAlarm = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_ALARM);
        int maxRing = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_RING);

        mLinearMedia = findViewById(R.id.linear_media_volume);
        mLinearAlarm = findViewById(R.id.linear_alarm_volume);
        mLinearRing = findViewById(R.id.linear_ring_volume);
        mSeekMedia = findViewById(R.id.seekbar_media_volume);
        mSeekMedia.setMax(maxMedia);
        mSeekMedia.setProgress(mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
        // The listener is attached after setProgress, so loading the current volume does not write
        // it back to the stream.
        mSeekMedia.setOnSeekBarChangeListener(mOnSeekbarChangeListener);
        mSeekAlarm = findViewById(R.id.seekbar_alarm_volume);
        mSeekAlarm.setMax(maxAlarm);
        mSeekAlarm.setProgress(mAudioManager.getStreamVolume(AudioManager.STREAM_ALARM));
        mSeekAlarm.setOnSeekBarChangeListener(mOnSeekbarChangeListener);
        mSeekRing = findViewById(R.id.seekbar_ring_volume);
        mSeekRing.setMax(maxRing);
        mSeekRing.setProgress(mAudioManager.getStreamVolume(AudioManager.STREAM_RING));
        mSeekRing.setOnSeekBarChangeListener(mOnSeekbarChangeListener);

        initMenuState();
    }

    /**
     * Each of the three rows is shown only when its own flag in the sound section is true. With no
     * config, no visibility is changed and all three rows keep their layout visibility.
     */
    private void initMenuState() {
        LauncherLockConfig launcherLockConfig = mUtil.getLauncherLockConfig();
        if (launcherLockConfig != null) {
            PlSoundSetting plSoundSetting = launcherLockConfig.getPlSoundSetting();

            if (plSoundSetting.isMediavolumesetting()) {
                mLinearMedia.setVisibility(View.VISIBLE);
            } else {
                mLinearMedia.setVisibility(View.GONE);
            }

            if (plSoundSetting.isAlarmvolumesetting()) {
                mLinearAlarm.setVisibility(View.VISIBLE);
            } else {
                mLinearAlarm.setVisibility(View.GONE);
            }

            if (plSoundSetting.isRingtonevolumesetting()) {
                mLinearRing.setVisibility(View.VISIBLE);
            } else {
                mLinearRing.setVisibility(View.GONE);
            }
        }
    }
}
