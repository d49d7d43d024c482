/*
 * Opens the app's data screens as a user does and checks the rows they load from the test API.
 * Drawer screens are opened by tapping rows on one shared MainActivity; match tabs live in a
 * details activity built from fixture JSON. loaded() waits until a list has an adapter and drawn
 * rows, and column() reads one TextView from each drawn row. Order checks therefore cover only
 * visible rows, while counts come from the adapter. Tabs are switched by clicking the title
 * strip's children, and each tab's fragment is then found by its class. Started activities are
 * taken from the shadow application's queue instead of being run.
 */
package com.belsalix;

import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.belsalix.authentication.UserModel;
import com.belsalix.faqs.FAQsFragment;
import com.belsalix.favTeams.FavTeamsFragment;
import com.belsalix.inbox.InboxFragment;
import com.belsalix.liveMatches.liveMatchesDetails.LiveMatchesDetailsActivity;
import com.belsalix.liveMatches.liveMatchesDetails.pokeNow.PokeNowFragment;
import com.belsalix.liveMatches.liveMatchesDetails.tweets.TweetsFragment;
import com.belsalix.liveMatches.tabs.LiveMatchesModel;
import com.belsalix.pickFavTeams.PickYourTeamActivity;
import com.belsalix.playerStats.PlayersStatsFragment;
import com.belsalix.pointsTable.PointsTableViewPagerFragment;
import com.belsalix.watchOnOthersDevices.WatchOnOthersFragment;
import com.google.gson.Gson;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLog;

import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The drawer's data screens and the match details' tabs, opened as a user opens them. */
public class ScreensTest extends ApiTestCase {
    /**
     * Created lazily by openDrawer so every drawer tap within one test shares a single main
     * activity. JUnit makes a new test object per test, so it starts null each time.
     */
    private ActivityController<MainActivity> controller;

    /**
     * The shadow application queues the intents that taps start; tests pop them from here.
     */
    private static ShadowApplication app() {
        return shadowOf((Application) RuntimeEnvironment.getApplication());
    }

    private static void idle(long ms) {
        // Moves the main looper's clock forward by ms and runs every message due in that span.
        shadowOf(Looper.getMainLooper()).idleFor(ms, TimeUnit.MILLISECONDS);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Launches the main screen (on Complete Schedule) and taps the drawer row; returns the screen's fragment. */
    private Fragment openDrawer(int position) {
        // Only the first call builds the activity and waits out its startup; later calls reuse it,
        // so a test can open several screens in turn.
        if (controller == null) {
            controller = Robolectric.buildActivity(MainActivity.class).setup();
            idle(400);
        }
        ListView drawer = controller.get().mDrawerListView;
        // Passing the adapter's own row view and using the position as the id mirrors a real tap.
        drawer.performItemClick(drawer.getAdapter().getView(position, null, drawer), position, position);
        // 400 ms lets the fragment transaction and the title change run before the container is
        // read.
        idle(400);
        return controller.get().getSupportFragmentManager().findFragmentById(R.id.container);
    }

    private static ListView loaded(Fragment fragment, int id) {
        final ListView list = (ListView) fragment.getView().findViewById(id);
        // Waits for an adapter and at least one laid-out child, so callers can read rows
        // immediately after.
        waitUntil(new Check() {
            public boolean ok() {
                return list.getAdapter() != null && list.getChildCount() > 0;
            }
        });
        return list;
    }

    /** The text of view id in each shown row of the list. */
    private static List<String> column(ListView list, int id) {
        List<String> texts = new ArrayList<String>();
        // Reads only the children that are laid out, not the adapter's full count; a list with no
        // children gives an empty result.
        for (int i = 0; i < list.getChildCount(); i++) {
            texts.add(text(list.getChildAt(i), id));
        }
        return texts;
    }

    @Test
    public void watchOnOtherDevicesListsTheChannelsAndOpensTheVpnOrderPage() throws Exception {
        signedIn("[\"1\"]");
        Fragment screen = openDrawer(0);
        assertTrue(screen instanceof WatchOnOthersFragment);
        assertEquals("Watch on Other Devices", controller.get().getSupportActionBar().getTitle());
        ListView list = loaded(screen, R.id.channelsListView);
        // Row 0 carries the description view as well as its channel.
        assertTrue(text(list.getChildAt(0), R.id.watch_on_others_des).startsWith("To watch Rugby World Cup matches live"));
        assertEquals(12, list.getAdapter().getCount());
        // Twelve channels in the adapter; the last is built through getView because it may not be
        // drawn.
        View last = list.getAdapter().getView(11, null, list);
        assertEquals("S4C (Free)", text(last, R.id.channel));
        assertEquals("Wales", text(last, R.id.region));
        assertEquals("Africa", text(list.getChildAt(1), R.id.region));

        list.getChildAt(1).findViewById(R.id.btnUnblock).performClick();
        // The button's tap must log a Tracker hit naming the screen, the provider and the redirect
        // before it starts an ACTION_VIEW intent for the order page.
        String hit = ShadowLog.getLogsForTag("Tracker").get(0).msg;
        assertTrue(hit, hit.contains("Watch on Others") && hit.contains("PureVpn") && hit.contains("Redirect to Link"));
        Intent order = app().getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, order.getAction());
        assertTrue(order.getDataString().startsWith("https://www.purevpn.com/order/"));
    }

    /** Opens a stand-in match's details the way the fixture tabs do: its row's model as JSON in "data". */
    private LiveMatchesDetailsActivity openMatch(String id) throws Exception {
        UserModel user = UserModel.getInstance(RuntimeEnvironment.getApplication());
        // Fetches the same fixtures query the fixture tabs make, using the signed-in user's token
        // and id. The "\\A" delimiter makes next() return the whole response at once.
        String answer = new Scanner(new URL("http://127.0.0.1:8765/api/teams/fixtures?key=" + KEY + "&token=" + user.getToken()
                + "&user_id=" + user.getId() + "&type=by_date&status=any&time_diff=").openStream(), "UTF-8").useDelimiter("\\A").next();
        JSONArray matches = new JSONObject(answer).getJSONArray("data");
        String data = null;
        for (int i = 0; i < matches.length(); i++) {
            // There is no break, so the last entry with a matching id wins; if none matches, data
            // stays null and the activity gets a null extra.
            if (matches.getJSONObject(i).getString("id").equals(id)) {
                Gson gson = new Gson();
                // The round trip through LiveMatchesModel gives the extra exactly the fields that
                // model serialises, the same shape a row tap sends.
                data = gson.toJson(gson.fromJson(matches.getJSONObject(i).toString(), LiveMatchesModel.class));
            }
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LiveMatchesDetailsActivity.class);
        intent.putExtra("data", data);
        return Robolectric.buildActivity(LiveMatchesDetailsActivity.class, intent).setup().get();
    }

    private static Fragment tab(LiveMatchesDetailsActivity details, String title, Class<?> type) {
        // The strip's first child is a container whose children are the tab title TextViews.
        ViewGroup strip = (ViewGroup) ((ViewGroup) details.findViewById(R.id.pager_title_strip)).getChildAt(0);
        for (int i = 0; i < strip.getChildCount(); i++) {
            if (((TextView) strip.getChildAt(i)).getText().toString().equals(title)) {
                // Every title whose text matches is clicked, since the loop does not stop at the
                // first.
                strip.getChildAt(i).performClick();
            }
        }
        idle(100);
        // The tab's fragment is found by class among all the activity's fragments; an
        // AssertionError naming the title follows if none exists.
        for (Fragment f : details.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return f;
            }
        }
        throw new AssertionError(title);
    }

    @Test
    public void pokeNowListsTheMatchsPokesAndATapSharesOne() throws Exception {
        signedIn("[\"1\"]");
        LiveMatchesDetailsActivity details = openMatch("4");
        // Match "4" has Australia as team1, which confirms the right fixture was serialised.
        assertEquals("Australia", text(details.getWindow().getDecorView(), R.id.team1));
        ListView pokes = loaded(tab(details, "POKE NOW", PokeNowFragment.class), R.id.inboxListView);
        assertEquals(Arrays.asList("Aussie Aussie Aussie", "Calon Lân"), column(pokes, R.id.title));
        assertEquals("Oi oi oi! Wallabies all the way.", text(pokes.getChildAt(0), R.id.message));

        // Tapping row 1 shares that poke as plain text, with its title as the subject and its
        // message as the text.
        pokes.performItemClick(pokes.getChildAt(1), 1, 1);
        Intent share = app().getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        assertEquals("Calon Lân", share.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Sing it loud for Wales!", share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void tweetsTabListsTheTweets() throws Exception {
        signedIn("[\"1\"]");
        LiveMatchesDetailsActivity details = openMatch("4");
        ListView tweets = loaded(tab(details, "TWEETS", TweetsFragment.class), R.id.inboxListView);
        // TWEETS is page 1 of the details pager.
        assertEquals(1, ((ViewPager) details.findViewById(R.id.pager)).getCurrentItem());
        assertEquals(4, tweets.getAdapter().getCount());
        assertEquals("@rugbyworldcup", text(tweets.getChildAt(0), R.id.title));
        assertEquals("Team named for the next match. #AllBlacks", text(tweets.getChildAt(1), R.id.message));
    }

    @Test
    public void pointsTableRanksEachPoolByPointsThenDraws() throws Exception {
        signedIn("[\"1\"]");
        final Fragment screen = openDrawer(2);
        assertTrue(screen instanceof PointsTableViewPagerFragment);
        final ViewGroup strip = (ViewGroup) ((ViewGroup) screen.getView().findViewById(R.id.pager_title_strip)).getChildAt(0);
        // The title strip fills only once the pools have loaded, so the test waits for four titles
        // before clicking any.
        waitUntil(new Check() {
            public boolean ok() {
                return strip.getChildCount() == 4;
            }
        });
        String[] pools = {"Pool A", "Pool B", "Pool C", "Pool D"};
        String[][] ranked = {{"Wales", "Australia", "England", "Fiji"}, {"Japan", "South Africa", "Scotland"},
                {"New Zealand", "Argentina", "Tonga"}, {"Ireland", "France", "Italy"}};
        for (int i = 0; i < 4; i++) {
            assertEquals(pools[i], ((TextView) strip.getChildAt(i)).getText().toString());
            strip.getChildAt(i).performClick();
            idle(100);
            ViewPager pager = (ViewPager) screen.getView().findViewById(R.id.pager);
            assertEquals(i, pager.getCurrentItem());
            // The adapter keeps each page's fragment, so position i gives that pool's table.
            ListView table = loaded(((PointsTableViewPagerFragment.PointsTableViewPagerAdapter) pager.getAdapter())
                    .getRegisteredFragment(i), R.id.pointsListView);
            // Rows are ranked by points, with ties broken by draws. In Pool A, Australia and
            // England both have 4 points, but Australia has 2 draws against England's 0, so
            // Australia ranks second.
            assertEquals(pools[i], Arrays.asList(ranked[i]), column(table, R.id.teamName));
            if (i == 0) {
                assertEquals(Arrays.asList("6", "4", "4", "2"), column(table, R.id.pts));
                assertEquals(Arrays.asList("1", "2", "0", "1"), column(table, R.id.draws));
            }
        }
    }

    @Test
    public void playerStatsSortsByPointsAndSearchKeepsNameOrTeamPrefixes() throws Exception {
        signedIn("[\"1\"]");
        Fragment screen = openDrawer(3);
        assertTrue(screen instanceof PlayersStatsFragment);
        final ListView players = loaded(screen, R.id.playerStatsListView);
        // The expected points order is cut to however many rows are drawn; Ayumu Goromaru leads
        // with "41".
        assertEquals(Arrays.asList("Ayumu Goromaru", "Dan Carter", "Bernard Foley", "Handré Pollard", "Dan Biggar",
                "Greig Laidlaw", "Johnny Sexton").subList(0, players.getChildCount()), column(players, R.id.playerName));
        assertEquals("41", text(players.getChildAt(0), R.id.playerPoints));

        // The search box is the action view of the toolbar's search item.
        SearchView search = (SearchView) MenuItemCompat.getActionView(controller.get().toolbar.getMenu().findItem(R.id.action_search));
        // "sc" leaves only Greig Laidlaw, and "j" puts Ayumu Goromaru first, although neither name
        // starts with those letters, so matching also reaches the team. The empty query restores
        // all 7 players in points order.
        String[] queries = {"j", "Dan", "sc", ""};
        final int[] counts = {2, 2, 1, 7};
        String[] firsts = {"Ayumu Goromaru", "Dan Carter", "Greig Laidlaw", "Ayumu Goromaru"};
        for (int i = 0; i < queries.length; i++) {
            search.setQuery(queries[i], false);
            final int count = counts[i];
            waitUntil(new Check() {
                public boolean ok() {
                    // The wait is on the adapter's count; the 50 ms idle after it lets the list
                    // redraw before row 0 is read.
                    return players.getAdapter().getCount() == count;
                }
            });
            idle(50);
            assertEquals(firsts[i], text(players.getChildAt(0), R.id.playerName));
        }
    }

    @Test
    public void favouriteTeamsShowTheUsersTeamsAndThePickerSavesNewOnes() throws Exception {
        signedIn("[\"1\",\"2\",\"3\"]");
        Fragment screen = openDrawer(5);
        assertTrue(screen instanceof FavTeamsFragment);
        final ListView teams = loaded(screen, R.id.favTeamListView);
        // The signed-in user's three teams, shown in this order.
        assertEquals(Arrays.asList("England", "Australia", "Wales"), column(teams, R.id.country_name));
        View england = teams.getChildAt(0);
        // England's row shows rank, pool, captain, best performance and last World Cup.
        assertEquals(Arrays.asList("4", "A", "Chris Robshaw", "Winner (2003)", "Quarter-final (2011)"), Arrays.asList(text(england, R.id.rank),
                text(england, R.id.pool), text(england, R.id.captain), text(england, R.id.best_performance), text(england, R.id.last_world_cup)));

        screen.getView().findViewById(R.id.fab).performClick();
        Intent intent = app().getNextStartedActivity();
        assertEquals(PickYourTeamActivity.class.getName(), intent.getComponent().getClassName());
        // "True" opens the picker for editing favourites rather than for the first-run pick.
        assertEquals("True", intent.getStringExtra("isFav"));
        // The main screen is paused while the picker is up; the list is checked again only after
        // it resumes.
        controller.pause();
        final PickYourTeamActivity picker = Robolectric.buildActivity(PickYourTeamActivity.class, intent).setup().get();
        final ListView pick = (ListView) picker.findViewById(R.id.teamListView);
        waitUntil(new Check() {
            public boolean ok() {
                return pick.getAdapter() != null && pick.getChildCount() > 0;
            }
        });
        assertEquals(Arrays.asList("Argentina", "Australia", "England"), column(pick, R.id.teamName).subList(0, 3));
        // Row 2, England, starts ticked because it is already a favourite.
        assertTrue(((CheckBox) pick.getChildAt(2).findViewById(R.id.favCheck)).isChecked());
        // Wales, ticked too, sits at the end of the list, in a row not drawn
        assertEquals(13, pick.getCount());
        // Thirteen teams, but the last laid-out position is below 12, so Wales's row is not a
        // child and its tick cannot be read here.
        assertTrue(pick.getLastVisiblePosition() < 12);
        // This unticks England and ticks Argentina, while Australia and Wales stay, so the saved
        // set becomes Australia, Wales and Argentina.
        pick.getChildAt(2).findViewById(R.id.favCheck).performClick();
        pick.getChildAt(0).findViewById(R.id.favCheck).performClick();
        idle(50);
        picker.findViewById(R.id.nextBtn).performClick();
        // Next saves the picks and then finishes the picker; the finish is awaited rather than
        // assumed.
        waitUntil(new Check() {
            public boolean ok() {
                return picker.isFinishing();
            }
        });
        controller.resume();
        waitUntil(new Check() {
            public boolean ok() {
                // Row 0 no longer showing England is the sign that the list has reloaded.
                return !text(teams.getChildAt(0), R.id.country_name).equals("England");
            }
        });
        // The remaining favourites keep their old order, and the newly picked Argentina comes
        // last.
        assertEquals(Arrays.asList("Australia", "Wales", "Argentina"), column(teams, R.id.country_name));
    }

    @Test
    public void inboxListsTheMessagesLatestFirst() throws Exception {
        signedIn("[\"1\"]");
        Fragment screen = openDrawer(6);
        assertTrue(screen instanceof InboxFragment);
        ListView inbox = loaded(screen, R.id.inboxListView);
        // The newest message comes first.
        assertEquals(Arrays.asList("Brave Blossoms", "Pool A heats up", "Welcome"), column(inbox, R.id.title));
        assertEquals("Japan stun South Africa 34-32 in Brighton.", text(inbox.getChildAt(0), R.id.message));

        // the first row, once its picture shows, recycled for the message without one
        final NetworkImageView picture = (NetworkImageView) inbox.getChildAt(0).findViewById(R.id.messaageImage);
        waitUntil(new Check() {
            public boolean ok() {
                // Idling inside the check lets each loaded image reach the view between polls.
                idle(50);
                return picture.getDrawable() != null && ((BitmapDrawable) picture.getDrawable()).getBitmap() != null;
            }
        });
        // Row 1's data is bound into row 0's view; row 1 has no picture, so the rebind must clear
        // the bitmap left from row 0.
        inbox.getAdapter().getView(1, inbox.getChildAt(0), inbox);
        // The drawable remains, but its bitmap is null after the rebind.
        assertNull(((BitmapDrawable) picture.getDrawable()).getBitmap());
    }

    @Test
    public void faqTapOpensTheAnswerAndASecondTapClosesIt() throws Exception {
        signedIn("[\"1\"]");
        Fragment screen = openDrawer(7);
        assertTrue(screen instanceof FAQsFragment);
        ListView faqs = loaded(screen, R.id.faqsListView);
        assertEquals("How do I pick my favourite teams?", text(faqs.getChildAt(0), R.id.questions));
        assertEquals(View.GONE, faqs.getChildAt(0).findViewById(R.id.answer).getVisibility());
        // Two taps on row 0: the first shows its answer and the second hides it again, while row
        // 1's answer stays hidden both times.
        for (int visibility : new int[]{View.VISIBLE, View.GONE}) {
            faqs.performItemClick(faqs.getChildAt(0), 0, 0);
            idle(50);
            assertEquals(visibility, faqs.getChildAt(0).findViewById(R.id.answer).getVisibility());
            assertEquals(View.GONE, faqs.getChildAt(1).findViewById(R.id.answer).getVisibility());
        }
        assertTrue(text(faqs.getChildAt(0), R.id.answer).startsWith("Open Favourite Teams from the menu"));
    }
}
