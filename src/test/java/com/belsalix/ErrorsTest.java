/*
 * Checks that the main and match-detail screens show toasts when the server is down or refuses
 * requests. Each test builds activities, idles the looper and waits for the running total of
 * toasts to reach a target, then checks the latest text. Toast counts add up across the whole
 * test, so each target includes every toast shown before it.
 */
package com.belsalix;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.belsalix.common.Utilities;
import com.belsalix.liveMatches.liveMatchesDetails.LiveMatchesDetailsActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The data screens tell the user when the connection is missing or the server refuses a request. */
public class ErrorsTest extends ApiTestCase {

    /**
     * Waits for an exact total, so an extra toast makes the wait time out.
     */
    private static void waitForToasts(final int count) {
        waitUntil(new Check() {
            public boolean ok() {
                return ShadowToast.shownToastCount() == count;
            }
        });
    }

    /** The details of an in-progress match the stand-in does not know: its pokes and elapsed time are asked for. */
    private static void openUnknownLiveMatch() {
        // The extra is the fixture JSON the details activity reads; id 99 is absent from the
        // server's data.
        Intent open = new Intent(RuntimeEnvironment.getApplication(), LiveMatchesDetailsActivity.class);
        open.putExtra("data", "{\"id\":\"99\",\"status\":\"in_progress\",\"pool\":\"A\","
                + "\"teama\":{\"name\":\"England\",\"goals\":\"1\",\"picture\":\"eng.png\"},"
                + "\"teamb\":{\"name\":\"Wales\",\"goals\":\"0\",\"picture\":\"wal.png\"}}");
        Robolectric.buildActivity(LiveMatchesDetailsActivity.class, open).setup();
    }

    /**
     * Stops the server after signing in, so every request the screens send fails with no
     * connection.
     */
    @Test
    public void withoutConnectionTheScreensSaySo() throws Exception {
        signedIn("[\"1\",\"3\"]");
        // Stopped after signing in, because signedIn needs the server to answer.
        api.stop();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs the main looper for 320 ms of scheduled time before polling for toasts.
        shadowOf(Looper.getMainLooper()).idleFor(320, TimeUnit.MILLISECONDS);
        // The main screen's requests give two toasts in all; the fixture area also shows its own
        // no-access text, checked below.
        waitForToasts(2);
        assertEquals("No internet Access, Check your internet connection.", ShadowToast.getTextOfLatestToast());
        assertEquals("No internet Access", ((TextView) main.findViewById(R.id.noFixture)).getText().toString());

        // the match details: its pokes, its tweets and its elapsed-time poll each say so
        openUnknownLiveMatch();
        // Three more on top of the first two: 2 + 3 = 5.
        waitForToasts(5);
        assertEquals("No internet Access, Check your internet connection.", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Logs in as a user the server does not know, so its requests are refused.
     */
    @Test
    public void refusedRequestsToastTheReason() throws Exception {
        // Written directly rather than through signedIn, so the server has no such user.
        Utilities.saveData(RuntimeEnvironment.getApplication(), "UserModel", "{\"id\":\"99\",\"token\":\"x\"}");
        Utilities.saveData(RuntimeEnvironment.getApplication(), "isLoggedInn", "True");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(320, TimeUnit.MILLISECONDS);
        // The main screen's two refused requests must give two toasts, the latest reading "In
        // Active".
        waitForToasts(2);
        assertEquals("In Active", ShadowToast.getTextOfLatestToast());
        // Picks the drawer item at position 3, whose screen sends one more refused request.
        main.mDrawerListView.performItemClick(null, 3, 3);
        shadowOf(Looper.getMainLooper()).idleFor(320, TimeUnit.MILLISECONDS);
        // One more toast: 2 + 1 = 3.
        waitForToasts(3);
        assertEquals("In Active", ShadowToast.getTextOfLatestToast());

        // a match the stand-in does not know: its pokes and its elapsed time both answer 400
        signedIn("[\"1\",\"3\"]");
        // signedIn just above replaced the unknown user with a registered one, so only the unknown
        // match is refused now.
        openUnknownLiveMatch();
        // Two toasts for the two 400 answers: 3 + 2 = 5.
        waitForToasts(5);
        assertEquals("In valid", ShadowToast.getTextOfLatestToast());
    }
}
