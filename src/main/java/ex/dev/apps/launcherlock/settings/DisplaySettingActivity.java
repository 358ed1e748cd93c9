/*
 * Builds a display settings screen that reads the current system display state into its widgets
 * and writes each change the user makes straight back to system settings or to the device Control
 * singleton. onCreate binds views and listeners, then initState fills the timeout label and the
 * two switches, initMenuState hides the rows the launcher lock config turns off, and
 * initBrightnessLevel sizes the seek bar and loads the current level. Brightness comes in through
 * getBrightness and goes out through updateDisplayBrightnessLevel, with a different path for each
 * range of API levels. Screen timeout uses an inline list whose positions index the parallel
 * entries and values arrays.
 */
package ex.dev.apps.launcherlock.settings;

import android.content.ContentResolver;
import android.content.Intent;
import android.hardware.display.DisplayManager;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.provider.Settings;
import android.util.Log;
import android.view.Display;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import device.sdk.Control;

import ex.dev.apps.launcherlock.R;
import ex.dev.apps.launcherlock.data.LauncherLockConfig;
import ex.dev.apps.launcherlock.data.PlDisplaySetting;
import ex.dev.apps.launcherlock.settings.adapter.ScreenSleepAdapter;
import ex.dev.apps.launcherlock.util.Utils;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * 디스플레이 설정 화면
 */
public class DisplaySettingActivity extends AppCompatActivity {

    private final String TAG = getClass().getSimpleName();
    private Control mControl;
    private Utils mUtil;

    /**
     * Key under which ScreenTimeoutActivity reads the starting index of its radio choice; a
     * missing extra reads as index 0.
     */
    public static String EXTRA_SCREEN_TIMEOUT_VALUE = "Screen Timeout Value";    // 기존 screen timeout 값
    /**
     * Key under which ScreenTimeoutActivity returns the chosen index, 0 to 7.
     */
    public static String EXTRA_SCREEN_TIMEOUT_RESULT = "Screen Timeout Result";  // 새로 설정할 값
    private final int REQUEST_SLEEP_TIMEOUT = 0x1001;   // sleep timeout 설정값 받기 위한 Request Code
    /**
     * Used when SCREEN_OFF_TIMEOUT has no stored value; the setting is in milliseconds.
     */
    public static final int FALLBACK_SCREEN_TIMEOUT_VALUE = 30000;

    /**
     * Entries and values are read as parallel arrays: index i in one describes index i in the
     * other, and list positions index both.
     */
    private String[] mArrScreenTimeoutEntries;           // screen timeout 리스트 표시 명 배열
    private int[] mArrScreenTimeoutValues;              // screen timeout 설정값 배열
    /**
     * After updateScreenTimeout this always holds a valid index, because a value with no match
     * falls back to the last entry.
     */
    private int mScreenTimeoutIndex = -1;              // 현재 screen timeout 설정값
    private boolean mIsListOpened = false;              // sleep timeout 리스트 표시여부 체크값

    // 디스플레이 메뉴
    private ScrollView mSvDisplay;
    private LinearLayout mLinearBrightness;             // 화면 밝기 layout
    private LinearLayout mLinearAdaptiveBrightness;     // 밝기 동적 조절 layout
    private LinearLayout mLinearScreenTimeout;          // 화면 꺼짐 시간 설정 layout
    private LinearLayout mLinearScreenRotate;           // 자동 화면 회전 layout
    private SeekBar mSbBrightnessLevel;                 // 전체 밝기 조절 bar
    private Switch mSwitchAdaptiveBrightness;           // 밝기 동적 조절 스위치
    private Switch mSwitchScreenRotate;                 // 자동 화면 회전 스위치
    private TextView mTvSelectedSleep;                  // 화면 꺼짐 시간 값
    private ImageView mIvExpandArrow;                   // 펼치기 이미지
    private ListView mLvScreenSleep;                    // 화면 꺼짐 시간 설정 리스트
    private ScreenSleepAdapter mAdapter;                // 화면 꺼짐 시간 adapter

    // 헤더 메뉴
    private ImageView mIvBack;                          // 뒤로가기 버튼


    private GestureDetector mGestureDetector;

    /**
     * Linear brightness bounds from PowerManager, filled in initBrightnessLevel before any gamma
     * conversion uses them.
     */
    private int mMinBrightness;
    private int mMaxBrightness;

    /**
     * Seek bar scale on API 27 and below, where brightness is mapped onto 0..100.
     */
    private final int PROGRESS_MAX_VALUE = 100;
    private final int MAX_BRIGHTNESS_VALUE = 255;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_display);

        mControl = Control.getInstance();
        mUtil = new Utils();

        // Loaded before initState calls updateScreenTimeout, which indexes both arrays.
        mArrScreenTimeoutEntries = getResources().getStringArray(R.array.screen_timeout_entries);
        mArrScreenTimeoutValues = getResources().getIntArray(R.array.screen_timeout_values);

        // 디스플레이 메뉴 뷰 연결
        mSvDisplay = findViewById(R.id.sv_display);
        mLinearBrightness = findViewById(R.id.linear_brightness_level);
        mLinearBrightness.setOnClickListener(mOnClickListener);
        mLinearScreenTimeout = findViewById(R.id.linear_sleep_timeout);
        mLinearScreenTimeout.setOnClickListener(mOnClickListener);
        mLinearAdaptiveBrightness = findViewById(R.id.linear_adaptive_brightness);
        mLinearScreenRotate = findViewById(R.id.linear_auto_rotate_screen);
        mSbBrightnessLevel = findViewById(R.id.sb_brightness_level);
        mSwitchAdaptiveBrightness = findViewById(R.id.switch_adaptive_brightness);
        mSwitchAdaptiveBrightness.setOnCheckedChangeListener(mOnCheckChangedListener);
        mSwitchScreenRotate = findViewById(R.id.switch_auto_rotate_screen);
        mSwitchScreenRotate.setOnCheckedChangeListener(mOnCheckChangedListener);
        mTvSelectedSleep = findViewById(R.id.tv_selected_sleep);
        mIvExpandArrow = findViewById(R.id.iv_expand_arrow);
        mLvScreenSleep = findViewById(R.id.lv_screen_sleep);
        // The adapter gets its own copy of the entry strings, so its positions line up with
        // mArrScreenTimeoutValues only while both resource arrays keep the same order and length.
        mAdapter = new ScreenSleepAdapter(this,
                new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.screen_timeout_entries))));

        mLvScreenSleep.setAdapter(mAdapter);
        mLvScreenSleep.setOnItemClickListener(mOnItemClickListener);
        // Gives the list a fixed height covering all rows, so it shows in full inside the scroll
        // view.
        setListViewHeightBasedOnItems(mLvScreenSleep);

        // 헤더 메뉴 뷰 연결 및 리스너 연결
        mIvBack = findViewById(R.id.iv_back);
        mIvBack.setOnClickListener(mOnClickListener);

        // Listeners are already attached, so the setChecked calls in initState can fire them and
        // write the state they just read back to the system.
        initState();        // 디스플레이 설정 값 확인
        initMenuState();    // 디스플레이 메뉴 상태값
        initBrightnessLevel();
    }

    /*
     * 디스플레이에서 각 메뉴 설정값 초기화
     */
    private void initState() {
        // 화면 꺼짐 시간
        updateScreenTimeout();

        // 화면 자동 회전
        mSwitchScreenRotate.setChecked(!mControl.isRotationLocked());
        // 밝기 동적 조절
        boolean isAdj = Settings.System.getInt(getContentResolver(),
                Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL)
                == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC;
        // Adaptive brightness is on only when the stored mode equals automatic; a missing mode
        // reads as manual.
        mSwitchAdaptiveBrightness.setChecked(isAdj);

    }

    /*
     * 디스플레이 메뉴 중 표시해야하는 메뉴 필터링
     */
    private void initMenuState() {
        // 설정 정보가 없는 경우 중단
        LauncherLockConfig launcherLockConfig = mUtil.getLauncherLockConfig();
        // With no config, every row keeps the visibility set in the layout.
        if (launcherLockConfig == null) {
            return;
        }

        PlDisplaySetting plDisplaySetting = launcherLockConfig.getPlDisplaySetting();

        // Each of the four rows is shown or removed from its own flag; GONE also frees the space
        // it took.
        if (plDisplaySetting.isBrightnesssetting()) {
            mLinearBrightness.setVisibility(View.VISIBLE);
        } else {
            mLinearBrightness.setVisibility(View.GONE);
        }

        if (plDisplaySetting.isAdaptivebrightnesssetting()) {
            mLinearAdaptiveBrightness.setVisibility(View.VISIBLE);
        } else {
            mLinearAdaptiveBrightness.setVisibility(View.GONE);
        }

        if (plDisplaySetting.isScreentimeoutsetting()) {
            mLinearScreenTimeout.setVisibility(View.VISIBLE);
        } else {
            mLinearScreenTimeout.setVisibility(View.GONE);
        }

        if (plDisplaySetting.isScreenrotationsetting()) {
            mLinearScreenRotate.setVisibility(View.VISIBLE);
        } else {
            mLinearScreenRotate.setVisibility(View.GONE);
        }
    }


    /**
     * Reads the brightness bounds, picks the seek bar scale, then loads the current level; setMax
     * runs before setProgress so the loaded level is not clamped to the bar's previous maximum.
     */
    private void initBrightnessLevel() {
        PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
        mMinBrightness = pm.getMinimumScreenBrightnessSetting();
        mMaxBrightness = pm.getMaximumScreenBrightnessSetting();

        // Above API 27 the bar works in gamma space up to Utils.GAMMA_SPACE_MAX; otherwise it
        // works in percent.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.O_MR1) {
            mSbBrightnessLevel.setMax(Utils.GAMMA_SPACE_MAX);
        } else {
            mSbBrightnessLevel.setMax(PROGRESS_MAX_VALUE);
        }

        // The listener is attached first, so setProgress passes the loaded level through
        // updateDisplayBrightnessLevel whenever it differs from the bar's current progress.
        mSbBrightnessLevel.setOnSeekBarChangeListener(mOnSeekbarChangeListener);
        mSbBrightnessLevel.setProgress(getBrightness());

        // The gesture detector is created only here; onTouchEvent checks for null until then.
        mGestureDetector = new GestureDetector(DisplaySettingActivity.this, new SwipeGestureListener());

    }

    /**
     * Takes a seek bar position in the bar's own scale and applies it to the display; -1 is
     * ignored.
     */
    private void updateDisplayBrightnessLevel(final int value) {
        if (value == -1) {
            return;
        }

        // The method is hidden, so it is looked up and called by reflection: API 30 takes a float,
        // and from API 31 it takes the display id before it. Any failure is only printed, and
        // SCREEN_BRIGHTNESS is then left unchanged.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
            try {
                // The gamma position becomes a linear value between mMinBrightness and
                // mMaxBrightness, and that value becomes the float passed to the hidden call.
                int brightness = Utils.convertGammaToLinear(value, mMinBrightness, mMaxBrightness);
                float percentage = Utils.calPercentage(brightness);
                DisplayManager dm = getSystemService(DisplayManager.class);

                // 숨겨진 API 이므로 리플렉션으로 호출
                boolean byDisplay = Build.VERSION.SDK_INT > Build.VERSION_CODES.R;
                Method setTempBrightnessFunc = byDisplay
                        ? DisplayManager.class.getDeclaredMethod("setTemporaryBrightness", int.class, float.class)
                        : DisplayManager.class.getDeclaredMethod("setTemporaryBrightness", float.class);
                if (setTempBrightnessFunc != null) {
                    setTempBrightnessFunc.setAccessible(true);
                    if (byDisplay) {
                        setTempBrightnessFunc.invoke(dm, Display.DEFAULT_DISPLAY, percentage);
                    } else {
                        setTempBrightnessFunc.invoke(dm, percentage);
                    }
                    Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, brightness);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

        } else if (Build.VERSION.SDK_INT > Build.VERSION_CODES.O_MR1 && Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q) {
            try {
                // On API 28 and 29 the hidden call takes the linear value as an int, and the same
                // value is then stored in SCREEN_BRIGHTNESS.
                DisplayManager dm = getSystemService(DisplayManager.class);
                int brightness = Utils.convertGammaToLinear(value, mMinBrightness, mMaxBrightness);
                DisplayManager.class.getDeclaredMethod("setTemporaryBrightness", int.class).invoke(dm, brightness);
                Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, brightness);

            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {
            // On API 27 and below the 0..100 position is scaled to the Control maximum: 50 with a
            // maximum of 255 gives 50 * 255 / 100 = 127.
            int maxBrightness = Control.getInstance().getScreenBrightnessMax();

            int brightness = value * maxBrightness / PROGRESS_MAX_VALUE;
            // Position 0 scales to 0, so it is raised to 1 and the value passed to Control is
            // never 0.
            if (brightness == 0) {
                brightness = 1;
            }
            Control.getInstance().setScreenBrightness(false, brightness);
        }
    }

    /**
     * Inverse of updateDisplayBrightnessLevel: returns the current level in the seek bar's scale.
     */
    private int getBrightness() {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.O_MR1) {
            // A missing setting reads as mMinBrightness.
            int brightness = Settings.System.getInt(getContentResolver(),
                    Settings.System.SCREEN_BRIGHTNESS,
                    mMinBrightness); // Linear
            return Utils.convertLinearToGamma(brightness, mMinBrightness, mMaxBrightness);
        } else {
            // Scaled into 0..100 with integer division: a level of 128 with a maximum of 255 gives
            // 128 * 100 / 255 = 50.
            int brightness = Control.getInstance().getScreenBrightness();
            int brightnessMax = Control.getInstance().getScreenBrightnessMax();

            // 0 to 100로 되도록 계산
            return brightness * PROGRESS_MAX_VALUE / brightnessMax;
        }
    }

    /**
     * Only touches that no child view consumed reach here; a fling the detector reports as handled
     * is consumed, and no other action follows.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mGestureDetector != null) {
            if (mGestureDetector.onTouchEvent(event)) {
                return true;
            }
        }
        return super.onTouchEvent(event);
    }

    private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Log.d(TAG, "mOnItemClickListener position : " + position);

            Intent intent = new Intent();
            intent.putExtra(EXTRA_SCREEN_TIMEOUT_RESULT, position);
            // The clicked position indexes mArrScreenTimeoutValues; writeScreenTimeout stores that
            // value and refreshes the label, and then the list collapses.
            writeScreenTimeout(position);
            enableTimeoutList(false);   // Sleep timeout List 숨김
        }
    };

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Tapping the timeout row toggles the list and scrolls the page down so the opened
            // list comes into view.
            if (v.getId() == R.id.linear_sleep_timeout) {
                enableTimeoutList(!mIsListOpened);
                scrollToBottom(mSvDisplay);

            } else if (v.getId() == R.id.iv_back) {
                finish();

            }
        }
    };

    private CompoundButton.OnCheckedChangeListener mOnCheckChangedListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (buttonView.getId() == R.id.switch_adaptive_brightness) {
                updateAdjBrightness(isChecked);

            } else if (buttonView.getId() == R.id.switch_auto_rotate_screen) {
                // The switch means auto-rotate, so turning it on unlocks rotation and turning it
                // off locks it.
                mControl.setRotationLock(!isChecked);
            }
        }
    };

    private SeekBar.OnSeekBarChangeListener mOnSeekbarChangeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Called for user drags and for programmatic setProgress alike, since fromUser is not
            // checked.
            updateDisplayBrightnessLevel(progress);
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }
    };

    /*
     * 밝기 동적 조절 설정
     */
    private void updateAdjBrightness(boolean isAuto) {
        // On maps to SCREEN_BRIGHTNESS_MODE_AUTOMATIC and off maps to manual.
        Settings.System.putInt(getContentResolver(),
                Settings.System.SCREEN_BRIGHTNESS_MODE, isAuto ? Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC : Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
    }

    /*
     * 설정된 꺼짐 시간 가져와서 기존 설정과 비교하여 리스트 선택항목 변경
     */
    private void updateScreenTimeout() {
        final ContentResolver cr = getContentResolver();
        long currentTimeout = Settings.System.getLong(cr, Settings.System.SCREEN_OFF_TIMEOUT, FALLBACK_SCREEN_TIMEOUT_VALUE);

        String summary;
        // 기존 설정된 값이 무한대의 경우
        if (currentTimeout == Integer.MAX_VALUE) {
            // writeScreenTimeout stores "never" as Integer.MAX_VALUE, so it is turned back into -1
            // here to match the -1 entry in the values table.
            currentTimeout = -1;
        }
        // Reset before the search so that a value with no matching entry leaves -1.
        mScreenTimeoutIndex = -1;

        // 현재 설정된 screen timeout 값 가져오기
        for (int i = 0; i < mArrScreenTimeoutValues.length; i++) {
            if (mArrScreenTimeoutValues[i] == currentTimeout) {
                mScreenTimeoutIndex = i;
                break;
            }
        }

        // A missing match and index 7 both select the last entry and show its raw text; any other
        // match goes through the screen_timeout_summary format, so a stored value equal to
        // values[2] shows entry 2 inside the summary string.
        if (mScreenTimeoutIndex < 0 || mScreenTimeoutIndex == 7) {
            mScreenTimeoutIndex = mArrScreenTimeoutValues.length - 1;
            summary = mArrScreenTimeoutEntries[mScreenTimeoutIndex];
        } else {
            summary = getString(R.string.screen_timeout_summary, mArrScreenTimeoutEntries[mScreenTimeoutIndex]);
        }

        mTvSelectedSleep.setText(summary);
    }

    /**
     * Writes the value at the given list position, storing -1 as Integer.MAX_VALUE, then reads it
     * back so the label matches what the system now holds.
     */
    private void writeScreenTimeout(int timeoutTableIndex) {
        ContentResolver cr = getContentResolver();
        int value = mArrScreenTimeoutValues[timeoutTableIndex];
        Settings.System.putInt(cr, Settings.System.SCREEN_OFF_TIMEOUT,
                value == -1 ? Integer.MAX_VALUE : value);

        updateScreenTimeout();  // timeout 설정 완료되었으므로 설정값 갱신

    }

    /**
     * Keeps mIsListOpened, the list's visibility and the arrow icon in step; the timeout row click
     * toggles from mIsListOpened.
     */
    private void enableTimeoutList(boolean isOpen) {
        if (isOpen) {
            mIsListOpened = true;
            mLvScreenSleep.setVisibility(View.VISIBLE);
            mIvExpandArrow.setImageResource(R.drawable.ic_collapse_32);
        } else {
            mIsListOpened = false;
            mLvScreenSleep.setVisibility(View.GONE);
            mIvExpandArrow.setImageResource(R.drawable.ic_expand_32);
        }
    }

    /**
     * Measures every row at a width of at most 500 dp with no height limit, then adds the rows,
     * the dividers between them and the vertical padding: 8 rows of 48 px with 1 px dividers and
     * no padding give 384 + 7 = 391 px.
     */
    private void setListViewHeightBasedOnItems(ListView listView) {
        ListAdapter listAdapter = listView.getAdapter();
        // With no adapter the list's height is left unchanged.
        if (listAdapter != null) {

            int numberOfItems = listAdapter.getCount();

            // Get total height of all items.
            int totalItemsHeight = 0;
            for (int itemPos = 0; itemPos < numberOfItems; itemPos++) {
                View item = listAdapter.getView(itemPos, null, listView);
                // Density turns 500 dp into pixels; a density of 2.0 gives 1000 px.
                float px = 500 * (listView.getResources().getDisplayMetrics().density);
                item.measure(View.MeasureSpec.makeMeasureSpec((int) px, View.MeasureSpec.AT_MOST), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                totalItemsHeight += item.getMeasuredHeight();
            }

            // Get total height of all item dividers.
            int totalDividersHeight =
                    listView.getDividerHeight() * (numberOfItems - 1);

            // Get padding
            int totalPadding =
                    listView.getPaddingTop() + listView.getPaddingBottom();

            // Set list height.
            ViewGroup.LayoutParams params = listView.getLayoutParams();
            params.height = totalItemsHeight + totalDividersHeight + totalPadding;
            listView.setLayoutParams(params);
            listView.requestLayout();
        }
    }

    /**
     * Posted so the scroll runs after the click handler has returned rather than inside it.
     */
    private void scrollToBottom(final ScrollView scrollView) {
        scrollView.post(new Runnable() {
            @Override
            public void run() {
                scrollView.fullScroll(View.FOCUS_DOWN);
            }
        });
    }

    /**
     * Maps value into 0..1 between min and max: 64 with min 0 and max 128 gives 0.5, and values
     * outside the range give 0 or 1.
     */
    private double getPercentage(double value, int min, int max) {
        double percentage = 0;

        if (value > max) {
            percentage = 1;
        } else if (value < min) {
            percentage = 0;
        } else {
            percentage = (value - min) / (max - min);
        }

        return percentage;
    }

    /**
     * Sorts a fling into one of four directions by its angle; onFling reports whether a direction
     * was found.
     */
    class SwipeGestureListener extends GestureDetector.SimpleOnGestureListener {
        private static final int UP_SWIPE = 1;
        private static final int LEFT_SWIPE = 2;
        private static final int DOWN_SWIPE = 3;
        private static final int RIGHT_SWIPE = 4;

        /**
         * 스와이프 동작 감지 및 방향 판별
         */
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            int slope = getSlope(e1.getX(), e1.getY(), e2.getX(), e2.getY());

            // 경사각 1~4 에 대해 동작
            return slope == UP_SWIPE || slope == LEFT_SWIPE || slope == DOWN_SWIPE || slope == RIGHT_SWIPE;
        }

        private int getSlope(float x1, float y1, float x2, float y2) {
            // The y difference is reversed because screen y grows downward, so an upward finger
            // move gives a positive angle: from (100, 300) to (100, 100) gives atan2(200, 0) = 90
            // degrees, which is an up swipe.
            Double angle = Math.toDegrees(Math.atan2(y1 - y2, x2 - x1));

            if (angle > 45 && angle <= 135)
                // UP_SWIPE
                return UP_SWIPE;
            // An angle of exactly 135 already matched the up test, so this test only adds angles
            // above 135 and below -135.
            if (angle >= 135 && angle <= 180 || angle < -135 && angle >= -180)
                // LEFT_SWIPE
                return LEFT_SWIPE;
            if (angle < -45 && angle >= -135)
                // DOWN_SWIPE
                return DOWN_SWIPE;
            if (angle > -45 && angle <= 45)
                // RIGHT_SWIPE
                return RIGHT_SWIPE;
            // Reached only on the exact boundary -45; onFling then returns false.
            return 0;
        }
    }
}
