/*
 * Turns incoming Firebase messages into system notifications. onMessageReceived drops every
 * message while the stored notification switch is off. Otherwise, a data payload is shown using
 * its "message" and "jobid" values, and a notification payload is shown using its body with no job
 * id. A message that carries both payloads therefore calls sendNotification twice.
 * sendNotification builds the notification and, only when a job id is present, adds a tap action
 * that opens JobDetailActivity for that job.
 */
package com.welrenex.baarapp.gcm;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.welrenex.baarapp.BaaraApplication;
import com.welrenex.baarapp.JobDetailActivity;
import com.welrenex.baarapp.R;

public class MyGcmListenerService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage message) {
        Log.i("log_tag","Job id : "+message.getData().get("jobid")+" :: message : "+message.getData().get("message"));

        // As on the settings screen, notifications are on until the user turns them off there.
        boolean isNotificationOn = BaaraApplication.sharedpreferences.getBoolean("notification_on_off", true);
        Log.i("log_tag","Notification on Off status : "+isNotificationOn);
        if (!isNotificationOn) {
            return;
        }

        // The data map may lack either key, and a missing "jobid" arrives as null, which
        // sendNotification treats like an empty id.
        if (message.getData().size() > 0)
        {
            Log.d("MyGcmListenerService", "Message data payload: " + message.getData());
            sendNotification(message.getData().get("message"),message.getData().get("jobid"));
        }

        if (message.getNotification() != null)
        {
            Log.d("MyGcmListenerService", "Message Notification Body: " + message.getNotification().getBody());

            // The empty job id makes this notification non-clickable and posts it under id 0.
            sendNotification(message.getNotification().getBody(), "");
        }
    }

    private void sendNotification(String message,String jobId)
    {
        try
        {
            Log.i("log_tag", "received in sendNotification Job id : " + jobId + " :: message : " + message);
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

            Intent notificationIntent = null;
            PendingIntent intent = null;
            // A null or empty job id leaves the PendingIntent null, and it is only used under the
            // same check further down.
            if (jobId != null && !jobId.equalsIgnoreCase("")) {
                notificationIntent = new Intent(MyGcmListenerService.this, JobDetailActivity.class);

                notificationIntent.putExtra("JobId", jobId);
                notificationIntent.putExtra("isFromNotification", true);
                // CLEAR_TOP clears any activities above an existing JobDetailActivity in the task.
                // NEW_TASK is needed because a service has no activity task to start from.
                notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // The job id as request code keeps each job's PendingIntent (and extras) apart;
                // FLAG_ONE_SHOT lets it be sent only once.
                intent = PendingIntent.getActivity(MyGcmListenerService.this, Integer.parseInt(jobId), notificationIntent, PendingIntent.FLAG_ONE_SHOT);
            }

            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this).setSmallIcon(R.drawable.app_icon_40x40).setContentTitle("Baara App Notification").setContentText(message).setStyle(new NotificationCompat.BigTextStyle().bigText(message));

            if (jobId != null && !jobId.equalsIgnoreCase("")) {
                mBuilder.setContentIntent(intent);
            }
            // Lights and sound use the system defaults. Vibration is not in the mask.
            int defaults = 0;
            defaults = defaults | Notification.DEFAULT_LIGHTS;
            defaults = defaults | Notification.DEFAULT_SOUND;

            mBuilder.setDefaults(defaults);
            // Auto-cancel removes the notification once it is tapped.
            mBuilder.setAutoCancel(true);

            // A job notification uses the job id as its notification id
            if (jobId != null && !jobId.equalsIgnoreCase(""))
            {
                // A second notification for the same job id replaces that job's earlier one.
                notificationManager.notify(Integer.parseInt(jobId), mBuilder.build());
            }
            else
            {
                // Every notification without a job id shares id 0, so each new one replaces the
                // last.
                notificationManager.notify(0, mBuilder.build());
            }
        }
        catch (Exception e)
        {
            // Any failure, including a job id that Integer.parseInt cannot read, is printed and no
            // notification is shown.
            e.printStackTrace();
        }

    }
}
