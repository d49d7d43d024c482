/*
 * Drives MainActivity under Robolectric after the base class's signed-in setup, advancing the
 * paused main looper by fixed spans so posted and delayed work runs. One test taps each of the
 * nine drawer rows and checks the action-bar title, the fragment in the container and the checked
 * row. Another checks the two-press Back rule. The last opens data screens and destroys the
 * activity before their answers are read, so a late answer meets a dead screen and must not throw.
 */
package com.belsalix;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.ListView;

import com.belsalix.common.Utilities;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The main screen's drawer and its Back rule. */
public class MainActivityTest extends ApiTestCase {

    /**
     * Moves the main looper's clock forward by ms and runs every message due in that span; it does
     * not wait for other threads.
     */
    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(ms, TimeUnit.MILLISECONDS);
    }

    @Test
    public void eachDrawerItemOpensItsScreenAndTitle() throws Exception {
        signedIn("[\"3\"]");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // 400 ms lets startup work posted after setup finish before the first tap.
        idle(400);
        String[] titles = {"Watch on Other Devices", "Live Matches", "Points Table", "Player Stats", "Complete Schedule",
                "Favorite Teams", "Inbox", "FAQs", "Settings"};
        String[] screens = {"watchOnOthersDevices.WatchOnOthersFragment", "liveMatches.LiveMatchesFragment",
                "pointsTable.PointsTableViewPagerFragment", "playerStats.PlayersStatsFragment", "liveMatches.LiveMatchesFragment",
                "favTeams.FavTeamsFragment", "inbox.InboxFragment", "faqs.FAQsFragment", "settings.SettingsFragment"};
        ListView drawer = (ListView) main.findViewById(R.id.drawerListView);
        assertEquals(9, drawer.getAdapter().getCount());
        for (int i = 0; i < 9; i++) {
            // The row view comes from the adapter so the click carries a real view; the position
            // is also passed as the id.
            drawer.performItemClick(drawer.getAdapter().getView(i, null, drawer), i, i);
            idle(320);
            Fragment shown = main.getSupportFragmentManager().findFragmentById(R.id.container);
            assertEquals(titles[i], main.getSupportActionBar().getTitle());
            assertEquals("com.belsalix." + screens[i], shown.getClass().getName());
            assertEquals(i, drawer.getCheckedItemPosition());
            // Rows 1 and 4 both show LiveMatchesFragment; only the saved "LiveMatchesFragment"
            // value tells them apart, "True" for Live Matches and "False" for Complete Schedule.
            if (i == 1 || i == 4) {
                assertEquals(i == 1 ? "True" : "False", Utilities.getSaveData(main, "LiveMatchesFragment"));
            }
        }
    }

    @Test
    public void backToastsThenLeavesWhenPressedAgainWithin1200ms() throws Exception {
        signedIn("[\"3\"]");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle(400);
        main.onBackPressed();
        assertEquals("Press again to exit", ShadowToast.getTextOfLatestToast());
        // 1500 ms is past the 1200 ms window, so the next press counts as a first press again and
        // only toasts.
        idle(1500);
        main.onBackPressed();
        assertEquals(2, ShadowToast.shownToastCount());
        assertFalse(main.isFinishing());
        // 800 ms is inside the window, so this third press finishes the activity.
        idle(800);
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void aScreenLeftBeforeItsAnswerComesLetsItGo() throws Exception {
        signedIn("[\"3\"]");
        // Points Table, Player Stats, Favorite Teams, Inbox, FAQs
        for (int item : new int[]{2, 3, 5, 6, 7}) {
            ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
            idle(400);
            // the screen asks for its data, then the user leaves the app before the answer is read
            controller.get().onNavigationDrawerItemSelected(item);
            controller.get().getSupportFragmentManager().executePendingTransactions();
            controller.pause().stop().destroy();
            // 25 rounds of idling plus a real sleep give background answers about half a second to
            // arrive after destroy; the test passes if nothing throws.
            for (int i = 0; i < 25; i++) {
                idle(20);
                Thread.sleep(20);
            }
        }
    }
}
