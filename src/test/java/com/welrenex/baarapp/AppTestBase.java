/*
 * Base class for the app's Robolectric tests. Before each test it starts the BackendServer in
 * answering mode, grants the phone and storage permissions, sets a device id and hands the app a
 * Firebase token. Volley delivers replies on the main looper, so every waiting helper runs that
 * looper through waitFor. next() builds the started activity from its recorded intent, which is
 * how tests move from screen to screen. signUp, logIn and newUser chain these steps into whole
 * account flows, and newEmail keeps addresses distinct with a counter and nanoTime.
 */
package com.welrenex.baarapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.TextView;

import com.welrenex.baarapp.backend.BackendServer;
import com.welrenex.baarapp.common.CV;
import com.welrenex.baarapp.gcm.MyInstanceIDListenerService;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

/** Runs the app as the device would: the backend stand-in up, the phone permissions granted, a device id. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    /**
     * Shared by all tests in the JVM and never reset, so each call to newEmail gets a new number.
     */
    private static int accounts;

    @Before
    public void startDevice() {
        BackendServer.start();
        // Set back to answering mode before every test, because scrollToEndWhileDown switches
        // modes.
        BackendServer.setMode(BackendServer.ANSWER);
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.GET_ACCOUNTS,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Gives the app the same device id in every test.
        shadowOf(app.getSystemService(TelephonyManager.class)).setDeviceId("test-device-1");
        // Firebase makes the token at install and tells the app's listener.
        Robolectric.buildService(MyInstanceIDListenerService.class).create().get().onTokenRefresh();
    }

    /** Runs the main looper, where Volley answers, until the condition holds (10 s at most). */
    static void waitFor(Callable<Boolean> condition) {
        // The 10 s limit is measured on the wall clock.
        long end = System.currentTimeMillis() + 10000;
        try {
            while (true) {
                // Runs every due main-looper task before each check, so Volley callbacks posted
                // there fire.
                shadowOf(Looper.getMainLooper()).idle();
                if (condition.call()) return;
                if (System.currentTimeMillis() > end) fail("timed out waiting");
                // The 20 ms gap between checks gives the network threads time to answer.
                Thread.sleep(20);
            }
        } catch (Exception e) {
            // Exceptions from the condition or from sleep become assertion failures. The
            // AssertionError thrown by fail is an Error, not an Exception, so it passes through
            // uncaught.
            throw new AssertionError(e);
        }
    }

    /** Waits until the activity starts another one, and starts it as the system would. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T next(final Activity from) {
        waitFor(new Callable<Boolean>() {
            // peek leaves the intent queued, so the get below still returns it.
            public Boolean call() { return shadowOf(from).peekNextStartedActivity() != null; }
        });
        Intent intent = shadowOf(from).getNextStartedActivity();
        try {
            Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
            // The activity is built with the started intent, so its extras reach onCreate.
            return Robolectric.buildActivity(cls, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    static String waitForToast() {
        waitFor(new Callable<Boolean>() {
            // This holds at once if any toast has been shown since the last reset, even one older
            // than the caller's action.
            public Boolean call() { return ShadowToast.getLatestToast() != null; }
        });
        return ShadowToast.getTextOfLatestToast();
    }

    /** Scrolls to the list's end while the server is down and waits for the error shown; then the server is
     *  back and the user scrolls up to the top. */
    static void scrollToEndWhileDown(final RecyclerView list) {
        BackendServer.setMode(BackendServer.DOWN);
        // Reset so the wait below sees only toasts raised while the server is down.
        ShadowToast.reset();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Scrolls to the end again on every check until the error toast appears.
                list.scrollToPosition(list.getAdapter().getItemCount() - 1);
                return ShadowToast.getLatestToast() != null;
            }
        });
        // With the server in DOWN mode, Volley reports a ServerError, and the toast shows its
        // toString.
        assertEquals("com.android.volley.ServerError", ShadowToast.getTextOfLatestToast());
        BackendServer.setMode(BackendServer.ANSWER);
        list.scrollToPosition(0);
        // Idles once so the scroll to the top settles before the caller continues.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** Picks a drawer menu item, as the user's tap does. */
    static void drawer(MainActivity main, int item) {
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
        // Idles so work posted by the item's handler runs before this returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Logs out from the drawer and returns the login screen it opens. */
    static LoginActivity logOut(MainActivity main) {
        drawer(main, R.id.logout);
        return next(main);
    }

    /** Waits until the main screen's start-up calls (city list, then expiry date and user type) are answered. */
    static void waitForStartData() {
        waitFor(new Callable<Boolean>() {
            // The stored expiry date is taken as the sign that the start-up calls have answered.
            public Boolean call() { return BaaraApplication.sharedpreferences.contains("user_expiry_date"); }
        });
    }

    static String text(Activity activity, int id) {
        View view = activity.findViewById(id);
        // Fails plainly when the id is not in the activity's layout, instead of with a cast error
        // later.
        assertNotNull(view);
        return ((TextView) view).getText().toString();
    }

    static void type(Activity activity, int id, String value) {
        ((TextView) activity.findViewById(id)).setText(value);
    }

    static String newEmail() {
        // For example, the third call gives "user3." followed by the current nanoTime and
        // "@baara.test".
        return "user" + (++accounts) + "." + System.nanoTime() + "@baara.test";
    }

    /** Signs up through the sign-up screen opened from the login screen; the account's e-mail is returned. */
    static String signUp(String first, String last) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.sign_up).performClick();
        final SignUpActivity signUp = next(login);
        String email = newEmail();
        type(signUp, R.id.register_UserName, first);
        type(signUp, R.id.register_surname, last);
        type(signUp, R.id.register_emailid, email);
        type(signUp, R.id.register_mobile_number, "70000000");
        // logIn callers rely on this fixed password, "pass1234".
        type(signUp, R.id.register_password, "pass1234");
        signUp.findViewById(R.id.register_button).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() { return signUp.isFinishing(); }
        });
        // Sign-up stores a session. Removing USER_ID lets the next login screen show the form, so
        // logIn goes through it.
        BaaraApplication.sharedpreferences.edit().remove(CV.USER_ID).commit();
        return email;
    }

    /** Logs in from the login screen and returns the main screen it opens. */
    static MainActivity logIn(String email, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.lg_userName, email);
        type(login, R.id.lg_password, password);
        login.findViewById(R.id.btn_login).performClick();
        return next(login);
    }

    /** A new account, signed up and logged in. */
    static MainActivity newUser() {
        // Uses the password signUp sets, so the log-in always succeeds against the new account.
        return logIn(signUp("Awa", "Traore"), "pass1234");
    }
}
