/*
 * Tests push handling and ads by driving the app's own services and activities in Robolectric.
 * push() posts job messages through MyGcmListenerService, and notifications() reads them back from
 * the shadowed NotificationManager. Token refreshes go through MyInstanceIDListenerService and are
 * checked in two places: shared preferences, and the "log_tag" log counted by tokenUpdates(). Log
 * counts only hold between ShadowLog.clear() calls, so each check clears the log just before the
 * step it measures.
 */
package com.welrenex.baarapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;
import com.welrenex.baarapp.common.CV;
import com.welrenex.baarapp.gcm.MyGcmListenerService;
import com.welrenex.baarapp.gcm.MyInstanceIDListenerService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/** Push messages, token refresh, ads. */
public class PushAndAdsTest extends AppTestBase {

    /**
     * Reads every notification posted through the application's NotificationManager, as its
     * Robolectric shadow records them.
     */
    private static List<Notification> notifications() {
        return shadowOf(RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class)).getAllNotifications();
    }

    /** The server's answers to the app's device-token updates (accepted ones only, or all), as the app logs them. */
    private static int tokenUpdates(boolean acceptedOnly) {
        int count = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("log_tag")) {
            // A line counts when it starts with the update method's name plus " : ", and with
            // acceptedOnly it must also hold "status":1. For example, a line with "status":0
            // counts for tokenUpdates(false) but not for tokenUpdates(true).
            if (item.msg.startsWith(CV.METHODNAME_UPDATE_GCM + " : ") && (!acceptedOnly || item.msg.contains("\"status\":1"))) count++;
        }
        return count;
    }

    /** Posts a job message through the app's own service. */
    private static void push(String jobId, String message) {
        Map<String, String> data = new HashMap<String, String>();
        data.put("jobid", jobId);
        data.put("message", message);
        // The message carries only data (jobid and message) and a null second argument; the
        // notification-only test below puts the shown text in that argument instead.
        Robolectric.buildService(MyGcmListenerService.class).create().get().onMessageReceived(new RemoteMessage(data, null));
    }

    @Test
    public void eachPendingJobNotificationOpensItsOwnJob() throws Exception {
        push("6", "New job: Driver");
        push("11", "New job: Electrician");
        assertEquals(2, notifications().size());
        // the user taps the later one first, then the earlier; each opens the job its notification holds
        for (final String title : new String[] {"Electrician", "Driver"}) {
            Notification tapped = null;
            for (Notification n : notifications()) {
                // The notification is picked by its content text; if none matches, tapped stays
                // null and send() fails with a NullPointerException.
                if (shadowOf(n).getContentText().toString().equals("New job: " + title)) tapped = n;
            }
            // Sending the content intent plays the tap. The detail screen is then built from the
            // application's next started intent, so the job it shows comes from that one
            // notification. Tapping the later one first checks that the second post did not
            // overwrite the first's job.
            tapped.contentIntent.send();
            final JobDetailActivity detail = Robolectric.buildActivity(JobDetailActivity.class,
                    shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
            waitFor(new Callable<Boolean>() {
                public Boolean call() { return text(detail, R.id.job_description_job_title).equals(title); }
            });
        }
    }

    @Test
    public void noNotificationOnceTurnedOffInSettings() {
        MainActivity main = newUser();
        drawer(main, R.id.settings);
        // The switch starts checked for a new user, as SettingsTest shows, so this one click turns
        // notifications off before the push arrives.
        main.findViewById(R.id.switchNotification).performClick();
        push("6", "New job: Driver");
        assertEquals(0, notifications().size());
    }

    @Test
    public void aNotificationOnlyMessageHasNoAction() {
        Robolectric.buildService(MyGcmListenerService.class).create().get()
                .onMessageReceived(new RemoteMessage(Collections.<String, String>emptyMap(), "Baara has new tenders"));
        assertEquals(1, notifications().size());
        assertEquals("Baara has new tenders", shadowOf(notifications().get(0)).getContentText().toString());
        assertNull(notifications().get(0).contentIntent);
    }

    @Test
    public void aRefreshedTokenIsStoredAndSentOnlyForALoggedInUser() {
        String token = FirebaseInstanceId.getInstance().getToken();
        // The stored id is removed first, so the next assertion can only pass if onTokenRefresh
        // stores the token itself; commit() writes synchronously.
        BaaraApplication.sharedpreferences.edit().remove(CV.GCM_REGISTRATION_ID).commit();
        ShadowLog.clear();
        Robolectric.buildService(MyInstanceIDListenerService.class).create().get().onTokenRefresh();
        assertEquals(token, BaaraApplication.sharedpreferences.getString(CV.GCM_REGISTRATION_ID, null));

        newUser();
        // The log was cleared before the logged-out refresh, so a count of exactly 1 here also
        // proves that refresh sent no update.
        assertEquals(1, tokenUpdates(false)); // the login's own update only
        ShadowLog.clear();
        BaaraApplication.sharedpreferences.edit().remove(CV.GCM_REGISTRATION_ID).commit();
        Robolectric.buildService(MyInstanceIDListenerService.class).create().get().onTokenRefresh();
        assertEquals(token, BaaraApplication.sharedpreferences.getString(CV.GCM_REGISTRATION_ID, null));
        // The second refresh's update is awaited rather than asserted at once. Exactly one
        // accepted answer is required, because the log was cleared after login.
        waitFor(new Callable<Boolean>() {
            public Boolean call() { return tokenUpdates(true) == 1; }
        });
    }

    @Test
    public void adsRunThroughTheStandIns() {
        // Advertisement_Screen: nothing in the app starts it; as the system would
        Advertisement_Screen adScreen = Robolectric.buildActivity(Advertisement_Screen.class).setup().get();
        // Idling the main looper runs the callbacks posted during setup, which the load-then-show
        // check below depends on.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(adScreen.mAdMobInterstitialAd.isLoaded()); // loaded, then shown
        assertFalse(adScreen.isFinishing());

        // MainActivity.showAd from Discover; banners on the search form, Discover, the results
        MainActivity main = newUser();
        drawer(main, R.id.discover);
        BrowseJobsTest.list(main, R.id.discover_recyclerview);
        drawer(main, R.id.jobsearch);
        type(main, R.id.search_by_name, "Nurse");
        main.findViewById(R.id.job_search_btn).performClick();
        SearchJobListActivity results = next(main);
        RecyclerView list = BrowseJobsTest.list(results, R.id.searchJobListRecyclerView);

        // JobDetailActivity's Chartboost hooks through its life, back included
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        ActivityController<JobDetailActivity> detail = Robolectric.buildActivity(JobDetailActivity.class,
                shadowOf(results).getNextStartedActivity()).setup();
        shadowOf(Looper.getMainLooper()).idle();
        detail.pause().stop().start().resume();
        detail.get().onBackPressed();
        assertTrue(detail.get().isFinishing());
        // After the back press only finishing is asserted; the controller then drives pause, stop
        // and destroy so the destroy-time hooks also run.
        detail.pause().stop().destroy();
    }
}
