/*
 * Tests the drawer's settings screen from MainActivity: the notification switch and whether it
 * stays off, the expiry row hidden for a user with no date, the about and contact screens, and the
 * change-password flow. settings() and changePassword() are shared steps. changePassword() also
 * checks that the form closes exactly when the change succeeds, so callers only compare the toast
 * it returns.
 */
package com.welrenex.baarapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v7.widget.SwitchCompat;
import android.view.View;

import com.welrenex.baarapp.fragments.AboutusFragment;
import com.welrenex.baarapp.fragments.ChangePasswordFragment;
import com.welrenex.baarapp.fragments.ContactUsFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** The settings screen of the drawer and the screens it opens. */
public class SettingsTest extends AppTestBase {

    static MainActivity settings(MainActivity main) {
        waitForStartData(); // the expiry date is fetched at start
        drawer(main, R.id.settings);
        return main;
    }

    static String changePassword(MainActivity main, String old, String fresh, String confirm) {
        main.findViewById(R.id.changePassword).performClick();
        ChangePasswordFragment screen = next(main);
        type(screen, R.id.et_old_password, old);
        type(screen, R.id.et_new_password, fresh);
        type(screen, R.id.et_confirm_password, confirm);
        // Earlier toasts are cleared just before the click, so the text awaited next is this
        // click's answer and not one left from a previous call.
        ShadowToast.reset();
        screen.findViewById(R.id.btn_change_password).performClick();
        String toast = waitForToast();
        // Success and finishing must agree: "Password changed" closes the form, and every error
        // toast leaves it open.
        assertEquals(toast.equals("Password changed"), screen.isFinishing());
        return toast;
    }

    @Test
    public void switchIsKeptExpiryRowHiddenWithoutDateAndAboutAndContactOpen() {
        MainActivity main = settings(newUser());
        assertEquals(View.GONE, main.findViewById(R.id.expiry_date_layout).getVisibility());
        SwitchCompat notifications = (SwitchCompat) main.findViewById(R.id.switchNotification);
        assertTrue(notifications.isChecked());
        notifications.performClick();
        drawer(main, R.id.discover);
        // The test leaves for Discover, comes back and looks the switch up again. This checks that
        // the unchecked state outlives the screen and does not live only in the clicked view.
        drawer(main, R.id.settings);
        assertFalse(((SwitchCompat) main.findViewById(R.id.switchNotification)).isChecked());

        main.findViewById(R.id.aboutUS).performClick();
        Activity about = next(main);
        assertEquals(AboutusFragment.class, about.getClass());
        assertEquals(about.getString(R.string.about_text), text(about, R.id.about_text));
        assertTrue(text(about, R.id.about_text).startsWith("Baara is a job board"));
        main.findViewById(R.id.contactUS).performClick();
        Activity contact = next(main);
        assertEquals(ContactUsFragment.class, contact.getClass());
        assertTrue(text(contact, R.id.contact_text).startsWith("A question, a suggestion"));
        assertEquals("contact@example.com", text(contact, R.id.contact_email));
    }

    @Test
    public void changePasswordChecksTheOldOneAndTheNextLoginNeedsTheNewOne() {
        String email = signUp("Fanta", "Diarra");
        MainActivity main = settings(logIn(email, "pass1234"));
        // The failing cases run first, while the password is still pass1234. Each error leaves the
        // form open, and the next call opens a new form from the settings row.
        assertEquals("The new password and its confirmation do not match", changePassword(main, "pass1234", "new5678", "new5679"));
        assertEquals("Please enter your old password", changePassword(main, "", "new5678", "new5678"));
        assertEquals("The old password is wrong", changePassword(main, "wrong99", "new5678", "new5678"));
        assertEquals("Password changed", changePassword(main, "pass1234", "new5678", "new5678"));
        logOut(main);

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.lg_userName, email);
        type(login, R.id.lg_password, "pass1234");
        ShadowToast.reset();
        login.findViewById(R.id.btn_login).performClick();
        // After the change the old password is refused at login, and the logIn that follows with
        // the new one reaches MainActivity.
        assertEquals("Invalid e-mail or password", waitForToast());
        assertEquals(MainActivity.class, logIn(email, "new5678").getClass());
    }
}
