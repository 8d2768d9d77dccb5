/*
 * Robolectric tests of the launcher screen: a plain launch shows the two credential fields, the
 * login and sign-up controls and the guest text, and a user stored by newUser() is sent straight
 * on to MainActivity.
 */
package com.welrenex.baarapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;

public class LoginActivityTest extends AppTestBase {

    @Test
    public void launchShowsTheLoginForm() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertTrue(login.findViewById(R.id.lg_userName) instanceof EditText);
        assertTrue(login.findViewById(R.id.lg_password) instanceof EditText);
        assertEquals(View.VISIBLE, login.findViewById(R.id.btn_login).getVisibility());
        assertEquals(login.getString(R.string.login_as_guest), text(login, R.id.log_in_as_guest));
        assertEquals(View.VISIBLE, login.findViewById(R.id.sign_up).getVisibility());
    }

    @Test
    public void aStoredUserGoesStraightToTheMainScreen() {
        newUser();
        // Only create() runs here, not setup(), yet isFinishing is already true, so the redirect
        // is decided in onCreate before the activity would resume.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).create().get();
        assertTrue(login.isFinishing());
        assertTrue(next(login) instanceof MainActivity);
    }
}
