/*
 * Drives the login screen under Robolectric through the account flows: e-mail log-in, form checks,
 * the phone-state permission prompt, guest use, password reset, sign-up, Facebook and Google
 * log-in, and log-out. Each test builds screens with the AppTestBase helpers and plays the outside
 * parts itself: results for started activities, permission answers and dialog taps. It then runs
 * the main looper until the expected toast, started screen or stored preference appears.
 * Assertions read the shared preferences, the app's "log_tag" log, and Robolectric's records of
 * toasts, dialogs and started intents.
 */
package com.welrenex.baarapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.google.firebase.iid.FirebaseInstanceId;
import com.welrenex.baarapp.common.CV;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

/** Log-in, guest, sign-up, password reset, social log-in and log-out, run from the login screen against the backend stand-in. */
public class AccountJobsTest extends AppTestBase {

    /**
     * This is the same static preferences object the app writes the session to, so tests read what
     * the app stored.
     */
    private static SharedPreferences prefs() {
        return BaaraApplication.sharedpreferences;
    }

    /**
     * setup takes the activity through create, start and resume, so its onCreate work has already
     * run when this returns, including any permission request.
     */
    private static LoginActivity launch() {
        return Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    /** Waits until a toast with this text has been shown. */
    private static void waitForToastText(final String text) {
        waitFor(new Callable<Boolean>() {
            // showedToast matches any toast shown since the last reset, not only the latest one.
            public Boolean call() { return ShadowToast.showedToast(text); }
        });
    }

    /** The host's part: answers the activity the app started for a result. */
    private static void hostAnswers(Activity activity, int resultCode, Intent data) {
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        // The same start also sits on the plain started list. Removing it keeps a later next() or
        // openedAScreen from taking it for a new screen.
        shadowOf(activity).getNextStartedActivity();
        // Delivers the answer to the activity's onActivityResult, with the request code of the
        // matched intent.
        shadowOf(activity).receiveResult(request.intent, resultCode, data);
    }

    /** The user answers the system's permission prompt (after a denial, Android shows the rationale next time). */
    private static void userAnswersPermission(Activity activity, boolean grant) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        openedAScreen(activity); // takes the prompt off the started list
        // One result per requested permission: all granted or all denied.
        int[] results = new int[request.requestedPermissions.length];
        for (int i = 0; i < results.length; i++) {
            results[i] = grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
            shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(request.requestedPermissions[i], !grant);
        }
        // A grant is recorded on the application so later permission checks pass. A denial leaves
        // the permission state unchanged.
        if (grant) shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
        Intent answer = new Intent().putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, request.requestedPermissions)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results);
        // Uses the framework's internal result path for permission answers, so
        // onRequestPermissionsResult gets the names, the results and the original request code.
        shadowOf(activity).internalCallDispatchActivityResult("@android:requestPermissions:", request.requestCode, Activity.RESULT_OK, answer);
    }

    /** Whether the activity started one of the app's screens (other started intents are taken off). */
    private static boolean openedAScreen(Activity activity) {
        Intent intent;
        while ((intent = shadowOf(activity).getNextStartedActivity()) != null) {
            // Returns at the first intent for this package and leaves any later ones queued.
            // Implicit intents and intents for other packages are consumed on the way.
            if (intent.getComponent() != null && intent.getComponent().getPackageName().equals(activity.getPackageName())) return true;
        }
        return false;
    }

    private static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    private static String dialogMessage() {
        // Reads the standard message view, so it works only for dialogs that show a message text.
        return ((TextView) dialog().findViewById(android.R.id.message)).getText().toString();
    }

    private static void pressOk() {
        ((android.support.v7.app.AlertDialog) dialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        // The condition holds at once, so this idles the main looper once and lets the click's
        // effects run, such as a new dialog or a queued request.
        waitFor(new Callable<Boolean>() { public Boolean call() { return true; } });
    }

    /**
     * Builds the result intent passed to hostAnswers. displayName repeats the first name.
     */
    private static Intent account(String id, String first, String last, String email) {
        return new Intent().putExtra("id", id).putExtra("first_name", first).putExtra("last_name", last)
                .putExtra("email", email).putExtra("displayName", first);
    }

    private static void sleep(long ms) {
        // Keeps idling the main looper until the time passes. A plain Thread.sleep would leave
        // posted callbacks unrun.
        final long end = System.currentTimeMillis() + ms;
        waitFor(new Callable<Boolean>() { public Boolean call() { return System.currentTimeMillis() > end; } });
    }

    @Test
    public void emailLoginStoresTheUserAndOpensMain() {
        // signUp removes USER_ID afterwards, so the log-in below starts without a stored session.
        String email = signUp("Awa", "Traore");
        MainActivity main = logIn(email, "pass1234");
        assertTrue(ShadowToast.showedToast("Login successful"));
        assertFalse(prefs().getString(CV.USER_ID, "").isEmpty());
        assertEquals("free", prefs().getString(CV.USER_TYPE, ""));
        assertEquals("Awa", prefs().getString(CV.USER_FIRST_NAME, ""));
        assertEquals("Traore", prefs().getString(CV.USER_LAST_NAME, ""));
        assertEquals(email, prefs().getString(CV.USER_EMAIL, ""));
        // The "x" default proves the key is stored with an empty value rather than missing.
        assertEquals("", prefs().getString(CV.USER_PROFILE_PIC, "x"));
        // the device token went to the server, which took it (only the app's log shows this)
        String sent = "", reply = "";
        // Later entries overwrite earlier ones, so sent and reply hold the last token update and
        // its answer.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("log_tag")) {
            if (item.msg.startsWith("update GCM ID")) sent = item.msg;
            if (item.msg.startsWith(CV.METHODNAME_UPDATE_GCM)) reply = item.msg;
        }
        // This is the token that onTokenRefresh handed the app in startDevice.
        assertTrue(sent.contains(FirebaseInstanceId.getInstance().getToken()));
        assertTrue(reply.contains("Device token updated"));
        NavigationView nav = (NavigationView) main.findViewById(R.id.nav_view);
        assertEquals("Awa Traore", ((TextView) nav.getHeaderView(0).findViewById(R.id.username)).getText().toString());
        assertEquals(email, ((TextView) nav.getHeaderView(0).findViewById(R.id.useremail)).getText().toString());
    }

    @Test
    public void emptyFieldsAndAWrongPasswordStayOnTheForm() {
        String email = signUp("Ali", "Sow");
        LoginActivity login = launch();
        login.findViewById(R.id.btn_login).performClick();
        assertTrue(ShadowToast.showedToast(login.getString(R.string.validate_username)));
        type(login, R.id.lg_userName, email);
        login.findViewById(R.id.btn_login).performClick();
        assertTrue(ShadowToast.showedToast(login.getString(R.string.validate_password)));
        sleep(300);
        // The pause lets late toasts arrive before the exact count is taken, so an extra toast
        // from the launch or the two clicks fails the test.
        assertEquals(4, ShadowToast.shownToastCount());
        type(login, R.id.lg_password, "wrong-one");
        login.findViewById(R.id.btn_login).performClick();
        waitForToastText("Invalid e-mail or password");
        // A wrong password must start no app screen, keep the form open and store no user id.
        assertFalse(openedAScreen(login));
        assertFalse(login.isFinishing());
        assertEquals("", prefs().getString(CV.USER_ID, ""));
    }

    @Test
    public void phonePermissionDeniedAtLaunchThenGrantedAtLogin() {
        String email = signUp("Ina", "Cisse");
        // The permission is denied before launch, so the request made during launch is the one
        // answered below.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_PHONE_STATE);
        LoginActivity login = launch();
        userAnswersPermission(login, false);
        assertEquals("You denied the permission", ShadowToast.getTextOfLatestToast());
        assertFalse(openedAScreen(login));
        type(login, R.id.lg_userName, email);
        type(login, R.id.lg_password, "pass1234");
        login.findViewById(R.id.btn_login).performClick();
        // Without the permission, log-in shows this explanation dialog instead of sending the
        // request.
        assertEquals("You need to grant access to Phone State", dialogMessage());
        pressOk();
        // Pressing OK asks for the permission again, and granting it lets the pending log-in go on
        // to the main screen.
        userAnswersPermission(login, true);
        assertTrue(next(login) instanceof MainActivity);
        assertEquals(email, prefs().getString(CV.USER_EMAIL, ""));
    }

    @Test
    public void guestTappingAJobIsSentToSignUp() {
        LoginActivity login = launch();
        login.findViewById(R.id.log_in_as_guest).performClick();
        assertTrue(login.isFinishing());
        MainActivity main = next(login);
        assertEquals("guest", prefs().getString(CV.USER_TYPE, ""));
        drawer(main, R.id.discover);
        final MainActivity screen = main;
        // Waits until the discover list has rows from the server before tapping one.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                RecyclerView list = (RecyclerView) screen.findViewById(R.id.discover_recyclerview);
                return list != null && list.getChildCount() > 0;
            }
        });
        RecyclerView list = (RecyclerView) main.findViewById(R.id.discover_recyclerview);
        sleep(300);
        // Checked again after the pause, so a late start-up reply must not replace the guest type.
        assertEquals("guest", prefs().getString(CV.USER_TYPE, ""));
        list.getChildAt(0).performClick();
        assertEquals(main.getString(R.string.login), ShadowToast.getTextOfLatestToast());
        assertTrue(next(main) instanceof SignUpActivity);
    }

    @Test
    public void forgotPasswordPopupsAndServerAnswers() {
        LoginActivity login = launch();
        login.findViewById(R.id.tv_forgot_password).performClick();
        // Each case pairs what is typed with the error message the app must show.
        String[][] cases = {{"", login.getString(R.string.error_email)}, {"not-an-address", login.getString(R.string.error_invalid_email)}};
        for (String[] c : cases) {
            ((EditText) dialog().findViewById(R.id.et_generic_email)).setText(c[0]);
            // The first OK checks the address and opens an error dialog. The second OK closes it,
            // and the reset dialog must still be up with the text kept.
            pressOk();
            assertEquals(c[1], dialogMessage());
            pressOk();
            assertTrue(dialog().isShowing());
            assertEquals(c[0], ((EditText) dialog().findViewById(R.id.et_generic_email)).getText().toString());
        }
        ((EditText) dialog().findViewById(R.id.et_generic_email)).setText("demo@baara.test");
        pressOk();
        waitForToastText("Instructions to reset your password have been sent to demo@baara.test");
        login.findViewById(R.id.tv_forgot_password).performClick();
        ((EditText) dialog().findViewById(R.id.et_generic_email)).setText("nobody@baara.test");
        pressOk();
        waitForToastText("No account is registered with nobody@baara.test");
    }

    @Test
    public void signUpChecksTakenEmailAndSuccess() {
        LoginActivity login = launch();
        type(login, R.id.lg_userName, "typed@baara.test");
        login.findViewById(R.id.sign_up).performClick();
        // Opening sign-up clears the user name typed on the login form.
        assertEquals("", text(login, R.id.lg_userName));
        final SignUpActivity signUp = next(login);
        String email = newEmail();
        // Each row gives the field to fill next, its value, and the toast expected while that
        // field is still empty or invalid. The loop clicks before typing. For example, the fourth
        // click finds "sara.at.baara" in the e-mail field and must show invalid_email_address
        // before the valid address is typed.
        Object[][] steps = {{R.id.register_UserName, "Sara", R.string.empty_user_name},
                {R.id.register_surname, "Kone", R.string.empty_surname},
                {R.id.register_emailid, "sara.at.baara", R.string.empty_emailid},
                {R.id.register_emailid, email, R.string.invalid_email_address},
                {R.id.register_mobile_number, "70000001", R.string.empty_mobile},
                {R.id.register_password, "pass5678", R.string.empty_password}};
        for (Object[] step : steps) {
            signUp.findViewById(R.id.register_button).performClick();
            assertTrue(ShadowToast.showedToast(signUp.getString((Integer) step[2])));
            assertTrue(ShadowToast.showedToast(signUp.getString(R.string.invalid_fields)));
            // Reset so the next pass's showedToast sees only that click's toasts.
            ShadowToast.reset();
            type(signUp, (Integer) step[0], (String) step[1]);
        }
        type(signUp, R.id.register_emailid, "demo@baara.test");
        signUp.findViewById(R.id.register_button).performClick();
        waitForToastText("This e-mail address is already registered");
        assertFalse(signUp.isFinishing());
        type(signUp, R.id.register_emailid, email);
        signUp.findViewById(R.id.register_button).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() { return signUp.isFinishing(); }
        });
        assertFalse(prefs().getString(CV.USER_ID, "").isEmpty());
        assertFalse(login.isFinishing());
        // Sign-up stored a session. Removing USER_ID makes the log-in below go through the form on
        // the login screen still underneath.
        prefs().edit().remove(CV.USER_ID).commit();
        type(login, R.id.lg_userName, email);
        type(login, R.id.lg_password, "pass5678");
        login.findViewById(R.id.btn_login).performClick();
        assertTrue(next(login) instanceof MainActivity);
        assertEquals("Sara", prefs().getString(CV.USER_FIRST_NAME, ""));
    }

    @Test
    public void facebookRegistersThenLogsInAndCancelKeepsTheForm() {
        // nanoTime makes the social id new on every run, so the first pass always registers.
        String fbId = "fb" + System.nanoTime(), email = newEmail();
        LoginActivity login = launch();
        type(login, R.id.lg_userName, "kept@baara.test");
        login.findViewById(R.id.btn_fb).performClick();
        // A cancelled sign-in must keep the typed text, start nothing and leave the form open.
        hostAnswers(login, Activity.RESULT_CANCELED, null);
        sleep(300);
        assertEquals("kept@baara.test", text(login, R.id.lg_userName));
        assertFalse(openedAScreen(login));
        assertFalse(login.isFinishing());
        String userId = null;
        // Pass 0 registers the account and pass 1 logs the same id in. The user id must match, and
        // only the second pass shows "Login successful".
        for (int time = 0; time < 2; time++) {
            login.findViewById(R.id.btn_fb).performClick();
            hostAnswers(login, Activity.RESULT_OK, account(fbId, "Oumar", "Ba", email));
            assertTrue(next(login) instanceof MainActivity);
            assertEquals("Oumar", prefs().getString(CV.USER_FIRST_NAME, ""));
            assertEquals(email, prefs().getString(CV.USER_EMAIL, ""));
            if (time == 0) userId = prefs().getString(CV.USER_ID, "");
            else assertEquals(userId, prefs().getString(CV.USER_ID, ""));
            assertEquals(time == 1, ShadowToast.showedToast("Login successful"));
            // Clearing USER_ID and relaunching sends the second pass through a fresh login screen.
            prefs().edit().remove(CV.USER_ID).commit();
            login = launch();
        }
    }

    @Test
    public void googleSignInFetchesThePhotoAndLogsIn() {
        String gId = "g" + System.nanoTime(), email = newEmail();
        LoginActivity login = launch();
        login.findViewById(R.id.btn_g_plus).performClick();
        hostAnswers(login, Activity.RESULT_CANCELED, null);
        // After a cancel, sign-in stays available and sign-out stays hidden.
        assertEquals(View.VISIBLE, login.findViewById(R.id.btn_sign_in).getVisibility());
        assertEquals(View.GONE, login.findViewById(R.id.btn_sign_out).getVisibility());
        login.findViewById(R.id.btn_g_plus).performClick();
        hostAnswers(login, Activity.RESULT_OK, account(gId, "Mariam", "", email));
        assertTrue(next(login) instanceof MainActivity);
        assertEquals(View.VISIBLE, login.findViewById(R.id.btn_sign_out).getVisibility());
        // The photo URL is built from CV.SERVER and the Google id, with a size parameter of 350.
        assertEquals(CV.SERVER + "files/google_" + gId + ".png?sz=350", prefs().getString(CV.USER_PROFILE_PIC, ""));
        assertEquals("Mariam", prefs().getString(CV.USER_FIRST_NAME, ""));
        assertEquals(email, prefs().getString(CV.USER_EMAIL, ""));
    }

    @Test
    public void logoutKeepsLanguageAndTokenAndShowsTheLoginForm() {
        LoginActivity login = launch();
        login.findViewById(R.id.btn_fb).performClick();
        hostAnswers(login, Activity.RESULT_OK, account("fb" + System.nanoTime(), "Issa", "Diallo", newEmail()));
        MainActivity main = next(login);
        // Waits for the start-up calls to finish, so their replies cannot write preferences after
        // log-out.
        waitForStartData();
        drawer(main, R.id.logout);
        assertTrue(main.isFinishing());
        assertFalse(((LoginActivity) next(main)).isFinishing());
        // Log-out must leave exactly these three keys; every other session value is removed.
        assertEquals(new java.util.HashSet<String>(java.util.Arrays.asList(CV.DEVICE_LANGUAGE, CV.GCM_REGISTRATION_ID, "sp_islogin")),
                prefs().getAll().keySet());
        assertEquals("en", prefs().getString(CV.DEVICE_LANGUAGE, ""));
        assertEquals(FirebaseInstanceId.getInstance().getToken(), prefs().getString(CV.GCM_REGISTRATION_ID, ""));
        // The Facebook session has ended as well.
        assertNull(AccessToken.getCurrentAccessToken());
        // A new launch must show the form, not go straight to the main screen.
        assertTrue(launch().findViewById(R.id.lg_userName) instanceof EditText);
    }
}
