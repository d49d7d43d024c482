/*
 * Hosts a navigation drawer of nine sections and swaps the chosen section's fragment into the
 * container shortly after the drawer closes. The flags isLiveMatches, isComplete and isMatches
 * record which matches view is showing. A "game_status_receiver" broadcast, listened for only
 * between onResume and onPause, rebuilds that view. A launch intent with isNotification set to
 * "True" opens Inbox, a launch with no extras opens Complete Schedule, and leaving by back needs
 * two presses within 1.2 seconds.
 */
package com.belsalix;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.android.gms.analytics.Tracker;
import com.belsalix.authentication.UserModel;
import com.belsalix.common.Utilities;
import com.belsalix.drawer.NavigationDrawerAdapter;
import com.belsalix.drawer.NavigationDrawerModel;
import com.belsalix.faqs.FAQsFragment;
import com.belsalix.favTeams.FavTeamsFragment;
import com.belsalix.inbox.InboxFragment;
import com.belsalix.liveMatches.LiveMatchesFragment;
import com.belsalix.playerStats.PlayersStatsFragment;
import com.belsalix.pointsTable.PointsTableViewPagerFragment;
import com.belsalix.settings.SettingsFragment;
import com.belsalix.watchOnOthersDevices.WatchOnOthersFragment;

import java.util.ArrayList;

public class MainActivity extends AppCompatActivity {
    private final String TAG = MainActivity.class.getSimpleName();
    public Toolbar toolbar;
    /**
     * Parallel to menu by index: setUpMenu pairs menu[i] with menu_icons[i], so both arrays must
     * keep the same length and order.
     */
    int[] menu_icons = {R.drawable.selector_watch_on_others, R.drawable.selector_live_matches, R.drawable.selector_points_tables, R.drawable.selector_player_stats, R.drawable.selector_complete_schedule, R.drawable.selector_fav_teams, R.drawable.selector_inbox, R.drawable.selector_faqs, R.drawable.selector_settings};
    public DrawerLayout mDrawerLayout;
    public ListView mDrawerListView;
    private Tracker mTracker;
    private ActionBar actionBar;
    private String mTitle;
    private Handler mHandler;
    private UserModel userModel;
    public ActionBarDrawerToggle mDrawerToggle;
    /**
     * The position of each title is also its case number in onNavigationDrawerItemSelected and
     * becomes mTitle when picked; setUpMenu relies on index 6 being Inbox and index 4 being
     * Complete Schedule.
     */
    private String menu[] = {"Watch on Other Devices", "Live Matches", "Points Table", "Player Stats", "Complete Schedule", "Favorite Teams", "Inbox", "FAQs", "Settings"};
    private ArrayList<NavigationDrawerModel> list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        userModel = UserModel.getInstance(getActivity());
        Utilities.printJSON("UserModel", userModel);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        // Starts as the activity title and is replaced by the picked section's title; the drawer's
        // close callback puts it back on the action bar.
        mTitle = getTitle().toString();
        setSupportActionBar(toolbar);
        actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);

        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        // While the drawer is open, the bar shows a fixed title; on close it shows mTitle again,
        // so the last picked section's name returns.
        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close) {
            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                invalidateOptionsMenu(); // calls onPrepareOptionsMenu()
                restoreActionBar(mTitle);
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                actionBar.setTitle("Rugby World Cup Live");
                invalidateOptionsMenu(); // calls onPrepareOptionsMenu()
            }
        };

        // Without this listener, the toggle never hears open and close events, so neither the
        // title swap nor the indicator animation would happen.
        mDrawerLayout.setDrawerListener(mDrawerToggle);
        //navigation drawer shadow
        mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);
        mDrawerListView = (ListView) findViewById(R.id.drawerListView);
        // Single choice lets setItemChecked highlight exactly one row, moving the highlight when
        // another position is checked.
        mDrawerListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        mDrawerListView.setOnItemClickListener(new DrawerItemClickListener());

        // Must exist before setUpMenu runs, because setItem posts its delayed switch to this
        // handler.
        mHandler = new Handler();

        setUpMenu();
    }

    public void setUpMenu() {

        list = new ArrayList<>();

        for (int i = 0; i < menu.length; i++) {
            list.add(new NavigationDrawerModel(menu[i], menu_icons[i]));
        }

        NavigationDrawerAdapter adapter = new NavigationDrawerAdapter(this.getActivity(), list);
        mDrawerListView.setAdapter(adapter);
        // Prefixing "" turns a missing extra into the text "null", so equalsIgnoreCase never sees
        // null. If extras exist but the flag is not "True", neither branch picks a section.
        if (getIntent().getExtras() != null) {
            if (("" + getIntent().getExtras().getString("isNotification")).equalsIgnoreCase("True")) {
                setItem(6);
            }
        } else {
            setItem(4);
        }
    }

    /**
     * Most cases skip work when the container already holds that fragment class. Positions 1 and 4
     * both show LiveMatchesFragment, so they test flags instead and save "True" or "False" under
     * the key LiveMatchesFragment before the replace. Flags change only when a replacement
     * happens.
     */
    public void onNavigationDrawerItemSelected(int position) {

        mTitle = menu[position];
        mDrawerListView.setItemChecked(position, true);
        restoreActionBar(mTitle);
        switch (position) {
            case 0:
                if (!(getSupportFragmentManager().findFragmentById(R.id.container) instanceof WatchOnOthersFragment)) {
                    WatchOnOthersFragment watchOnOthersFragment = new WatchOnOthersFragment();
                    replaceFragmentWithoutBackStack(watchOnOthersFragment);
                    isLiveMatches = false;
                    isComplete = false;
                    isMatches = false;
                }
                break;
            case 1:
                // An instanceof test could not tell Live Matches from Complete Schedule, since
                // both use LiveMatchesFragment. Example: coming from position 4, isLiveMatches is
                // false, so a new fragment is built after "True" is saved.
                if (!isLiveMatches) {
                    LiveMatchesFragment liveMatchesFragment = new LiveMatchesFragment();
                    Utilities.saveData(getActivity(), "LiveMatchesFragment",
                            "True");
                    replaceFragmentWithoutBackStack(liveMatchesFragment);
                    isLiveMatches = true;
                    isComplete = false;
                    // isMatches gates gameStatusReceiver and is set only by positions 1, 2 and
                    // 4. Every other position clears it.
                    isMatches = true;
                }
                break;
            case 2:
                if (!(getSupportFragmentManager().findFragmentById(R.id.container) instanceof PointsTableViewPagerFragment)) {
                    PointsTableViewPagerFragment pointsTableViewPagerFragment = new PointsTableViewPagerFragment();
                    replaceFragmentWithoutBackStack(pointsTableViewPagerFragment);
                    isLiveMatches = false;
                    isComplete = false;
                    isMatches = true;
                }

                break;
            case 3:
                if (!(getSupportFragmentManager().findFragmentById(R.id.container) instanceof PlayersStatsFragment)) {
                    PlayersStatsFragment playersStatsFragment = new PlayersStatsFragment();
                    replaceFragmentWithoutBackStack(playersStatsFragment);
                    isLiveMatches = false;
                    isComplete = false;
                    isMatches = false;
                }
                break;
            case 4:
                // Mirrors case 1 with "False". Example: from Live Matches, isComplete is false, so
                // the view is rebuilt; picking 4 again while complete does nothing.
                if (!isComplete) {
                    LiveMatchesFragment liveMatchesFragment = new LiveMatchesFragment();
                    Utilities.saveData(getActivity(), "LiveMatchesFragment",
                            "False");
                    replaceFragmentWithoutBackStack(liveMatchesFragment);
                    isLiveMatches = false;
                    isComplete = true;
                    isMatches = true;
                }
                break;
            case 5:
                if (!(getSupportFragmentManager().findFragmentById(R.id.container) instanceof FavTeamsFragment)) {
                    FavTeamsFragment favTeamsFragment = new FavTeamsFragment();
                    // The only section that gets a fragment argument, the string "True" under key
                    // FavTeamsFragment.
                    Bundle args = new Bundle();
                    args.putString("FavTeamsFragment",
                            "True");
                    favTeamsFragment.setArguments(args);
                    replaceFragmentWithoutBackStack(favTeamsFragment);
                    isLiveMatches = false;
                    isComplete = false;
                    isMatches = false;
                }
                break;
            case 6:
                if (!(getSupportFragmentManager().findFragmentById(R.id.container) instanceof InboxFragment)) {
                    InboxFragment inboxFragment = new InboxFragment();
                    replaceFragmentWithoutBackStack(inboxFragment);
                    isLiveMatches = false;
                    isComplete = false;
                    isMatches = false;
                }
                break;
            case 7:
                if (!(getSupportFragmentManager().findFragmentById(R.id.container) instanceof FAQsFragment)) {
                    FAQsFragment faqsFragment = new FAQsFragment();
                    replaceFragmentWithoutBackStack(faqsFragment);
                    isLiveMatches = false;
                    isComplete = false;
                    isMatches = false;
                }
                break;
            case 8:
                if (!(getSupportFragmentManager().findFragmentById(R.id.container) instanceof SettingsFragment)) {
                    SettingsFragment settingsFragment = new SettingsFragment();
                    replaceFragmentWithoutBackStack(settingsFragment);
                    isLiveMatches = false;
                    isComplete = false;
                    isMatches = false;
                }
                break;

        }
    }

    private class DrawerItemClickListener implements ListView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Clicks go through setItem rather than straight to the switch, so the drawer closes
            // first and the switch runs after the delay.
            setItem(position);
        }
    }

    //game status updater
    private boolean isStacked = true, isLiveMatches = false, isComplete = false, isMatches = false;
    /**
     * Only acts while a matches section is chosen, and then rebuilds whichever view the flags
     * name. Example: on Points Table, isMatches is true but isLiveMatches and isComplete are
     * false, so nothing happens. On Live Matches, "True" is saved again and a fresh
     * LiveMatchesFragment replaces the current one.
     */
    private BroadcastReceiver gameStatusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (isMatches) {
                if (isLiveMatches) {
                    LiveMatchesFragment liveMatchesFragment = new LiveMatchesFragment();
                    Utilities.saveData(getActivity(), "LiveMatchesFragment",
                            "True");
                    replaceFragmentWithoutBackStack(liveMatchesFragment);
                } else if (isComplete) {
                    LiveMatchesFragment liveMatchesFragment = new LiveMatchesFragment();
                    Utilities.saveData(getActivity(), "LiveMatchesFragment",
                            "False");
                    replaceFragmentWithoutBackStack(liveMatchesFragment);
                }

            }

        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with the unregister in onPause, so the receiver is registered only while the
        // activity is resumed. Broadcasts sent while it is paused are not delivered to it.
        // Unregistering a receiver that is not registered throws IllegalArgumentException, so the
        // two calls must stay balanced.
        getActivity().registerReceiver(gameStatusReceiver, new IntentFilter("game_status_receiver"));
    }

    @Override
    protected void onPause() {
        super.onPause();
        getActivity().unregisterReceiver(gameStatusReceiver);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Called after the restored state is applied, so the indicator matches whether the drawer
        // is actually open.
        mDrawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The toggle must see configuration changes to keep its indicator drawn correctly after a
        // rotation.
        mDrawerToggle.onConfigurationChanged(newConfig);
    }

    /**
     * Nothing is added to the back stack, so getBackStackEntryCount stays 0 and back presses fall
     * through to the press-again-to-exit logic.
     */
    public void replaceFragmentWithoutBackStack(Fragment fragment) {
        getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(R.anim.fade_in, R.anim.fade_out)
                .replace(R.id.container, fragment).commit();
    }

    public void restoreActionBar(String mTitle) {
        ActionBar actionBar = getSupportActionBar();
        // Resets navigation mode and shows the title, so any mode left by a fragment does not hide
        // mTitle.
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setTitle(mTitle);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        // The menu's search item is inflated but hidden here, so it never appears from this
        // activity.
        menu.findItem(R.id.action_search).setVisible(false);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toggle gets the first look, so the home button opens and closes the drawer before
        // any other handling.
        return mDrawerToggle.onOptionsItemSelected(item) || super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {

        // With the drawer open, back only closes it and posts no timer.
        if (mDrawerLayout.isDrawerOpen(mDrawerListView)) {
            mDrawerLayout.closeDrawer(mDrawerListView);
        } else {
            // With an empty back stack, the first press shows a toast and clears isStacked, and a
            // second press before the reset leaves the activity.
            if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
                if (isStacked) {

                    Utilities.toast(this, "Press again to exit");
                    isStacked = !isStacked;
                } else {
                    super.onBackPressed();
                }
            } else {
                super.onBackPressed();
            }
            // Every back press with the drawer closed posts its own reset 1200 ms later. Example:
            // press at 0 ms shows the toast, press at 800 ms exits, and a press at 1500 ms would
            // toast again.
            Handler handler = new Handler();
            Runnable runnable = new Runnable() {

                @Override
                public void run() {
                    isStacked = true;
                }
            };

            handler.postDelayed(runnable, 1200L);
        }
    }

    /**
     * Returns this activity, so calls written as getActivity() compile here as they would in a
     * fragment.
     */
    public FragmentActivity getActivity() {
        return this;
    }

    /**
     * Set item and close Navigation drawer
     **/
    public void setItem(final int position) {

        // The row is checked and the drawer begins closing at once. The section switch runs 320 ms
        // later on mHandler, after the drawer has started to close.
        mDrawerListView.setItemChecked(position, true);
        mDrawerLayout.closeDrawer(mDrawerListView);
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                onNavigationDrawerItemSelected(position);
            }
        }, 320);
    } //setItem
}
