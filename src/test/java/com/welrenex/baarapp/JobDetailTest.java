/*
 * Checks the job detail screen as seen by a free user, by a paid user and for internship and
 * apple_d_fires_btn results, along with the full-detail screen, back navigation from a
 * notification and the Track jobs tabs. open drives a search from the main screen to its first
 * result, loaded waits for the title, and becomePaid walks the subscription flow with a PayPal
 * result that the test supplies. trackJobs, tab and page read the three tab pages. The steps
 * within a test share the user's session and the server's records of viewed, saved and applied
 * jobs, which Track jobs later lists.
 */
package com.welrenex.baarapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.NetworkDispatcher;
import com.google.firebase.messaging.RemoteMessage;
import com.paypal.android.sdk.payments.PayPalPayment;
import com.paypal.android.sdk.payments.PaymentActivity;
import com.paypal.android.sdk.payments.PaymentConfirmation;
import com.welrenex.baarapp.backend.BackendServer;
import com.welrenex.baarapp.common.CV;
import com.welrenex.baarapp.gcm.MyGcmListenerService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Collections;
import java.util.concurrent.Callable;

/** Job detail, full detail for paid users, track jobs. */
public class JobDetailTest extends AppTestBase {

    @Test
    public void jobDetailForAFreeUser() {
        MainActivity main = newUser();
        JobDetailActivity detail = open(main, "Accountant", R.id.job_search_btn);
        assertEquals("Accountant", text(detail, R.id.job_description_job_title));
        assertEquals("Mali", text(detail, R.id.job_description_country_name));
        assertEquals("Finance", text(detail, R.id.job_description_job_category));
        assertEquals("Full time", text(detail, R.id.job_description_type_of_job));
        assertEquals("Permanent (CDI)", text(detail, R.id.job_description_contract_type));
        assertEquals("14-12-2026", text(detail, R.id.job_description_publication_date));
        assertEquals("15-01-2027", text(detail, R.id.job_description_job_expiry));
        assertTrue(text(detail, R.id.job_description).startsWith("Keeps the accounts of the Bamako branch"));
        // the contacts are for paid users (full detail)
        assertEquals(View.GONE, detail.findViewById(R.id.company_email_ll).getVisibility());

        ShadowToast.reset();
        // Saving hides the save button. For a free user, both Apply and View full detail lead to
        // SubscriptionPlans instead.
        detail.findViewById(R.id.save_job_button).performClick();
        assertEquals("Job saved", waitForToast());
        assertEquals(View.GONE, detail.findViewById(R.id.save_job_button).getVisibility());
        detail.findViewById(R.id.apply_job_button).performClick();
        assertTrue(next(detail) instanceof SubscriptionPlans);
        detail.findViewById(R.id.view_full_detail).performClick();
        assertTrue(next(detail) instanceof SubscriptionPlans);

        // A free user shares plain text, with the job title as the subject and the description as
        // the body.
        Intent share = shared(detail, R.id.jobs_share);
        assertEquals("text/plain", share.getType());
        assertEquals("Accountant", share.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("Keeps the accounts of the Bamako branch"));
    }

    @Test
    public void fullDetailForAPaidUser() {
        // The user becomes paid from the Accountant detail, and a second search opens a different
        // job so that applying runs as a paid user.
        MainActivity main = becomePaid(open(newUser(), "Accountant", R.id.job_search_btn));
        JobDetailActivity detail = open(main, "Web Developer", R.id.job_search_btn);
        ShadowToast.reset();
        detail.findViewById(R.id.apply_job_button).performClick();
        // A paid user's apply succeeds at once and hides the button, and the share becomes an
        // image.
        assertEquals("You have applied for this job", waitForToast());
        assertEquals(View.GONE, detail.findViewById(R.id.apply_job_button).getVisibility());
        assertImageShare(shared(detail, R.id.jobs_share));

        detail.findViewById(R.id.view_full_detail).performClick();
        JobFullDetailForPaidUser full = next(detail);
        int[] fields = {R.id.job_description_job_title, R.id.job_description_company_name, R.id.job_description_company_address,
                R.id.job_description_company_email, R.id.job_description_company_contact_no, R.id.job_description_contact_po_box_no,
                R.id.job_description_country_name, R.id.job_description_city_name, R.id.job_description_job_category,
                R.id.job_description_type_of_job, R.id.job_description_contract_type, R.id.job_description_publication_date,
                R.id.job_description_job_expiry, R.id.job_description};
        // Each id is read from both screens and must match, so the full-detail screen repeats
        // everything the detail screen holds, including the company fields.
        for (int id : fields) assertEquals(text(detail, id), text(full, id));
        assertEquals("Baara Digital", text(full, R.id.job_description_company_name));
        assertEquals("Bamako", text(full, R.id.job_description_city_name));
        // A missing company email is shown as "N.A.".
        assertEquals("N.A.", text(full, R.id.job_description_company_email));
        assertEquals("03-01-2027", text(full, R.id.job_description_job_expiry));
        assertEquals(View.VISIBLE, full.findViewById(R.id.company_email_ll).getVisibility());
        assertEquals(View.GONE, full.findViewById(R.id.view_full_detail).getVisibility());

        ShadowToast.reset();
        full.findViewById(R.id.save_job_button).performClick();
        assertEquals("Job saved", waitForToast());
        assertEquals(View.GONE, full.findViewById(R.id.save_job_button).getVisibility());
        ShadowToast.reset();
        full.findViewById(R.id.apply_job_button).performClick();
        // The apply made on the detail screen is known here, so the full-detail screen reports an
        // earlier application and keeps the button hidden.
        assertEquals("You have already applied for this job", waitForToast());
        assertEquals(View.GONE, full.findViewById(R.id.apply_job_button).getVisibility());
        assertImageShare(shared(full, R.id.share_jobs_menu_item));

        // Track jobs then lists the job under Applied (tab 2) and Saved (tab 1).
        trackJobs(main);
        assertEquals("Web Developer", tab(main, 2));
        assertEquals("Web Developer", tab(main, 1));
    }

    @Test
    public void internshipsAndTendersShowTheContactsAndNoButtons() {
        MainActivity main = newUser();
        // nternship_button needs no title, while the apple_d_fires_btn search uses "Cleaning".
        JobDetailActivity internship = open(main, "", R.id.nternship_button);
        assertEquals("Marketing Intern", text(internship, R.id.job_description_job_title));
        assertEquals("stages@djoliba.example", text(internship, R.id.job_description_company_email));
        assertEquals("+223 44 99 00 01", text(internship, R.id.job_description_company_contact_no));
        JobDetailActivity tender = open(main, "Cleaning", R.id.apple_d_fires_btn);
        assertEquals("N.A.", text(tender, R.id.job_description_contact_po_box_no));
        // For both results, every contact and company row is shown, and the apply, save and
        // full-detail buttons are gone even for a free user.
        for (JobDetailActivity detail : new JobDetailActivity[]{internship, tender}) {
            for (int id : new int[]{R.id.company_email_ll, R.id.job_description_company_contact_no_ll, R.id.job_description_contact_po_box_no_ll,
                    R.id.job_description_city_name_ll, R.id.job_detail_company_address_layout, R.id.job_detail_company_name_layout}) {
                assertEquals(View.VISIBLE, detail.findViewById(id).getVisibility());
            }
            for (int id : new int[]{R.id.apply_job_button, R.id.save_job_button, R.id.view_full_detail}) {
                assertEquals(View.GONE, detail.findViewById(id).getVisibility());
            }
        }
    }

    @Test
    public void backGoesToTheMainScreenOnlyFromANotification() {
        JobDetailActivity fromSearch = open(newUser(), "Accountant", R.id.job_search_btn);
        // Opened from a search, back only finishes the screen and starts nothing.
        fromSearch.onBackPressed();
        assertTrue(fromSearch.isFinishing());
        assertNull(shadowOf(fromSearch).getNextStartedActivity());

        for (int way = 0; way < 2; way++) {
            // A push message carrying jobid 2 reaches the listener service. The saved intent of
            // the notification it posts is what a tap would send, and it opens JobDetailActivity
            // directly.
            Robolectric.buildService(MyGcmListenerService.class).create().get()
                    .onMessageReceived(new RemoteMessage(Collections.singletonMap("jobid", "2"), null));
            NotificationManager notifications = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
            Intent tap = shadowOf(shadowOf(notifications).getAllNotifications().get(0).contentIntent).getSavedIntent();
            JobDetailActivity detail = loaded(Robolectric.buildActivity(JobDetailActivity.class, tap).setup().get());
            assertEquals("Software Developer", text(detail, R.id.job_description_job_title));
            // Both the back key (way 0) and the action bar home item (way 1) must start
            // MainActivity and finish the detail.
            if (way == 0) detail.onBackPressed();
            else shadowOf(detail).clickMenuItem(android.R.id.home);
            assertTrue(next(detail) instanceof MainActivity);
            assertTrue(detail.isFinishing());
        }
    }

    @Test
    public void trackJobsListsWhatThisUserViewedSavedAndApplied() {
        MainActivity main = newUser();
        open(main, "Accountant", R.id.job_search_btn);
        JobDetailActivity junior = open(main, "Junior Accountant", R.id.job_search_btn);
        ShadowToast.reset();
        junior.findViewById(R.id.save_job_button).performClick();
        waitForToast();
        // Volley starts NetworkDispatcher threads when a request queue is started, so an unchanged
        // count shows the tab pages create no queue of their own.
        int dispatchers = volleyDispatchers();
        trackJobs(main);
        assertEquals(dispatchers, volleyDispatchers()); // the pages use the app's one request queue
        // The tab strip is the first child of the tabs view, and its children are the tab views in
        // order.
        ViewGroup strip = (ViewGroup) ((ViewGroup) main.findViewById(R.id.tabs)).getChildAt(0);
        assertEquals("Viewed", childText(strip, 0));
        assertEquals("Saved", childText(strip, 1));
        assertEquals("Applied", childText(strip, 2));
        // Viewed lists the most recently opened job first. Applied is empty because a free user's
        // apply only opens the plans.
        assertEquals("Junior Accountant, Accountant", tab(main, 0));
        assertEquals("No record found", tab(main, 2));
        assertEquals("Junior Accountant", tab(main, 1));
        page(main).getChildAt(0).performClick();
        assertEquals("Junior Accountant", text(loaded((JobDetailActivity) next(main)), R.id.job_description_job_title));
        // the pages go with their screen, and show their rows again when it comes back
        drawer(main, R.id.settings);
        // After switching to settings only one fragment remains, so the tab pages were removed
        // with Track jobs; reopening it must show the saved row again.
        assertEquals(1, main.getSupportFragmentManager().getFragments().size());
        trackJobs(main);
        assertEquals("Junior Accountant", tab(main, 1));

        logOut(main);
        // A second new user sees "No record found" in all three tabs, so the lists belong to the
        // logged-in user.
        MainActivity other = newUser();
        trackJobs(other);
        for (int i = 0; i < 3; i++) assertEquals("No record found", tab(other, i));
    }

    @Test
    public void trackJobsSaysWhenTheServerIsDown() {
        MainActivity main = newUser();
        waitForStartData();
        BackendServer.setMode(BackendServer.DOWN);
        ShadowToast.reset();
        trackJobs(main);
        // With the server DOWN, the tab requests fail and the class name of the Volley error is
        // shown as a toast.
        assertEquals("com.android.volley.ServerError", ShadowToast.getTextOfLatestToast());
    }

    // ---------------------------------------------------------------- helpers

    static int volleyDispatchers() {
        int count = 0;
        // Counts the live threads that are Volley NetworkDispatcher instances.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread instanceof NetworkDispatcher) count++;
        }
        return count;
    }

    /** Searches from the main screen's form and opens the first result. */
    static JobDetailActivity open(MainActivity main, String title, int button) {
        // Only the title field is typed here, so the city field keeps whatever the main screen
        // already holds.
        type(main, R.id.search_by_name, title);
        main.findViewById(button).performClick();
        SearchJobListActivity search = next(main);
        final RecyclerView rows = (RecyclerView) search.findViewById(R.id.searchJobListRecyclerView);
        // Waits for a laid-out child rather than just an adapter, so getChildAt(0) is the first
        // result row.
        waitFor(new Callable<Boolean>() {
            public Boolean call() { return rows.getChildCount() > 0; }
        });
        rows.getChildAt(0).performClick();
        return loaded((JobDetailActivity) next(search));
    }

    static JobDetailActivity loaded(final JobDetailActivity detail) {
        waitFor(new Callable<Boolean>() {
            // The title view stays empty until the job's data arrives, so a non-empty title marks
            // the screen as loaded.
            public Boolean call() { return text(detail, R.id.job_description_job_title).length() > 0; }
        });
        return detail;
    }

    /** A free user's Apply -> plans -> first plan -> PayPal, approved by the test; returns the main screen it opens. */
    static MainActivity becomePaid(JobDetailActivity detail) {
        // Apply opens the plans; the first plan's select button opens the gateway screen, and the
        // PayPal row starts the payment activity for a result.
        detail.findViewById(R.id.apply_job_button).performClick();
        Activity plans = next(detail);
        final RecyclerView list = (RecyclerView) plans.findViewById(R.id.subscription_plan_recycler_view);
        waitFor(new Callable<Boolean>() {
            public Boolean call() { return list.getChildCount() > 0; }
        });
        list.getChildAt(0).findViewById(R.id.btn_plan_select).performClick();
        Activity gateways = next(plans);
        gateways.findViewById(R.id.relativePaymentPaypal).performClick();
        ShadowActivity.IntentForResult pay = shadowOf(gateways).getNextStartedActivityForResult();
        // Robolectric also queues the payment intent as a plain started activity; taking it here
        // leaves next(gateways) to find the MainActivity started after the payment.
        shadowOf(gateways).getNextStartedActivity();
        PayPalPayment payment = pay.intent.getParcelableExtra(PaymentActivity.EXTRA_PAYMENT);
        // The confirmation wraps the payment that the app itself requested, with an id based on
        // nanoTime, so each run reports a distinct payment.
        shadowOf(gateways).receiveResult(pay.intent, Activity.RESULT_OK, new Intent().putExtra(
                PaymentActivity.EXTRA_RESULT_CONFIRMATION, new PaymentConfirmation(payment, "PAY-" + System.nanoTime(), "O-1")));
        MainActivity main = next(gateways);
        waitFor(new Callable<Boolean>() {
            public Boolean call() { return BaaraApplication.sharedpreferences.getString(CV.USER_TYPE, "").equals("paid"); }
        });
        return main;
    }

    /** Taps the share item and returns the intent offered in the chooser. */
    static Intent shared(final Activity activity, int item) {
        // peekNextStartedActivity leaves the intent queued, so getNextStartedActivity can take it
        // once the chooser has started; the chooser must wrap an ACTION_SEND intent.
        shadowOf(activity).clickMenuItem(item);
        waitFor(new Callable<Boolean>() {
            public Boolean call() { return shadowOf(activity).peekNextStartedActivity() != null; }
        });
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        return share;
    }

    static void assertImageShare(Intent share) {
        assertEquals("image/*", share.getType());
        assertEquals("Web Developer", share.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("Builds websites for small businesses"));
        Uri image = share.getParcelableExtra(Intent.EXTRA_STREAM);
        // The stream extra must point to a non-empty file; File.length returns 0 for a missing
        // path, so a missing image also fails.
        assertTrue(new File(image.getPath()).length() > 0);
    }

    /** Opens Track jobs from the drawer and waits until its three tabs have their answers. */
    static void trackJobs(MainActivity main) {
        drawer(main, R.id.trackjobs);
        final ViewPager pager = (ViewPager) main.findViewById(R.id.viewPager);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // All three pager items must have a view whose headerProgressBar is not visible; a
                // page that is not yet created has a null view and keeps the wait going.
                for (int i = 0; i < 3; i++) {
                    View page = ((FragmentStatePagerAdapter) pager.getAdapter()).getItem(i).getView();
                    if (page == null || page.findViewById(R.id.headerProgressBar).getVisibility() == View.VISIBLE) return false;
                }
                return true;
            }
        });
    }

    /** Taps tab i and returns its rows' titles, or its "no record" text. */
    static String tab(MainActivity main, int i) {
        ((ViewGroup) ((ViewGroup) main.findViewById(R.id.tabs)).getChildAt(0)).getChildAt(i).performClick();
        // Idling applies the tab click, so the pager's current item should already be i.
        shadowOf(Looper.getMainLooper()).idle();
        ViewPager pager = (ViewPager) main.findViewById(R.id.viewPager);
        assertEquals(i, pager.getCurrentItem());
        View page = ((FragmentStatePagerAdapter) pager.getAdapter()).getItem(i).getView();
        // A visible no_record_found view returns its text. Otherwise the titles of the rows
        // currently laid out are joined with ", ", so rows that are off screen are not included.
        if (page.findViewById(R.id.no_record_found).getVisibility() == View.VISIBLE) {
            return text(page, R.id.no_record_found);
        }
        RecyclerView rows = page(main);
        StringBuilder titles = new StringBuilder();
        for (int r = 0; r < rows.getChildCount(); r++) {
            titles.append(r == 0 ? "" : ", ").append(text(rows.getChildAt(r), R.id.tv_job_title));
        }
        return titles.toString();
    }

    static RecyclerView page(MainActivity main) {
        ViewPager pager = (ViewPager) main.findViewById(R.id.viewPager);
        // Reads the RecyclerView of the page the pager currently shows, so callers select the tab
        // first.
        return (RecyclerView) ((FragmentStatePagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem()).getView().findViewById(R.id.recyclerview);
    }

    static String childText(ViewGroup parent, int index) {
        return ((TextView) parent.getChildAt(index)).getText().toString();
    }
}
