/*
 * Shows a dimmed, title-less screen with eight screen timeout radio choices and pre-checks the one
 * at the index passed in EXTRA_SCREEN_TIMEOUT_VALUE. It returns the newly checked index through
 * EXTRA_SCREEN_TIMEOUT_RESULT. The isInit flag lets the first checked change, caused by that
 * pre-check, pass without a result, and the next change sets RESULT_OK and finishes.
 */
package ex.dev.apps.launcherlock.settings;

import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.appcompat.app.AppCompatActivity;

import ex.dev.apps.launcherlock.R;

public class ScreenTimeoutActivity extends AppCompatActivity {

    private RadioButton mRadio15s;
    private RadioButton mRadio30s;
    private RadioButton mRadio1m;
    private RadioButton mRadio2m;
    private RadioButton mRadio5m;
    private RadioButton mRadio10m;
    private RadioButton mRadio30m;
    private RadioButton mRadioNever;
    /**
     * False until the listener has seen the pre-check made in onCreate.
     */
    private boolean isInit = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // FLAG_DIM_BEHIND 뒤 화면 어둡게 처리
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        // These fresh parameters replace the window's attributes; a dimAmount of 0.75 darkens what
        // lies behind by that fraction.
        lp.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        lp.dimAmount = 0.75f;
        lp.softInputMode |= WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE;
        getWindow().setAttributes(lp);

        // The framework requires window features to be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_screen_timeout);

        RadioGroup radioGroup = findViewById(R.id.radiogroup_timeout);
        // Attached before any radio is checked, so the pre-check below reaches the listener and
        // sets isInit.
        radioGroup.setOnCheckedChangeListener(mOnCheckedChangeListener);

        mRadio15s = findViewById(R.id.radio_timeout_15sec);
        mRadio30s = findViewById(R.id.radio_timeout_30sec);
        mRadio1m = findViewById(R.id.radio_timeout_1min);
        mRadio2m = findViewById(R.id.radio_timeout_2min);
        mRadio5m = findViewById(R.id.radio_timeout_5min);
        mRadio10m = findViewById(R.id.radio_timeout_10min);
        mRadio30m = findViewById(R.id.radio_timeout_30min);
        mRadioNever = findViewById(R.id.radio_timeout_never);

        // A missing extra reads as 0 and checks 15 seconds; indices 0 to 6 pick the matching
        // radio, and anything else, including 7 or an out-of-range value, checks Never.
        int timeoutValue = getIntent().getIntExtra(DisplaySettingActivity.EXTRA_SCREEN_TIMEOUT_VALUE, 0);
        if (timeoutValue == 0) {
            mRadio15s.setChecked(true);

        } else if (timeoutValue == 1) {
            mRadio30s.setChecked(true);

        } else if (timeoutValue == 2) {
            mRadio1m.setChecked(true);

        } else if (timeoutValue == 3) {
            mRadio2m.setChecked(true);

        } else if (timeoutValue == 4) {
            mRadio5m.setChecked(true);

        } else if (timeoutValue == 5) {
            mRadio10m.setChecked(true);

        } else if (timeoutValue == 6) {
            mRadio30m.setChecked(true);

        } else {
            mRadioNever.setChecked(true);
        }
    }

    private RadioGroup.OnCheckedChangeListener mOnCheckedChangeListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            // 초기 선택 시에는 결과를 돌려주지 않음
            if (isInit) {
                int value;
                // Maps the checked radio back to the same 0..7 indices used for the incoming
                // extra; Never and any other id give 7.
                if (checkedId == R.id.radio_timeout_15sec) {
                    value = 0;
                } else if (checkedId == R.id.radio_timeout_30sec) {
                    value = 1;
                } else if (checkedId == R.id.radio_timeout_1min) {
                    value = 2;
                } else if (checkedId == R.id.radio_timeout_2min) {
                    value = 3;
                } else if (checkedId == R.id.radio_timeout_5min) {
                    value = 4;
                } else if (checkedId == R.id.radio_timeout_10min) {
                    value = 5;
                } else if (checkedId == R.id.radio_timeout_30min) {
                    value = 6;
                } else {
                    value = 7;
                }

                Intent result = new Intent();
                result.putExtra(DisplaySettingActivity.EXTRA_SCREEN_TIMEOUT_RESULT, value);
                // The first real change sends the chosen index back to the caller and closes the
                // screen.
                setResult(RESULT_OK, result);
                finish();

            } else {
                isInit = true;
            }
        }
    };


}
