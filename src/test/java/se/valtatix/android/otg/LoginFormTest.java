/*
 * Checks that a login with an empty user name and a login with a wrong password each show the
 * wrong-login message, and that neither adds an account. The test enters through the startup
 * activity, which leads to the login screen. After each click it waits for the login button to
 * become enabled again before reading the message.
 */
package se.valtatix.android.otg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;


import se.valtatix.android.otg.account.AuthenticationActivity;
import se.valtatix.android.otg.activity.MainStartupActivity;

public class LoginFormTest extends AppTestBase {

    @Test
    public void emptyUserNameAndWrongPasswordShowTheirMessageAndCreateNoAccount() throws Exception {
        MainStartupActivity start = Robolectric.buildActivity(MainStartupActivity.class).setup().get();
        AuthenticationActivity login = next(start, AuthenticationActivity.class);
        TextView status = login.findViewById(R.id.login_errormessage);

        // All fields are still empty here.
        login.findViewById(R.id.login_button).performClick();
        // The button is enabled again once the attempt has finished, which makes the message safe
        // to read.
        waitFor(() -> login.findViewById(R.id.login_button).isEnabled());
        assertEquals(login.getString(R.string.wrong_login_or_password), status.getText().toString());

        ((EditText) login.findViewById(R.id.login_username)).setText(USER);
        ((EditText) login.findViewById(R.id.login_password)).setText("wrong");
        login.findViewById(R.id.login_button).performClick();
        waitFor(() -> login.findViewById(R.id.login_button).isEnabled());
        assertEquals(login.getString(R.string.wrong_login_or_password), status.getText().toString());
        // The test expects accounts() to report none after both failed attempts.
        assertEquals(0, accounts());
    }
}
