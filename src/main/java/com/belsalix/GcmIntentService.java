package com.belsalix;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.belsalix.common.Utilities;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles each push intent on the IntentService worker thread, one at a time, and picks an action
 * from the key found in the "app_notify" JSON.
 */
public class GcmIntentService extends IntentService {
    private static final String TAG = "GCM";

    public GcmIntentService() {
        super("GcmIntentService");
    }
    /**
     * Post-incremented on every notify so each notification gets its own id instead of replacing
     * the last. The counter is static, so it goes on when the IntentService stops itself after its
     * queue empties and a later message starts it again.
     */
    public static int NOTIFICATION_ID = 1;

    @Override
    protected void onHandleIntent(Intent intent) {
        Bundle extras = intent.getExtras();
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
        // The getMessageType() intent parameter must be the intent you received
        // in your BroadcastReceiver.
        String messageType = gcm.getMessageType(intent);

        // Calling isEmpty() unparcels the Bundle. With empty extras all handling is skipped, but
        // the wake lock is still released below.
        if (!extras.isEmpty()) {  // has effect of unparcelling Bundle
            /**
             * Filter messages based on message type. Send errors and deleted-message
             * notices are ignored; only regular GCM messages are handled.
             * */
            if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType)) {
            } else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(messageType)) {
                // If it's a regular GCM message, do some work.
            } else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
                // This loop represents the service doing some work.
                for (int i = 0; i < 5; i++) {
                    // Five passes of 5000 ms each, so the payload is parsed and shown only about
                    // 25 s after it arrives. An interrupt is logged and the loop simply goes on.
                    Log.i(TAG, "Working... " + (i + 1)
                            + "/5 @ " + SystemClock.elapsedRealtime());
                    try {
                        Thread.sleep(5000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                Log.i(TAG, "Completed work @ " + SystemClock.elapsedRealtime());

                try {
                    // "app_notify" must hold a JSON string. If it is missing or malformed, the
                    // exception is caught and the message is only logged. The keys are tested in
                    // this order and the first match wins, so a payload with both "message" and
                    // "new_message" is handled as "message".
                    JSONObject jsonObject = new JSONObject(extras.getString("app_notify"));
                    Utilities.printJSON("json", jsonObject);

                    if (jsonObject.has("message")) {
                        messageNotification(extras, "message");
                        GcmBroadcastReceiver.completeWakefulIntent(intent);
                        return;
                    } else if (jsonObject.has("game_score_update")) {
                        // No notification for score changes. The whole push Bundle is rebroadcast
                        // for listeners to apply.
                        updateScore(extras);
                        GcmBroadcastReceiver.completeWakefulIntent(intent);
                        return;
                    } else if (jsonObject.has("game_status_update")) {
                        gameStatusNotification(extras, "game_status_update");
                        GcmBroadcastReceiver.completeWakefulIntent(intent);
                        return;
                    }else if (jsonObject.has("new_message")) {
                        newMessageNotification(extras,"new_message");
                        GcmBroadcastReceiver.completeWakefulIntent(intent);
                        return;
                    }

                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                // Reached only when no known key matched or parsing failed; each handled key
                // releases the wake lock itself before it returns.
                Log.i(TAG, "Received: " + extras.toString());
            }
        }
        // Release the wake lock provided by the WakefulBroadcastReceiver.
        GcmBroadcastReceiver.completeWakefulIntent(intent);
    }

    /**
     * Expects a nested object whose inner field has the same name as the key, e.g.
     * {"message":{"message":"Kick-off soon"}}, which shows "Kick-off soon".
     */
    public void messageNotification(Bundle extras, String key) {
        String json = extras.getString("app_notify");
        try {
            //create json object
            JSONObject jsonObject = new JSONObject(json);
            JSONObject messageObj = jsonObject.getJSONObject(key);
            NotificationManager mNotificationManager = (NotificationManager)
                    this.getSystemService(Context.NOTIFICATION_SERVICE);
            Intent intent = new Intent(this, MainActivity.class);
            // CLEAR_TOP with SINGLE_TOP reuses a MainActivity already on top instead of stacking a
            // new one. The "isNotification" extra makes a freshly created MainActivity open the
            // Inbox.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                    Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.putExtra("isNotification","True");
            // Request code 0 with flags 0: an existing matching PendingIntent is reused with its
            // original extras. Extras are not part of Intent matching; only the message
            // notifications use request code 0, and they all carry the same extras.
            PendingIntent contentIntent = PendingIntent.getActivity(this, 0, intent, 0);
            NotificationCompat.Builder mBuilder =
                    new NotificationCompat.Builder(this)
                            .setSmallIcon(R.mipmap.ic_launcher)
                            .setContentText(messageObj.getString(key))
                            .setContentTitle("Rugby App")
                            .setTicker("Rugby App")
                            .setContentText(messageObj.getString(key))
                            .setStyle(new NotificationCompat.BigTextStyle()
                                    .bigText(messageObj.getString(key)))
                            .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                            .setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.mipmap.ic_launcher));

            mBuilder.setAutoCancel(true);
            mBuilder.setContentIntent(contentIntent);
            // The id is taken before the increment, so the first notification uses 1 and the next
            // uses 2.
            mNotificationManager.notify(NOTIFICATION_ID++, mBuilder.build());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Here the text is the key's value itself, e.g. {"new_message":"See inbox"}.
     */
    public void newMessageNotification(Bundle extras, String key) {
        String json = extras.getString("app_notify");
        try {
            //create json object
            JSONObject jsonObject = new JSONObject(json);
            NotificationManager mNotificationManager = (NotificationManager)
                    this.getSystemService(Context.NOTIFICATION_SERVICE);

            Intent intent = new Intent(this, MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                    Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.putExtra("isNotification","True");
            // FLAG_UPDATE_CURRENT overwrites the extras of the existing PendingIntent that shares
            // request code 0 and the same target.
            PendingIntent notifIntent = PendingIntent.getActivity(this,0,intent,PendingIntent.FLAG_UPDATE_CURRENT);

            NotificationCompat.Builder mBuilder =
                    new NotificationCompat.Builder(this)
                            .setSmallIcon(R.mipmap.ic_launcher)
                            .setContentText(jsonObject.getString(key))
                            .setContentTitle("Rugby App")
                            .setTicker("Rugby App")
                            .setContentText(jsonObject.getString(key))
                            .setStyle(new NotificationCompat.BigTextStyle()
                                    .bigText(jsonObject.getString(key)))
                            .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                            .setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.mipmap.ic_launcher));
            mBuilder.setAutoCancel(true);
            mBuilder.setContentIntent(notifIntent);
            mNotificationManager.notify(NOTIFICATION_ID++, mBuilder.build());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Expects the text directly under the key, e.g. {"game_status_update":"Half time"}. The tap
     * intent carries no "isNotification" extra.
     */
    public void gameStatusNotification(Bundle extras, String key) {
        String json = extras.getString("app_notify");
        try {
            //create json object
            JSONObject jsonObject = new JSONObject(json);
            NotificationManager mNotificationManager = (NotificationManager)
                    this.getSystemService(Context.NOTIFICATION_SERVICE);
            Intent intent = new Intent(this, MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                    Intent.FLAG_ACTIVITY_SINGLE_TOP);
            // Request code 1 keeps this PendingIntent apart from the message ones (request code 0):
            // extras are ignored in matching, so sharing one would give a message's tap these
            // extras, or this tap theirs.
            PendingIntent contentIntent = PendingIntent.getActivity(this, 1, intent, 0);
            NotificationCompat.Builder mBuilder =
                    new NotificationCompat.Builder(this)
                            .setSmallIcon(R.mipmap.ic_launcher)
                            .setContentText(extras.getString(key))
                            .setContentTitle("Rugby App")
                            .setTicker("Rugby App")
                            .setContentText(jsonObject.getString(key))
                            .setStyle(new NotificationCompat.BigTextStyle()
                                    .bigText(jsonObject.getString(key)))
                            .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                            .setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.mipmap.ic_launcher));
            mBuilder.setAutoCancel(true);
            mBuilder.setContentIntent(contentIntent);
            mNotificationManager.notify(NOTIFICATION_ID++, mBuilder.build());
            // Sent only after the notification is posted. It is skipped if the JSON fails to
            // parse.
            updateGameStatus();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The action must equal the IntentFilter that MainActivity registers in onResume. The
     * broadcast is delivered only while that activity is resumed.
     */
    public void updateGameStatus() {
        Intent intent = new Intent("game_status_receiver");
        sendBroadcast(intent);
    }

    /**
     * Forwards the whole push Bundle under "data" to receivers of "score_receiver".
     */
    public void updateScore(Bundle extras) {
        Intent intent = new Intent("score_receiver");
        intent.putExtra("data", extras);
        sendBroadcast(intent);
    }
}
