/*
 * Drives the app's fixture screens through Robolectric against the local ApiServer, which a
 * signed-in user reaches after open() clicks a drawer item. Each test picks a tab with tab(),
 * flattens its ListView or ExpandableListView into readable strings with row(), rows() and
 * groups(), and compares them with what ApiServer computes from its seed data. The controller and
 * main fields are set by open() and read by every helper after it, so open() must run first in
 * each test. Activities the app starts are taken one at a time from Robolectric's started-activity
 * queue by nextStarted().
 */
package com.belsalix.liveMatches;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.belsalix.ApiTestCase;
import com.belsalix.MainActivity;
import com.belsalix.R;
import com.belsalix.authentication.UserModel;
import com.belsalix.common.Utilities;
import com.belsalix.liveMatches.liveMatchesDetails.LiveMatchesDetailsActivity;
import com.belsalix.liveMatches.tabs.LiveMatchesModel;
import com.google.gson.Gson;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import apistub.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The fixture tabs of Live Matches and Complete Schedule, search, the live badge, match details. */
public class FixturesTest extends ApiTestCase {
    /**
     * Matches the start_at text ApiServer formats with "EEE dd MMM HH:mm": a three-letter weekday,
     * two-digit day, three-letter month and a 24-hour time. Kickoffs are offsets from the moment
     * the server started, so the text changes on every run and is masked as <start>.
     */
    private static final String START = "[A-Z][a-z]{2} \\d{2} [A-Z][a-z]{2} \\d{2}:\\d{2}";
    /**
     * Kept so a test can pause and resume the same MainActivity after open().
     */
    private ActivityController<MainActivity> controller;
    private MainActivity main;

    /** Signs in with these favourite teams and opens the main screen on a drawer item. */
    private void open(String teams, int item) throws Exception {
        // The favourite team ids in the string become the by_user groups on the favourites tab, in
        // the order given.
        signedIn(teams);
        // setup() runs the activity through create, start and resume, so the drawer list exists by
        // the next line.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        ListView drawer = main.mDrawerListView;
        // The view is built fresh from the adapter rather than read from the screen, so the click
        // works even if the row is not laid out; 1 opens Live Matches and 4 Complete Schedule in
        // these tests.
        drawer.performItemClick(drawer.getAdapter().getView(item, null, drawer), item, item);
        // Advances the paused main looper by 400 ms so the screen switch posted by the click runs
        // before any view is looked up.
        shadowOf(Looper.getMainLooper()).idleFor(400, TimeUnit.MILLISECONDS);
    }

    /** Clicks the tab strip's tab and returns that page once its list shows (1.5 s at most: an empty answer leaves the text). */
    private ViewGroup tab(int page) {
        ((ViewGroup) ((ViewGroup) main.findViewById(R.id.pager_title_strip)).getChildAt(0)).getChildAt(page).performClick();
        // Page index maps to list id: 0 by date, 1 by pool, 2 results, 3 favourites.
        final int id = new int[]{R.id.dateWiseListView, R.id.poolListView, R.id.recentResultsListView, R.id.favListView}[page];
        // The 1.5 s cap ends the wait on a page whose answer was empty, where the list stays
        // hidden and the empty text shows instead.
        final long since = System.currentTimeMillis();
        waitUntil(new Check() {
            public boolean ok() {
                View list = main.findViewById(id);
                return list != null && (list.getVisibility() == View.VISIBLE || System.currentTimeMillis() > since + 1500);
            }
        });
        // The parent is the page itself: child 0 is the list and child 1 the empty-state TextView
        // that tests read with getChildAt(1).
        return (ViewGroup) main.findViewById(id).getParent();
    }

    /** A fixture row as the user reads it: pool label, teams, start (or Full Time and score), badge. */
    private static String row(View v) {
        // For a finished match the date field holds "Full Time", which does not match START and so
        // stays as it is, as in "Warm-Up England v France Full Time 21-13".
        String s = text(v, R.id.pool) + " " + text(v, R.id.team1Name) + " v " + text(v, R.id.team2Name) + " "
                + text(v, R.id.date).replaceAll(START, "<start>");
        // The score is added only when its layout is visible, which the expected rows show for
        // finished matches alone.
        if (v.findViewById(R.id.scoreLay).getVisibility() == View.VISIBLE) {
            s += " " + text(v, R.id.teamAScore) + "-" + text(v, R.id.teamBScore);
        }
        ImageView live = (ImageView) v.findViewById(R.id.live);
        if (live.getVisibility() == View.VISIBLE) {
            // The badge colour is read from the drawable's resource id: in these tests in-progress
            // matches show btn_red, pending ones grey.
            s += shadowOf(live.getDrawable()).getCreatedFromResId() == R.drawable.btn_red ? " red" : " grey";
        }
        return s;
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<String>();
        // Every row is built from the adapter, not from visible children, so the whole list is
        // read however short the screen is.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            rows.add(row(list.getAdapter().getView(i, null, list)));
        }
        return rows;
    }

    /** Group headers, each followed by its rows. */
    private static List<String> groups(ExpandableListView list) {
        ExpandableListAdapter a = list.getExpandableListAdapter();
        List<String> rows = new ArrayList<String>();
        for (int g = 0; g < a.getGroupCount(); g++) {
            // A header line is prefixed with "# " so headers and rows can be told apart in one
            // flat list; a group with no children gives a header with nothing after it.
            rows.add("# " + text(a.getGroupView(g, false, null, list), R.id.poolName));
            for (int c = 0; c < a.getChildrenCount(g); c++) {
                rows.add(row(a.getChildView(g, c, false, null, list)));
            }
        }
        return rows;
    }

    private static ListView list(ViewGroup page) {
        // Relies on the list being the page's first child, as tab() returns it.
        return (ListView) page.getChildAt(0);
    }

    private static Intent nextStarted() {
        final ShadowApplication app = shadowOf((Application) RuntimeEnvironment.getApplication());
        // The start may follow an asynchronous network answer, so the queue is polled until an
        // intent appears.
        waitUntil(new Check() {
            public boolean ok() {
                return app.peekNextStartedActivity() != null;
            }
        });
        // getNextStartedActivity removes the intent it returns, so the next call yields the
        // activity started after it.
        return app.getNextStartedActivity();
    }

    private void search(String text) {
        SearchView search = (SearchView) MenuItemCompat.getActionView(main.toolbar.getMenu().findItem(R.id.action_search));
        // False sets the text without submitting it; filtering then rests only on the query text
        // changing.
        search.setQuery(text, false);
    }

    @Test
    public void liveMatchesTabsShowTheMatchesInProgress() throws Exception {
        open("[\"13\",\"3\"]", 1);
        assertEquals("Live Matches", main.getSupportActionBar().getTitle());
        // by_date rows follow ApiServer's ascending kickoff order, and every row here is red
        // because the Live Matches tabs ask only for in_progress matches.
        assertEquals("[Pool C New Zealand v Tonga <start> red, Pool A England v Wales <start> red, Pool D Ireland v France <start> red]",
                rows(list(tab(0))).toString());
        assertEquals("[# Pool A, Pool A England v Wales <start> red, # Pool C, Pool C New Zealand v Tonga <start> red, "
                + "# Pool D, Pool D Ireland v France <start> red]", groups((ExpandableListView) list(tab(1))).toString());
        // The results tab lists the finished matches, ten in the seed data.
        assertEquals(10, list(tab(2)).getAdapter().getCount());
        // Italy has no match in progress: its header stands empty above Wales's.
        assertEquals("[# Italy, # Wales, Wales England v Wales <start> red]", groups((ExpandableListView) list(tab(3))).toString());
    }

    @Test
    public void withNoLiveMatchTheEmptyTextOpensCompleteSchedule() throws Exception {
        open("[]", 1);
        // The favourites page has no rows here because the user has no teams, so its child 1, the
        // empty text, shows.
        TextView none = (TextView) tab(3).getChildAt(1);
        assertEquals(View.VISIBLE, none.getVisibility());
        assertEquals("No Live Fixtures \n Click to view  complete schedule", none.getText().toString());
        none.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(400, TimeUnit.MILLISECONDS);
        assertEquals("Complete Schedule", main.getSupportActionBar().getTitle());
        // After switching screens the stored "LiveMatchesFragment" flag reads "False".
        assertEquals("False", Utilities.getSaveData(main, "LiveMatchesFragment"));
        // 11 is the unfinished count (pending plus in progress) that Complete Schedule's by-date
        // tab shows.
        assertEquals(11, list(tab(0)).getAdapter().getCount());
    }

    @Test
    public void withNoFinishedMatchTheResultsTabSaysSo() throws Exception {
        // the stand-in before the tournament: every match is still to come
        api.stop();
        // Read from the default path ApiServer.start uses when "api.data" is unset.
        String data = new String(Files.readAllBytes(Paths.get("stubs/api/data.json")), "UTF-8");
        File early = File.createTempFile("data", ".json");
        early.deleteOnExit();
        // Every kickoff becomes 60 minutes after the new server's startMillis, so status() gives
        // "pending" for the first hour and no match is finished when the results tab asks.
        Files.write(early.toPath(), data.replaceAll("\"kickoff\": -?\\d+", "\"kickoff\": 60").getBytes("UTF-8"));
        // ApiServer.start reads this property once, while seeding, to pick the data file.
        System.setProperty("api.data", early.getPath());
        // Restarted on 8765, the port the badge test expects in the channel URL; startMillis is
        // taken anew, so the 60-minute offsets count from this moment.
        api = ApiServer.start(8765);
        // Cleared at once so servers started later go back to the default data file.
        System.clearProperty("api.data");
        open("[\"3\"]", 4);
        TextView none = (TextView) tab(2).getChildAt(1);
        assertEquals(View.VISIBLE, none.getVisibility());
        assertEquals("No Fixtures", none.getText().toString());
    }

    @Test
    public void completeScheduleTabsShowUnfinishedAnyFinishedAndFavouriteMatches() throws Exception {
        open("[\"13\",\"3\"]", 4);
        List<String> byDate = rows(list(tab(0)));
        // 11 unfinished rows sorted by ascending kickoff: the in-progress matches come first, then
        // the pending ones.
        assertEquals(11, byDate.size());
        assertEquals("Pool C New Zealand v Tonga <start> red", byDate.get(0));
        // Index 3 is the first pending match, hence the grey badge after three red ones.
        assertEquals("Pool D Italy v France <start> grey", byDate.get(3));
        assertEquals("Pool QF - Quarter Final 1 Wales v South Africa <start> grey", byDate.get(7));

        List<String> byPool = groups((ExpandableListView) list(tab(1)));
        // ApiServer answers all eight pools for status any, so 8 headers plus 11 unfinished and 10
        // finished rows give 29.
        assertEquals(29, byPool.size());
        assertEquals("# Warm-Up", byPool.get(0));
        assertEquals("Warm-Up England v France Full Time 21-13", byPool.get(1));
        assertTrue(byPool.contains("Quarter Finals - Quarter Final 1 Wales v South Africa <start> grey"));
        // The Finals header sits at 27, with its one match as the last entry at 28.
        assertEquals("# Finals", byPool.get(27));

        List<String> results = rows(list(tab(2)));
        assertEquals(10, results.size());
        // Finished matches are sorted latest kickoff first, so the most recent result leads and
        // the earliest, the warm-up match, ends the list of ten.
        assertEquals("Pool A Wales v Fiji Full Time 23-13", results.get(0));
        assertEquals("Warm-Up England v France Full Time 21-13", results.get(9));

        // Each favourite group mixes finished and unfinished matches in ascending kickoff order,
        // since status any keeps the ascending sort.
        assertEquals("[# Italy, Italy Italy v France <start> grey, Italy Ireland v Italy <start> grey, # Wales, "
                + "Wales Wales v Ireland Full Time 16-10, Wales Australia v Wales Full Time 28-28, Wales Wales v Fiji Full Time 23-13, "
                + "Wales England v Wales <start> red, Wales - Quarter Final 1 Wales v South Africa <start> grey]",
                groups((ExpandableListView) list(tab(3))).toString());

        // The last stage stays expanded by index; Live Matches' BY POOL has fewer groups and opens none of them.
        ExpandableListView pools = (ExpandableListView) list(tab(1));
        // Group 7 is the Finals stage, the last of ApiServer's eight pool keys.
        int finals = pools.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(7));
        // Clicking the header at its flat position goes through the list's own click handling,
        // which toggles the group the way a tap would.
        pools.performItemClick(pools.getExpandableListAdapter().getGroupView(7, false, null, pools), finals, finals);
        assertTrue(pools.isGroupExpanded(7));
        ListView drawer = main.mDrawerListView;
        // Drawer item 1 goes back to Live Matches, whose by-pool tab holds only three groups, so
        // index 7 does not exist there.
        drawer.performItemClick(drawer.getAdapter().getView(1, null, drawer), 1, 1);
        shadowOf(Looper.getMainLooper()).idleFor(400, TimeUnit.MILLISECONDS);
        // Same three groups as in the first test, none expanded by the index carried over from
        // Complete Schedule.
        assertEquals("[# Pool A, Pool A England v Wales <start> red, # Pool C, Pool C New Zealand v Tonga <start> red, "
                + "# Pool D, Pool D Ireland v France <start> red]", groups((ExpandableListView) list(tab(1))).toString());
    }

    @Test
    public void resumingAgainRefetchesOnceOverAndRowsStayTappableMeanwhile() throws Exception {
        open("[\"3\"]", 4);
        ListView byDate = list(tab(0));
        ExpandableListView pools = (ExpandableListView) list(tab(1));
        // Expanded so the first child of group 0 has a flat position and an on-screen view for the
        // tap below.
        pools.expandGroup(0);
        // back twice from another screen, before the fetches answer; a tap on the pool list meanwhile
        controller.pause().resume().pause().resume();
        // With group 0 expanded its header is at flat position 0 and its first child at 1.
        int first = pools.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, 0));
        pools.performItemClick(pools.getChildAt(first), first, first);
        // The started intent carries the tapped match as JSON in "data"; id "1" shows the tap
        // reached the row's data while fetches were in flight.
        assertEquals("1", new Gson().fromJson(nextStarted().getStringExtra("data"), LiveMatchesModel.class).getId());
        // No callback marks both fetches done, so the test waits a fixed second of real time.
        final long end = System.currentTimeMillis() + 1000;
        waitUntil(new Check() {
            public boolean ok() {
                return System.currentTimeMillis() > end;
            }
        });
        // The counts equal one answer's, 11 and 29, so the repeated fetches left neither doubled
        // nor missing rows.
        assertEquals(11, byDate.getAdapter().getCount());
        assertEquals(29, groups(pools).size());
    }

    @Test
    public void searchKeepsRowsWhoseTeamNamesStartWithTheText() throws Exception {
        open("[\"3\"]", 4);
        final ListView byDate = list(tab(0));
        // "fr" keeps the three rows where a team name starts with it, regardless of case; France
        // is the team every time.
        search("fr");
        waitUntil(new Check() {
            public boolean ok() {
                return byDate.getAdapter().getCount() == 3;
            }
        });
        assertEquals("[Pool D Ireland v France <start> red, Pool D Italy v France <start> grey, "
                + "Pool QF - Quarter Final 2 New Zealand v France <start> grey]", rows(byDate).toString());
        // An empty query brings back all 11 rows.
        search("");
        waitUntil(new Check() {
            public boolean ok() {
                return byDate.getAdapter().getCount() == 11;
            }
        });
        // no constraint at all keeps every row too
        final boolean[] done = {false};
        ((Filterable) byDate.getAdapter()).getFilter().filter(null, new Filter.FilterListener() {
            // The listener is the only signal that the null-constraint filter has finished, hence
            // the flag.
            public void onFilterComplete(int count) {
                done[0] = true;
            }
        });
        waitUntil(new Check() {
            public boolean ok() {
                return done[0];
            }
        });
        assertEquals(11, byDate.getAdapter().getCount());

        final ListView results = list(tab(2));
        // Searching on the results tab filters that tab's adapter: two finished matches involve a
        // team starting "Sc".
        search("Sc");
        waitUntil(new Check() {
            public boolean ok() {
                return results.getAdapter().getCount() == 2;
            }
        });
        assertEquals("[Pool B Japan v Scotland Full Time 17-17, Pool B South Africa v Scotland Full Time 46-6]", rows(results).toString());
    }

    @Test
    public void badgeToastsThePendingStartOrOffersTheLiveChannelAndPureVpn() throws Exception {
        open("[\"3\"]", 4);
        ListView byDate = list(tab(0));
        // Row 3 is pending, so its badge only shows a toast with the start time.
        byDate.getAdapter().getView(3, null, byDate).findViewById(R.id.live).performClick();
        assertTrue(ShadowToast.getTextOfLatestToast().matches("This match will be live on " + START));

        // Row 0 is in progress; its badge opens the tips dialog instead of a toast.
        View live = byDate.getAdapter().getView(0, null, byDate).findViewById(R.id.live);
        // Negative is clicked first so the "Tracker" log entries come in the order read below.
        for (int button : new int[]{DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_POSITIVE}) {
            live.performClick();
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            assertEquals("Live Streaming Tips", text(dialog.getWindow().getDecorView(), R.id.alertTitle));
            dialog.getButton(button).performClick();
            // Negative opens the live channel URL ApiServer returns from app/channel; positive
            // opens an app's store page.
            assertEquals(button == DialogInterface.BUTTON_NEGATIVE ? "http://127.0.0.1:8765/live"
                    : "market://details?id=com.gaditek.purevpnics", nextStarted().getDataString());
        }
        // The two taps are logged under "Tracker" in click order, one entry each.
        assertTrue(ShadowLog.getLogsForTag("Tracker").get(0).msg.contains("Redirect to Live"));
        assertTrue(ShadowLog.getLogsForTag("Tracker").get(1).msg.contains("Redirect to install PureVpn"));
    }

    @Test
    public void detailsOfAMatchInProgressPollTheTimeAndApplyScorePushes() throws Exception {
        open("[\"3\"]", 4);
        ListView byDate = list(tab(0));
        // Row 1 of by date is England v Wales, a match in progress.
        byDate.performItemClick(byDate.getAdapter().getView(1, null, byDate), 1, 1);
        final LiveMatchesDetailsActivity details = Robolectric.buildActivity(LiveMatchesDetailsActivity.class, nextStarted()).setup().get();
        assertEquals("England", text(details.findViewById(android.R.id.content), R.id.team1));
        assertEquals("Wales", text(details.findViewById(android.R.id.content), R.id.team2));
        // The title strip's first child holds the tab views; only the first two are checked.
        ViewGroup tabs = (ViewGroup) ((ViewGroup) details.findViewById(R.id.pager_title_strip)).getChildAt(0);
        assertEquals("POKE NOW TWEETS", ((TextView) tabs.getChildAt(0)).getText() + " " + ((TextView) tabs.getChildAt(1)).getText());
        final TextView score = (TextView) details.findViewById(R.id.score);
        // Score and elapsed minutes from teams/fixture/timeElapsed share one TextView; either 30
        // or 31 matches, so a minute ending during the test does not fail it.
        waitUntil(new Check() {
            public boolean ok() {
                return score.getText().toString().matches("12 - 9\n3[01]'");
            }
        });

        // Two updates in one push: only this match's (the last one) is applied.
        Bundle data = new Bundle();
        data.putString("app_notify", "{\"game_score_update\":[{\"id\":\"13\",\"goals_teama\":\"26\",\"goals_teamb\":\"3\"},"
                + "{\"id\":\"7\",\"goals_teama\":\"19\",\"goals_teamb\":\"9\"}]}");
        // The broadcast action and the extras layout ("data" bundle holding "app_notify") are what
        // the details screen's receiver is expected to read.
        details.sendBroadcast(new Intent("score_receiver").putExtra("data", data));
        // Runs the broadcast delivery queued on the main looper.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("19 - 9", score.getText().toString());
        // the next elapsed-time poll keeps the pushed score
        UserModel user = UserModel.getInstance(details);
        // Called directly to trigger one poll instead of waiting for the screen's own schedule.
        details.getFixtureTime(user.getId(), user.getToken());
        waitUntil(new Check() {
            public boolean ok() {
                return score.getText().toString().endsWith("'");
            }
        });
        // The poll rewrites only the minutes; the pushed 19 - 9 stays rather than being reset.
        assertTrue(score.getText().toString().matches("19 - 9\n3[01]'"));
    }

    @Test
    public void detailsScoreLineShowsTheStartWhenPendingAndFullTimeWhenFinished() throws Exception {
        open("[\"3\"]", 4);
        ListView byDate = list(tab(0));
        // Row 3 of by date is a pending match, so its score line should hold its start time.
        byDate.performItemClick(byDate.getAdapter().getView(3, null, byDate), 3, 3);
        LiveMatchesDetailsActivity pending = Robolectric.buildActivity(LiveMatchesDetailsActivity.class, nextStarted()).setup().get();
        // A pending match shows no score, just the start time in START's format.
        assertTrue(text(pending.findViewById(android.R.id.content), R.id.score).matches(START));

        ListView results = list(tab(2));
        // Row 0 of the results tab is the most recently finished match.
        results.performItemClick(results.getAdapter().getView(0, null, results), 0, 0);
        LiveMatchesDetailsActivity finished = Robolectric.buildActivity(LiveMatchesDetailsActivity.class, nextStarted()).setup().get();
        assertEquals("Wales", text(finished.findViewById(android.R.id.content), R.id.team1));
        // A finished match shows its score with "Full Time" on the second line where a live one
        // shows the minutes.
        assertEquals("23 - 13\nFull Time", text(finished.findViewById(android.R.id.content), R.id.score));
    }
}
