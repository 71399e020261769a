package se.valtatix.android.otg.accountreset;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import se.valtatix.android.otg.R;
import se.valtatix.android.otg.shared.activity.ValtatixActivity;
import se.valtatix.android.otg.shared.utils.SubscriberErrorHandler;

/**
 * Resets a forgotten password in two steps: the user name asks the server to send a reset token,
 * then that token and the new password are sent to change the password.
 */
public class ResetPasswordActivity extends ValtatixActivity {

    /**
     * Receives the errors of both requests, passed on to SubscriberErrorHandler.
     */
    private static final Logger LOG = LoggerFactory.getLogger(ResetPasswordActivity.class);

    private EditText mUsername;
    private EditText mToken;
    private EditText mPassword;
    private View mResetForm;
    private TextView mStatusMessage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_password);

        mUsername = findViewById(R.id.reset_password_username);
        mToken = findViewById(R.id.reset_password_token);
        mPassword = findViewById(R.id.reset_password_new_password);
        mResetForm = findViewById(R.id.reset_password_form);
        mStatusMessage = findViewById(R.id.reset_password_status);

        findViewById(R.id.reset_password_send_token).setOnClickListener(v -> sendToken());
        findViewById(R.id.reset_password_reset).setOnClickListener(v -> resetPassword());
    }

    private void sendToken() {
        // Trimmed, so a user name of only spaces counts as empty and sends no request.
        String username = mUsername.getText().toString().trim();
        if (username.isEmpty()) {
            setStatusMessage(R.string.reset_password_fill_in);
            return;
        }
        // The request runs on the io scheduler and its result comes back on the main thread,
        // because the callback changes views.
        handleSubscription(getAPIClient().doSendPasswordResetToken(username)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(sent -> {
                    // The token reaches the user outside the app, so its field is shown only once
                    // the server has taken the request.
                    if (sent) {
                        mResetForm.setVisibility(View.VISIBLE);
                    }
                    setStatusMessage(sent ? R.string.reset_password_token_sent : R.string.reset_password_token_failed);
                }, throwable -> SubscriberErrorHandler.handleThrowable(this, LOG, throwable)));
    }

    private void resetPassword() {
        // Trimmed as the login screen trims, so the new password is the one that logs in.
        String token = mToken.getText().toString().trim();
        String password = mPassword.getText().toString().trim();
        // Both fields are required; nothing is sent while either is empty after trimming.
        if (token.isEmpty() || password.isEmpty()) {
            setStatusMessage(R.string.reset_password_fill_in);
            return;
        }
        // A false result and an error differ: false shows the failure message here, while an error
        // goes to SubscriberErrorHandler and leaves the status text as it was.
        handleSubscription(getAPIClient().doPasswordReset(token, password)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(reset -> setStatusMessage(reset ? R.string.reset_password_done : R.string.reset_password_failed),
                        throwable -> SubscriberErrorHandler.handleThrowable(this, LOG, throwable)));
    }

    /**
     * Each message replaces the previous one, and the status line is made visible in case it is
     * still hidden.
     */
    private void setStatusMessage(int resId) {
        mStatusMessage.setText(resId);
        mStatusMessage.setVisibility(View.VISIBLE);
    }
}
