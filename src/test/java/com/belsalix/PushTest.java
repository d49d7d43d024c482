/*
 * Feeds push messages to the app the way the device delivers them and checks what GcmIntentService
 * does with them. push() broadcasts each payload, records the wake lock the receiver took and
 * collects the service intent it started. handle() then runs those intents through one service
 * instance on staggered threads and drains the main looper. The test first opens Live Matches and
 * an in-progress match's details. It then checks that the pushes post notifications, replace the
 * list screen's fragment and rewrite the details score, and that every recorded wake lock ends up
 * released.
 */
package com.belsalix;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.PowerManager;
import android.support.v4.app.Fragment;
import android.widget.ListView;
import android.widget.TextView;

import com.belsalix.inbox.InboxFragment;
import com.belsalix.liveMatches.LiveMatchesFragment;
import com.belsalix.liveMatches.liveMatchesDetails.LiveMatchesDetailsActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowPowerManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Push messages reach the app through GcmBroadcastReceiver and GcmIntentService. */
public class PushTest extends ApiTestCase {
    /** The wake lock the receiver takes for each push, until the service is done with it. */
    private static final List<PowerManager.WakeLock> locks = new ArrayList<PowerManager.WakeLock>();

    /** Delivers each payload as the device does and returns the intents the receiver hands to GcmIntentService. */
    private static List<Intent> push(String... payloads) {
        Application app = RuntimeEnvironment.getApplication();
        List<Intent> started = new ArrayList<Intent>();
        for (String payload : payloads) {
            // The action and the category are those of a real push; the payload rides in the
            // "app_notify" extra.
            Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory("com.belsalix");
            push.putExtra("app_notify", payload);
            app.sendBroadcast(push);
            // Idling delivers the broadcast, so the receiver has taken its lock and started the
            // service before the next payload. getLatestWakeLock returns only the newest lock, so
            // each one must be read right away.
            shadowOf(Looper.getMainLooper()).idle();
            locks.add(ShadowPowerManager.getLatestWakeLock());
            Intent service = shadowOf(app).getNextStartedService();
            // Fails unless the receiver's intent targets GcmIntentService.
            assertEquals(GcmIntentService.class.getName(), service.getComponent().getClassName());
            started.add(service);
        }
        return started;
    }

    /**
     * One GcmIntentService handles the intents in their order, as its worker does, but each on its own thread
     * half a second after the last (the service sleeps about 25 s per message); then the broadcasts are delivered.
     */
    private static void handle(List<Intent> intents) throws InterruptedException {
        // Built from the first intent only; every intent, the first included, then goes straight
        // to onHandleIntent on this one instance.
        final GcmIntentService service = Robolectric.buildService(GcmIntentService.class, intents.get(0)).create().get();
        List<Thread> threads = new ArrayList<Thread>();
        for (final Intent intent : intents) {
            Thread thread = new Thread(new Runnable() {
                public void run() {
                    service.onHandleIntent(intent);
                }
            });
            thread.start();
            threads.add(thread);
            // Each handler runs long, so the half-second gap makes the threads begin in push order
            // and the score update applies after the earlier messages.
            Thread.sleep(500);
        }
        for (Thread thread : threads) {
            thread.join();
        }
        // UI updates the handlers posted to the main looper run only here, after every thread has
        // joined.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void idle320() {
        shadowOf(Looper.getMainLooper()).idleFor(320, TimeUnit.MILLISECONDS);
    }

    @Test
    public void pushesNotifyAndUpdateTheOpenScreens() throws Exception {
        signedIn("[\"1\",\"3\"]");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle320();
        main.mDrawerListView.performItemClick(null, 1, 1);
        idle320();
        Fragment live = main.getSupportFragmentManager().findFragmentById(R.id.container);
        final ListView rows = (ListView) live.getView().findViewById(R.id.dateWiseListView);
        waitUntil(new Check() {
            public boolean ok() {
                return rows.getAdapter() != null && rows.getChildCount() > 0;
            }
        });
        // an in-progress match's details, opened from the list (the main screen stays resumed under it here);
        // its elapsed-time poll lands first, so only the push changes the score afterwards
        rows.performItemClick(rows.getChildAt(0), 0, 0);
        // Robolectric does not launch the started activity, so the details screen is built by hand
        // from the intent the row tap produced.
        Intent open = shadowOf(main).getNextStartedActivity();
        LiveMatchesDetailsActivity details = Robolectric.buildActivity(LiveMatchesDetailsActivity.class, open).setup().get();
        final TextView score = (TextView) details.findViewById(R.id.score);
        waitUntil(new Check() {
            public boolean ok() {
                // A score ending in an apostrophe is the elapsed-minute display, showing the poll
                // has landed before any push.
                return score.getText().toString().endsWith("'");
            }
        });
        // This id goes into the score push so its first entry targets the open match; the second
        // entry's id "0" must leave this screen's score untouched.
        String id = new JSONObject(open.getStringExtra("data")).getString("id");

        handle(push("{\"message\":{\"message\":\"Kick-off soon\"}}",
                "{\"new_message\":\"See inbox\"}",
                "{\"game_status_update\":\"Half time\"}",
                "{\"game_score_update\":[{\"id\":\"" + id + "\",\"goals_teama\":\"30\",\"goals_teamb\":\"7\"},"
                        + "{\"id\":\"0\",\"goals_teama\":\"1\",\"goals_teamb\":\"1\"}]}",
                "{\"message\":"));

        // message, new_message and game_status_update post one each; the score update and the malformed one none
        ShadowNotificationManager notifications = shadowOf((NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE));
        assertEquals(3, notifications.size());
        // Keying by the notification text finds each one whatever order they were posted in.
        Map<String, Notification> byText = new HashMap<String, Notification>();
        for (Notification n : notifications.getAllNotifications()) {
            byText.put(n.extras.getCharSequence(Notification.EXTRA_TEXT).toString(), n);
        }
        assertTrue(byText.containsKey("Half time"));
        Intent tap = null;
        for (String text : new String[]{"Kick-off soon", "See inbox"}) {
            // The saved intent is where a tap leads; both message kinds open MainActivity flagged
            // "isNotification" "True". After the loop, tap holds the "See inbox" one.
            tap = shadowOf(byText.get(text).contentIntent).getSavedIntent();
            assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
            assertEquals("True", tap.getStringExtra("isNotification"));
        }
        // A launch from the "See inbox" tap must open the Inbox screen directly.
        MainActivity fromTap = Robolectric.buildActivity(MainActivity.class, tap).setup().get();
        idle320();
        assertTrue(fromTap.getSupportFragmentManager().findFragmentById(R.id.container) instanceof InboxFragment);

        Fragment reloaded = main.getSupportFragmentManager().findFragmentById(R.id.container);
        assertTrue(reloaded instanceof LiveMatchesFragment);
        // A different LiveMatchesFragment instance in the container shows that a push replaced the
        // screen rather than leaving the old one.
        assertNotSame(live, reloaded);
        // The pushed goals appear as team A, then team B: 30 and 7 give "30 - 7".
        assertEquals("30 - 7", score.getText().toString());
        // One lock per payload, the malformed one included, so five in all; none may still be held
        // once handling is over.
        assertEquals(5, locks.size());
        for (PowerManager.WakeLock lock : locks) {
            assertFalse(lock.isHeld());
        }
    }
}
