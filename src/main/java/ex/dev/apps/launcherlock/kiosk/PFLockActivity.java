package ex.dev.apps.launcherlock.kiosk;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import device.internal.PasswordManager;

import ex.dev.apps.launcherlock.R;

/**
 * Password screen. It checks the typed password against the one PasswordManager keeps under the
 * key id of EXTRA_KEY_ID (the kiosk screen lock when none is given) and finishes with RESULT_OK on
 * a match. As the screen lock, Back does not leave it.
 */
public class PFLockActivity extends AppCompatActivity {
    public static final String EXTRA_KEY_ID = "key_id";

    private PasswordManager mPasswordManager;
    private String mKeyId;
    private EditText mEditPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pf_lock);

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            try {
                mPasswordManager = PasswordManager.class.getConstructor(Context.class)
                        .newInstance(getApplicationContext());
            } catch (Exception e) {
                e.printStackTrace();
                finish();
                return;
            }
        } else {
            mPasswordManager = PasswordManager.getInstance();
        }

        mKeyId = getIntent().getStringExtra(EXTRA_KEY_ID);
        if (mKeyId == null) {
            mKeyId = LockTaskModeActivity.KEYID_KIOSK_SCREEN_LOCK;
        }

        mEditPassword = findViewById(R.id.edit_lock_password);
        findViewById(R.id.btn_unlock).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String password = mEditPassword.getText().toString();
                if (password.isEmpty()) {
                    Toast.makeText(PFLockActivity.this, R.string.msg_password_empty, Toast.LENGTH_SHORT).show();
                } else if (mPasswordManager.checkPassword(password, mKeyId)) {
                    setResult(RESULT_OK);
                    finish();
                } else {
                    mEditPassword.setText("");
                    Toast.makeText(PFLockActivity.this, R.string.msg_password_wrong, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Only a password request of another screen can be backed out of, with RESULT_CANCELED.
        if (!LockTaskModeActivity.KEYID_KIOSK_SCREEN_LOCK.equals(mKeyId)) {
            super.onBackPressed();
        }
    }
}
