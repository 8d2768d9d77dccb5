/*
 * Drives the main screen, the search form, the search results and the discover list under
 * Robolectric, asserting what a user would see. The static helpers build on each other: search
 * fills the form, clicks a button and hands the started intent to opened, which reduces it to a
 * "city id|title|type" string; list waits for a RecyclerView's adapter, and row and
 * scrollToEndAndWaitFor then read rows or trigger paging on it. Several tests need the start data
 * fetched first, because the city names typed into the form are matched against the local city
 * list. BackendServer.setMode changes how later requests are answered.
 */
package com.welrenex.baarapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.welrenex.baarapp.backend.BackendServer;
import com.welrenex.baarapp.bean.CityBean;
import com.welrenex.baarapp.common.CV;
import com.welrenex.baarapp.database.DataBaseHelper;
import com.welrenex.baarapp.fragments.DiscoverFragment;
import com.welrenex.baarapp.fragments.ForumFragment;
import com.welrenex.baarapp.fragments.JobListFragment;
import com.welrenex.baarapp.fragments.SettingFragment;
import com.welrenex.baarapp.fragments.TrackJobsFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;
import java.util.Locale;
import java.util.Scanner;
import java.util.concurrent.Callable;

/** The main screen, the search form, search results and discover. */
public class BrowseJobsTest extends AppTestBase {

    /** The test's own call to the web service (what a user did elsewhere). */
    static String post(String method, String... keysAndValues) throws Exception {
        // Builds a form-encoded body from alternating key and value arguments, such as ("a", "x
        // y") giving "a=x+y&". Only values are URL-encoded and a trailing '&' is kept. An odd
        // number of arguments throws ArrayIndexOutOfBoundsException at the last key.
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            body.append(keysAndValues[i]).append('=').append(URLEncoder.encode(keysAndValues[i + 1], "UTF-8")).append('&');
        }
        // Enabling output and writing the body makes the HTTP request a POST to CV.WEBSERVICE_URL
        // with the method name appended.
        URLConnection c = new URL(CV.WEBSERVICE_URL + method).openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(body.toString().getBytes("UTF-8"));
        // The \A delimiter matches only at the start of the input, so next() returns the whole
        // response as a single token; an empty response throws NoSuchElementException.
        return new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next();
    }

    /**
     * The view must already exist, because the condition calls getAdapter on the result of
     * findViewById without a null check; once an adapter is set, the view is looked up again and
     * returned.
     */
    static RecyclerView list(final android.app.Activity activity, final int id) {
        waitFor(new Callable<Boolean>() {
            public Boolean call() { return ((RecyclerView) activity.findViewById(id)).getAdapter() != null; }
        });
        return (RecyclerView) activity.findViewById(id);
    }

    /** Scrolls to the last row as a user's fling does, and waits until the list holds `rows` rows. */
    static void scrollToEndAndWaitFor(final RecyclerView list, final int rows) {
        // Scrolling to the current last index is what asks the screen for its next page. The wait
        // needs an exact count, so a list that stops short of `rows` or goes past it never
        // satisfies it.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        waitFor(new Callable<Boolean>() {
            public Boolean call() { return list.getAdapter().getItemCount() == rows; }
        });
    }

    /**
     * Idling the main looper after the scroll lets the row be laid out and bound; without it,
     * findViewHolderForAdapterPosition can return null for a position that was off screen.
     */
    static String row(RecyclerView list, int position, int id) {
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(id)).getText().toString();
    }

    /** Fills the search form, taps a button: the results it opened as "city id|title|type", or null. */
    static String search(MainActivity main, int button, String title, String city) {
        // Clearing earlier toasts means the caller reads only the toast caused by this search.
        ShadowToast.reset();
        type(main, R.id.search_by_name, title);
        type(main, R.id.search_by_location, city);
        main.findViewById(button).performClick();
        // Returns null when the click started no activity, which is how a rejected search appears.
        return opened(main);
    }

    static String opened(MainActivity main) {
        // getNextStartedActivity removes the intent from Robolectric's queue, so a second call
        // after the same click gets null.
        Intent i = shadowOf(main).getNextStartedActivity();
        if (i == null) return null;
        assertEquals(SearchJobListActivity.class.getName(), i.getComponent().getClassName());
        // A missing extra would be concatenated as "null", so a result such as "||2" shows that
        // city_id and job_title were sent as empty strings.
        return i.getStringExtra("city_id") + "|" + i.getStringExtra("job_title") + "|" + i.getStringExtra("job_type");
    }

    @Test
    public void mainScreenShowsTheUserStoresStartDataAndSwitchesScreens() {
        // The local city row is written before login so that the assertion below can show the
        // server's list replaced it.
        new DataBaseHelper(RuntimeEnvironment.getApplication()).addCityData("99", "Atlantis", "Atlantide");
        String email = signUp("Awa", "Traore");
        MainActivity main = logIn(email, "pass1234");
        waitForStartData();
        assertEquals("Awa Traore", text(main, R.id.username));
        assertEquals(email, text(main, R.id.useremail));
        ImageView photo = (ImageView) main.findViewById(R.id.iv_profile_detail);
        // getCreatedFromResId shows the view still holds the default icon resource, because this
        // user signed up without a photo.
        assertEquals(R.drawable.profile_icon, shadowOf(photo.getDrawable()).getCreatedFromResId());
        assertEquals("free", BaaraApplication.sharedpreferences.getString(CV.USER_TYPE, null));
        // The default passed is null, so the assertion also fails if the expiry key is absent: a
        // free user stores an empty string.
        assertEquals("", BaaraApplication.sharedpreferences.getString("user_expiry_date", null));
        // the old city list is replaced by the server's
        String cities = "";
        for (CityBean city : new DataBaseHelper(main).getCityList("en")) cities += city.getCityName() + ",";
        // Cities come back in the server's order, each followed by a comma, and the Atlantis row
        // written earlier must be gone.
        assertEquals("Bamako,Sikasso,Segou,Mopti,Kayes,Timbuktu,Gao,Koutiala,", cities);

        assertEquals(main.getString(R.string.job_search), main.getSupportActionBar().getTitle());
        // The three arrays run in parallel: drawer item i must put screens[i] in content_frame and
        // titles[i] in the action bar. Job search comes last, so the loop ends on the starting
        // screen.
        int[] items = {R.id.discover, R.id.trackjobs, R.id.settings, R.id.forum, R.id.jobsearch};
        int[] titles = {R.string.discover, R.string.track_jobs, R.string.settings, R.string.forum, R.string.job_search};
        Class<?>[] screens = {DiscoverFragment.class, TrackJobsFragment.class, SettingFragment.class, ForumFragment.class, JobListFragment.class};
        for (int i = 0; i < items.length; i++) {
            drawer(main, items[i]);
            assertEquals(screens[i], main.getSupportFragmentManager().findFragmentById(R.id.content_frame).getClass());
            assertEquals(main.getString(titles[i]), main.getSupportActionBar().getTitle());
        }

        main.findViewById(R.id.editprofile).performClick();
        assertEquals(UserProfileEditActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // Back opens an exit confirmation. The negative button must only dismiss it and the
        // positive button must finish the activity. The looper is idled after each click so the
        // dismissal or finish is processed before the assertion.
        main.onBackPressed();
        AlertDialog ask = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(main.getString(R.string.app_exit), ((TextView) ask.findViewById(R.id.alertTitle)).getText().toString());
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(ask.isShowing());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.isFinishing());
    }

    @Test
    public void paidUserWithPhotoIsShownAndStoredAtTheNextLaunch() throws Exception {
        String email = newEmail();
        // Registering with a social image URL gives the account a photo for the app to load later.
        post(CV.METHODNAME_REGISTER, CV.REGISTRATION_USERNAME, "Ali", CV.REGISTRATION_SURNAME, "Sangare", CV.REGISTRATION_EMAIL, email,
                CV.REGISTRATION_PASSWORD, "pass1234", CV.SOCIAL_IMAGE, CV.SERVER + "files/google_photo.png");
        logIn(email, "pass1234");
        waitForStartData();
        // the user pays the monthly plan (30 days) with PayPal elsewhere: the approved payment reaches the server
        post(CV.METHODNAME_USER_PAYMENT, CV.USER_PAYMENT_USER_ID, BaaraApplication.sharedpreferences.getString(CV.USER_ID, ""),
                CV.USER_PAYMENT_SUBSCRIPTION_ID, "1", CV.USER_PAYMENT_PAYMENT_TYPE, "paypal", CV.USER_PAYMENT_SUBSCRIPTION_PAYMENT_TOKEN, "PAY-1");

        // Building LoginActivity again stands for a relaunch with the stored session; next returns
        // the MainActivity it starts.
        MainActivity main = next(Robolectric.buildActivity(LoginActivity.class).create().get()); // finishes in onCreate
        waitFor(new Callable<Boolean>() {
            public Boolean call() { return "paid".equals(BaaraApplication.sharedpreferences.getString(CV.USER_TYPE, "")); }
        });
        // The expected expiry is the current date plus the plan's 30 days, formatted with
        // CV.dateFormate1 in Locale.US, the same way the stored value is compared.
        Calendar until = Calendar.getInstance();
        until.add(Calendar.DAY_OF_MONTH, 30);
        assertEquals(new SimpleDateFormat(CV.dateFormate1, Locale.US).format(until.getTime()),
                BaaraApplication.sharedpreferences.getString("user_expiry_date", ""));
        final ImageView photo = (ImageView) main.findViewById(R.id.iv_profile_detail);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Each poll moves the main looper on by 100 ms so Picasso's batched delivery can
                // run; the drawable is checked by its simple class name.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // Picasso delivers in batches
                return photo.getDrawable().getClass().getSimpleName().equals("PicassoDrawable");
            }
        });
        assertNotEquals(R.drawable.profile_icon, shadowOf(photo.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void searchFormOpensTheResultsOfATitle() {
        MainActivity main = newUser();
        type(main, R.id.search_by_name, "Accountant");
        main.findViewById(R.id.job_search_btn).performClick();
        SearchJobListActivity results = next(main);
        RecyclerView list = list(results, R.id.searchJobListRecyclerView);
        // Three job titles contain "Accountant", and row 2 is read after scrolling to it.
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals("Warehouse Accountant", row(list, 2, R.id.tv_job_title));
    }

    @Test
    public void searchFormRules() {
        MainActivity main = newUser();
        waitForStartData();
        drawer(main, R.id.jobsearch); // the city list is in the local database now
        // Worked cases: Bamako maps to city id 1, the job search button sends type 1, and an empty
        // title is passed as an empty extra ("2||1").
        assertEquals("1|Accountant|1", search(main, R.id.job_search_btn, "Accountant", "Bamako"));
        assertEquals("2||1", search(main, R.id.job_search_btn, "", "Sikasso"));
        // An unknown city is rejected with a toast and no activity. The message differs when the
        // title is empty, and a third message appears when both fields are empty.
        assertNull(search(main, R.id.job_search_btn, "Accountant", "Paris"));
        assertEquals("You have entered wrong City name", ShadowToast.getTextOfLatestToast());
        assertNull(search(main, R.id.job_search_btn, "", "Paris"));
        assertEquals(main.getString(R.string.search_empty_alert), ShadowToast.getTextOfLatestToast());
        assertNull(search(main, R.id.job_search_btn, "", ""));
        assertEquals(main.getString(R.string.search_blank_alert), ShadowToast.getTextOfLatestToast());
        // nternship_button opens with both fields empty and sends type 2, which job_search_btn
        // refuses; apple_d_fires_btn sends type 3, and Kayes maps to 5.
        assertEquals("||2", search(main, R.id.nternship_button, "", ""));
        assertEquals("5|Road|3", search(main, R.id.apple_d_fires_btn, "Road", "Kayes"));
        assertNull(search(main, R.id.nternship_button, "", "Paris"));
        assertEquals(main.getString(R.string.no_city_record_found, "Paris"), ShadowToast.getTextOfLatestToast());

        // a city picked from the suggestions
        final AutoCompleteTextView city = (AutoCompleteTextView) main.findViewById(R.id.search_by_location);
        type(main, R.id.search_by_name, "");
        // Giving the window focus and then the field lets the AutoCompleteTextView filter; the
        // wait is for exactly one match to "Seg".
        main.getWindow().getDecorView().getViewRootImpl().windowFocusChanged(true);
        city.requestFocus();
        city.setText("Seg");
        waitFor(new Callable<Boolean>() {
            public Boolean call() { return city.getAdapter().getCount() == 1; }
        });
        if (!city.isPopupShowing()) city.showDropDown(); // the host gives the window no input focus
        shadowOf(Looper.getMainLooper()).idle();
        ListView suggestions = shadowOf(RuntimeEnvironment.getApplication()).getLatestListPopupWindow().getListView();
        // Clicking the first suggestion puts "Segou" in the field, and both buttons then open with
        // city id 3 and their own type.
        suggestions.performItemClick(suggestions.getChildAt(0), 0, 0);
        assertEquals("Segou", city.getText().toString());
        main.findViewById(R.id.job_search_btn).performClick();
        assertEquals("3||1", opened(main));
        main.findViewById(R.id.apple_d_fires_btn).performClick();
        assertEquals("3||3", opened(main));
        // typing after the pick drops it
        city.setText("Segoux");
        main.findViewById(R.id.job_search_btn).performClick();
        // Null because the edited text no longer matches a city, so no results screen opens.
        assertNull(opened(main));
    }

    @Test
    public void searchResultsArePagedOnScrollAndEnd() {
        MainActivity main = newUser();
        waitForStartData();
        drawer(main, R.id.jobsearch);
        type(main, R.id.search_by_location, "Bamako");
        main.findViewById(R.id.job_search_btn).performClick();
        SearchJobListActivity results = next(main);
        RecyclerView list = list(results, R.id.searchJobListRecyclerView);
        assertEquals(main.getString(R.string.title_activity_search_job_list), results.getSupportActionBar().getTitle());
        // The first page holds 10 rows. Scrolling to the end loads the other 3, and that short
        // page is treated as the last.
        assertEquals(10, list.getAdapter().getItemCount());
        scrollToEndAndWaitFor(list, 13); // 13 jobs in Bamako
        assertEquals("Logistics Officer", row(list, 12, R.id.tv_job_title));
        // Idling again checks that no further page is requested and that no loading row is left
        // after the short page.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(13, list.getAdapter().getItemCount()); // a short page was the last one
        // The row at position 12 opens the detail of job id 13, passed as the JobId extra.
        list.findViewHolderForAdapterPosition(12).itemView.performClick();
        assertEquals("13", shadowOf(results).getNextStartedActivity().getStringExtra("JobId"));

        // exactly 10 matches: the next page answers "fail", the loading row goes and the list stays
        type(main, R.id.search_by_location, "");
        type(main, R.id.search_by_name, "c");
        main.findViewById(R.id.job_search_btn).performClick();
        results = next(main);
        list = list(results, R.id.searchJobListRecyclerView);
        // The log is cleared so that only the reply to this page request can end the wait, which
        // looks under "log_tag" for a message containing a quoted fail.
        ShadowLog.clear();
        // Scrolling to position 9, the last row of a full page, asks for the next page.
        list.scrollToPosition(9);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("log_tag")) if (item.msg.contains("\"fail\"")) return true;
                return false;
            }
        });
        assertEquals(10, list.getAdapter().getItemCount());
        assertFalse(results.isFinishing());

        ShadowToast.reset();
        type(main, R.id.search_by_name, "Astronaut");
        main.findViewById(R.id.job_search_btn).performClick();
        results = next(main);
        // With no match, the results screen shows a toast and finishes itself instead of showing
        // an empty list.
        assertEquals("No job found", waitForToast());
        assertTrue(results.isFinishing());
    }

    @Test
    public void discoverListsTheLatestJobsPaged() {
        MainActivity main = newUser();
        drawer(main, R.id.discover);
        RecyclerView list = list(main, R.id.discover_recyclerview);
        // Discover loads without a search: the first page holds 10 rows, and the profileName view
        // of each row shows the job title.
        assertEquals(10, list.getAdapter().getItemCount());
        assertEquals("Accountant", row(list, 0, R.id.profileName));
        scrollToEndWhileDown(list); // a page that fails is asked for again at the next scroll
        scrollToEndAndWaitFor(list, 18); // 18 jobs of type 1
        assertEquals("Warehouse Accountant", row(list, 17, R.id.profileName));
        shadowOf(Looper.getMainLooper()).idle();
        // The count stays at 18 after idling: a first page of 10 plus a second page of 8, which is
        // shorter than a full page and ends the paging.
        assertEquals(18, list.getAdapter().getItemCount());
        list.findViewHolderForAdapterPosition(17).itemView.performClick();
        assertEquals("18", shadowOf(main).getNextStartedActivity().getStringExtra("JobId"));
    }

    @Test
    public void leavingAScreenBeforeItsRequestFailsIsQuiet() {
        MainActivity main = newUser();
        waitForStartData();
        // For the forum and for discover, the request starts in HOLD mode, the user moves on to
        // settings, and only then is the mode switched to DOWN. The wait passes once the latest
        // dialog is no longer showing, so the late failure must not leave a dialog up on the
        // screen that was left.
        for (int screen : new int[] {R.id.forum, R.id.discover}) {
            BackendServer.setMode(BackendServer.HOLD);
            drawer(main, screen);
            drawer(main, R.id.settings);
            BackendServer.setMode(BackendServer.DOWN);
            waitFor(new Callable<Boolean>() {
                public Boolean call() { return !ShadowDialog.getLatestDialog().isShowing(); }
            });
        }
    }
}
