package se.valtatix.android.otg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import se.valtatix.android.otg.account.AuthenticationActivity;
import se.valtatix.android.otg.accountreset.ResetPasswordActivity;
import se.valtatix.android.otg.activity.MainStartupActivity;

public class ResetPasswordTest extends AppTestBase {

    @Test
    public void resetPasswordSendsTheTokenAndTheNewPasswordLogsIn() throws Exception {
        AuthenticationActivity login = next(Robolectric.buildActivity(MainStartupActivity.class).setup().get(),
                AuthenticationActivity.class);
        login.findViewById(R.id.login_forgotten_password).performClick();
        ResetPasswordActivity reset = next(login, ResetPasswordActivity.class);
        TextView status = reset.findViewById(R.id.reset_password_status);
        ((EditText) reset.findViewById(R.id.reset_password_username)).setText(USER);
        // the server mails the code; its stand-in prints it
        ByteArrayOutputStream mail = new ByteArrayOutputStream();
        // Saved first so that the finally block can put it back even if the wait fails; otherwise
        // everything printed later in the test run would go into the buffer.
        PrintStream out = System.out;
        // Autoflush is on, so each printed line is already in the buffer when the pattern reads it
        // after the wait.
        System.setOut(new PrintStream(mail, true));
        try {
            reset.findViewById(R.id.reset_password_send_token).performClick();
            // The send finishes in the background, and the form only turns visible once it is
            // done, so the capture has to stay in place until this wait ends.
            waitFor(() -> reset.findViewById(R.id.reset_password_form).getVisibility() == View.VISIBLE);
        } finally {
            System.setOut(out);
        }
        assertEquals(reset.getString(R.string.reset_password_token_sent), status.getText().toString());
        // Group 1 takes the code up to the first whitespace; for example "token for " + USER + ":
        // ab12" followed by a line break gives "ab12".
        Matcher token = Pattern.compile("token for " + USER + ": (\\S+)").matcher(mail.toString());
        assertTrue(token.find());
        ((EditText) reset.findViewById(R.id.reset_password_token)).setText(token.group(1));
        ((EditText) reset.findViewById(R.id.reset_password_new_password)).setText("Autumn-2025");
        reset.findViewById(R.id.reset_password_reset).performClick();
        // The reset also runs in the background, and the done text in the status view marks its
        // end.
        waitFor(() -> status.getText().toString().equals(reset.getString(R.string.reset_password_done)));

        ((EditText) login.findViewById(R.id.login_username)).setText(USER);
        ((EditText) login.findViewById(R.id.login_password)).setText("Autumn-2025");
        login.findViewById(R.id.login_button).performClick();
        // The login screen finishes only after a login succeeds, so this wait fails if the new
        // password was not accepted.
        waitFor(login::isFinishing);
        assertEquals(1, accounts());
    }
}
