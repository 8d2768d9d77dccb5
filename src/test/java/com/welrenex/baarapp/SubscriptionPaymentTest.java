/*
 * Tests the subscription flow from the job screen through plans and payment, against a backend
 * whose plan list BackendServer.addPlan can change. The static helpers chain: openJob() searches
 * for and opens a job, plans() presses Apply as a free user, card() finds a plan's row and
 * gateways() selects it. paidMain() then waits on the next MainActivity until the stored user type
 * is "paid". Expiry dates are compared with today() plus the plan's length in days, and
 * serverPlans() asks the server directly so the screen's count can be checked against it.
 */
package com.welrenex.baarapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.paypal.android.sdk.payments.PayPalPayment;
import com.paypal.android.sdk.payments.PaymentActivity;
import com.paypal.android.sdk.payments.PaymentConfirmation;
import com.welrenex.baarapp.backend.BackendServer;
import com.welrenex.baarapp.common.CV;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.Scanner;
import java.util.concurrent.Callable;

/** Plans, PayPal and plans priced 0, Orange Money, from the login screen on. */
public class SubscriptionPaymentTest extends AppTestBase {

    /** Searches the job by title from the main screen's form and opens it from the results. */
    static JobDetailActivity openJob(MainActivity main, final String title) {
        waitForStartData(); // the user type and expiry date are fetched at start
        type(main, R.id.search_by_name, title);
        main.findViewById(R.id.job_search_btn).performClick();
        SearchJobListActivity results = next(main);
        final RecyclerView list = (RecyclerView) results.findViewById(R.id.searchJobListRecyclerView);
        waitFor(new Callable<Boolean>() {
            public Boolean call() { return list.getChildCount() > 0; }
        });
        // Results arrive asynchronously, so the first row is only clicked once the list has
        // children. The test takes that first row to be the searched job, and the title wait below
        // is what checks it.
        list.getChildAt(0).findViewById(R.id.cv).performClick();
        final JobDetailActivity detail = next(results);
        waitFor(new Callable<Boolean>() {
            public Boolean call() { return text(detail, R.id.job_description_job_title).equals(title); }
        });
        return detail;
    }

    /** Apply on the job as a free user: the plans screen. */
    static SubscriptionPlans plans(MainActivity main) {
        JobDetailActivity detail = openJob(main, "Agronomist");
        detail.findViewById(R.id.apply_job_button).performClick();
        return next(detail);
    }

    /** The card of the plan with this name (scrolled into view). */
    static View card(Activity plans, String name) {
        RecyclerView list = (RecyclerView) plans.findViewById(R.id.subscription_plan_recycler_view);
        // Each position is scrolled to and the main looper idled, so its view holder is laid out
        // before findViewHolderForAdapterPosition, which returns null for rows that are not laid
        // out. Names are compared with the "Plan : " prefix the row shows, and no match throws an
        // AssertionError.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            shadowOf(android.os.Looper.getMainLooper()).idle();
            View card = list.findViewHolderForAdapterPosition(i).itemView;
            if (text(card, R.id.tv_subscription_planName).equals("Plan : " + name)) return card;
        }
        throw new AssertionError("no plan " + name);
    }

    static PaymentGatewaysActivity gateways(MainActivity main, String plan) {
        SubscriptionPlans plans = plans(main);
        card(plans, plan).findViewById(R.id.btn_plan_select).performClick();
        return next(plans);
    }

    static String today(int plusDays) {
        Calendar c = Calendar.getInstance();
        // Calendar.add rolls over month and year ends, so today(30) is thirty calendar days ahead,
        // formatted as yyyy-MM-dd with US digits; today(0) is the current date.
        c.add(Calendar.DAY_OF_MONTH, plusDays);
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(c.getTime());
    }

    /** The main screen opened after a payment, once it has fetched the user's type. */
    static MainActivity paidMain(Activity from) {
        MainActivity main = next(from);
        // The helper only returns once the stored user type reads "paid", so callers never see the
        // type from before the payment.
        waitFor(new Callable<Boolean>() {
            public Boolean call() { return "paid".equals(BaaraApplication.sharedpreferences.getString(CV.USER_TYPE, "")); }
        });
        return main;
    }

    static JSONArray serverPlans() throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(CV.WEBSERVICE_URL + CV.SUBSCRIPTION_PLAN).openConnection();
        // setDoOutput(true) makes the request a POST with the body lang=en. The "\A" delimiter
        // makes Scanner return the whole response as one token, which is parsed as a JSON array of
        // plans.
        c.setDoOutput(true);
        OutputStream out = c.getOutputStream();
        out.write("lang=en".getBytes());
        out.close();
        return new JSONArray(new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next());
    }

    @Test
    public void plansListEveryPlanAndChoosingOneOpensTheGateways() throws Exception {
        SubscriptionPlans plans = plans(newUser());
        RecyclerView list = (RecyclerView) plans.findViewById(R.id.subscription_plan_recycler_view);
        // The list must show exactly as many cards as the server returns plans, so a plan the
        // adapter drops or doubles fails here.
        assertEquals(serverPlans().length(), list.getAdapter().getItemCount());
        View yearly = card(plans, "Yearly");
        assertEquals("Duration : 365", text(yearly, R.id.tv_subscription_planDuration));
        assertEquals("Price : $ 40", text(yearly, R.id.tv_subscription_planPrice));
        assertEquals("CFA : 24000", text(yearly, R.id.tv_subscription_cfa_planPrice));
        View monthly = card(plans, "Monthly");
        assertEquals("Duration : 30", text(monthly, R.id.tv_subscription_planDuration));
        assertEquals("CFA : 3000", text(monthly, R.id.tv_subscription_cfa_planPrice));
        card(plans, "Quarterly").findViewById(R.id.btn_plan_select).performClick();
        // Quarterly's selection toast shows its dollar price, and the gateways screen receives its
        // id "2" and CFA price "7000" as string extras.
        assertEquals("Selected Plan : Quarterly :: plan price : $ 12", waitForToast());
        PaymentGatewaysActivity gateways = next(plans);
        assertEquals("2", gateways.getIntent().getStringExtra("plan_id"));
        assertEquals("7000", gateways.getIntent().getStringExtra("plan_cfa"));
    }

    @Test
    public void payPalCancelChangesNothingAndAnApprovedPaymentMakesTheUserPaid() {
        PaymentGatewaysActivity gateways = gateways(newUser(), "Monthly");
        gateways.findViewById(R.id.relativePaymentPaypal).performClick();
        Intent started = shadowOf(gateways).getNextStartedActivity();
        assertEquals(PaymentActivity.class.getName(), started.getComponent().getClassName());
        PayPalPayment payment = started.getParcelableExtra(PaymentActivity.EXTRA_PAYMENT);
        // PayPal's stand-in answers unpaid
        PaymentActivity paypal = Robolectric.buildActivity(PaymentActivity.class, started).setup().get();
        ShadowActivity paypalShadow = shadowOf(paypal);
        // PayPal's cancelled result is delivered to the gateways screen with receiveResult,
        // together with its result intent. After idling, nothing new has been started and the
        // screen stays open.
        shadowOf(gateways).receiveResult(started, paypalShadow.getResultCode(), paypalShadow.getResultIntent());
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(Activity.RESULT_CANCELED, paypalShadow.getResultCode());
        assertNull(shadowOf(gateways).peekNextStartedActivity());
        assertFalse(gateways.isFinishing());

        // the test's own approved confirmation
        Intent approved = new Intent().putExtra(PaymentActivity.EXTRA_RESULT_CONFIRMATION,
                new PaymentConfirmation(payment, "PAY-TEST-1", "O-TEST-1"));
        // An approved confirmation built from the payment read earlier is sent with RESULT_OK.
        // Monthly lasts 30 days, so the expected expiry is today(30).
        shadowOf(gateways).receiveResult(started, Activity.RESULT_OK, approved);
        String expiry = today(30);
        waitFor(new Callable<Boolean>() {
            public Boolean call() { return ShadowToast.getTextOfLatestToast().startsWith("Your subscription"); }
        });
        assertEquals("Your subscription is active until " + expiry, ShadowToast.getTextOfLatestToast());
        MainActivity main = paidMain(gateways);
        assertTrue(gateways.isFinishing());
        drawer(main, R.id.settings);
        // Once the user has paid, the settings expiry row that a new user has hidden becomes
        // visible and shows that same date.
        assertEquals(View.VISIBLE, main.findViewById(R.id.expiry_date_layout).getVisibility());
        assertEquals(expiry, text(main, R.id.tv_expiry_date));

        drawer(main, R.id.jobsearch);
        JobDetailActivity detail = openJob(main, "Agronomist");
        detail.findViewById(R.id.apply_job_button).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() { return "You have applied for this job".equals(ShadowToast.getTextOfLatestToast()); }
        });
        // A paid user's Apply goes straight to applying: the toast confirms it, and the button is
        // then hidden.
        assertEquals(View.GONE, detail.findViewById(R.id.apply_job_button).getVisibility());
    }

    @Test
    public void aPlanPricedZeroIsActivatedWithoutPayPal() {
        // last of the plans: Apply activates it at once
        BackendServer.addPlan("Trial", "7", "0", "0");
        MainActivity main;
        try {
            JobDetailActivity detail = openJob(newUser(), "Agronomist");
            detail.findViewById(R.id.apply_job_button).performClick();
            main = paidMain(detail);
        } finally { // a priced plan last again, for this test and the others
            BackendServer.addPlan("Half-year", "180", "25", "15000");
        }
        assertEquals(today(7), BaaraApplication.sharedpreferences.getString("user_expiry_date", ""));
        assertEquals("Your subscription is active until " + today(7), ShadowToast.getTextOfLatestToast());

        // no longer last: chosen on the plans screen, then PayPal's row pays nothing
        logOut(main);
        // With Half-year added after it, Trial is no longer last, so it is reached through the
        // plans screen. Its PayPal row then leads straight to a paid main screen, with no
        // PaymentActivity in between.
        PaymentGatewaysActivity gateways = gateways(newUser(), "Trial");
        gateways.findViewById(R.id.relativePaymentPaypal).performClick();
        main = paidMain(gateways);
        assertEquals(today(7), BaaraApplication.sharedpreferences.getString("user_expiry_date", ""));
        // and Orange Money's row too
        logOut(main);
        gateways = gateways(newUser(), "Trial");
        gateways.findViewById(R.id.relativePaymentOrange).performClick();
        paidMain(gateways);
        assertEquals("Your subscription is active until " + today(7), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void orangeMoneyRecordsAPendingPaymentAndShowsTheCode() {
        String email = signUp("Oumar", "Keita");
        MainActivity main = logIn(email, "pass1234");
        PaymentGatewaysActivity gateways = gateways(main, "Quarterly");
        gateways.findViewById(R.id.relativePaymentOrange).performClick();
        // The detail page repeats the Quarterly plan chosen on the gateways screen: name, dollar
        // price 12, 90 days and CFA 7000.
        OrangeMoneyPaymentDetailPage detail = next(gateways);
        assertEquals("Plan Name : Quarterly", text(detail, R.id.plan_name));
        assertEquals("Plan price : 12", text(detail, R.id.plan_price));
        assertEquals("Plan duration : 90", text(detail, R.id.plan_duration));
        assertEquals("Plan CFA : 7000", text(detail, R.id.plan_price_cfa));
        detail.findViewById(R.id.plan_selection_button).performClick();
        final OrangeMoneyPaymentConfermationPage confirmation = next(detail);
        // The code is filled in asynchronously, so the test waits for non-empty text before
        // comparing it.
        waitFor(new Callable<Boolean>() {
            public Boolean call() { return text(confirmation, R.id.orange_code).length() > 0; }
        });
        assertEquals("#144#391*7788#", text(confirmation, R.id.orange_code));
        boolean pending = false;
        // The flag is ORed over every log entry, so one user-payment response with a pending
        // status anywhere in the log is enough.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("log_tag")) {
            pending |= item.msg.startsWith(CV.METHODNAME_USER_PAYMENT + " Response") && item.msg.contains("\"payment_status\":\"pending\"");
        }
        assertTrue(pending);
        // The message's first step names the same code that is shown above it.
        assertTrue(text(confirmation, R.id.orange_payment_message).startsWith("1. Dial #144#391*7788# on your Orange phone."));
        logOut(main);

        // pending: the user is still free, so Apply still leads to the plans
        SubscriptionPlans plans = plans(logIn(email, "pass1234"));
        assertEquals("free", BaaraApplication.sharedpreferences.getString(CV.USER_TYPE, ""));
        // The default "x" makes this fail if the key is absent. The pending payment must therefore
        // leave the expiry stored as an empty string, not unset.
        assertEquals("", BaaraApplication.sharedpreferences.getString("user_expiry_date", "x"));
        assertEquals(SubscriptionPlans.class, plans.getClass());
    }
}
