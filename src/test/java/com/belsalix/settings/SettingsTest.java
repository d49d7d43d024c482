/*
 * Opens Settings from the main screen's drawer and checks which screen or intent each row and
 * promotion button starts, using Robolectric's started-activity queue. openSetting() signs in,
 * opens Settings and taps one row, leaving the list in the settings field for later taps in the
 * same test. The push notification test then runs that screen twice from the same intent to check
 * that toggles are stored locally and that Save is accepted by ApiServer. The About Us and Privacy
 * Policy tests check each page's text and that the up arrow finishes it.
 */
package com.belsalix.settings;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.belsalix.ApiTestCase;
import com.belsalix.MainActivity;
import com.belsalix.R;
import com.belsalix.common.Utilities;
import com.belsalix.settings.aboutUs.AboutUsActivity;
import com.belsalix.settings.privacyPolicy.PrivacyPolicyActivity;
import com.belsalix.settings.pushNotification.PushNotificationActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Settings (drawer 8), its rows and buttons, and the screens they open. */
public class SettingsTest extends ApiTestCase {
    /**
     * Set by openSetting(), so tests tap further rows only after calling it.
     */
    private ListView settings;

    private static ShadowApplication app() {
        return shadowOf((Application) RuntimeEnvironment.getApplication());
    }

    /**
     * Advances the paused main looper by virtual time so posted work runs.
     */
    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(ms, TimeUnit.MILLISECONDS);
    }

    /**
     * The row view comes from the adapter, so rows off screen can be tapped too.
     */
    private static void tap(ListView list, int row) {
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
    }

    /** Launches the main screen, taps Settings in the drawer, then the Settings row; returns what it starts. */
    private Intent openSetting(int row) throws Exception {
        // Signs in with one favourite team, enough for the main screen to open.
        signedIn("[\"1\"]");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle(400);
        ListView drawer = main.mDrawerListView;
        // Drawer item 8 is Settings, confirmed by the title check that follows.
        drawer.performItemClick(drawer.getAdapter().getView(8, null, drawer), 8, 8);
        idle(400);
        assertEquals("Settings", main.getSupportActionBar().getTitle());
        settings = (ListView) main.findViewById(R.id.settingsListView);
        tap(settings, row);
        // Takes and removes the first intent the tap queued, so later getNextStartedActivity calls
        // see only what follows.
        return app().getNextStartedActivity();
    }

    private static String market(Intent intent) {
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        return intent.getDataString();
    }

    @Test
    public void settingsRowsAndButtonsOpenTheirPages() throws Exception {
        assertEquals(PushNotificationActivity.class.getName(), openSetting(0).getComponent().getClassName());
        // The promotion buttons sit next to the list in the same layout, so they are found from
        // its parent.
        View root = (View) settings.getParent();
        assertEquals("Push Notification", ((TextView) settings.getChildAt(0).findViewById(R.id.title)).getText().toString());
        tap(settings, 1);
        assertEquals(AboutUsActivity.class.getName(), app().getNextStartedActivity().getComponent().getClassName());
        tap(settings, 2);
        // Row 2 opens this app's own store page; row 3 shares a plain-text link.
        assertEquals("market://details?id=com.belsalix", market(app().getNextStartedActivity()));
        tap(settings, 3);
        Intent share = app().getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("http://bit.ly/rugbyliveapp"));
        tap(settings, 4);
        assertEquals(PrivacyPolicyActivity.class.getName(), app().getNextStartedActivity().getComponent().getClassName());

        // Each button opens the store page of the app at the same index in apps.
        int[] buttons = {R.id.wifiMatic, R.id.purevpn, R.id.footballPulp};
        String[] apps = {"org.example.wificellmanager", "com.gaditek.purevpnics", "com.purevpn.fwc"};
        for (int i = 0; i < buttons.length; i++) {
            root.findViewById(buttons[i]).performClick();
            assertEquals("market://details?id=" + apps[i], market(app().getNextStartedActivity()));
        }
    }

    private static PushNotificationActivity open(Intent intent) {
        PushNotificationActivity push = Robolectric.buildActivity(PushNotificationActivity.class, intent).setup().get();
        // 50 ms lets the work posted during setup run before the rows are read.
        idle(50);
        return push;
    }

    /**
     * Builds a fresh row from the adapter, so the answer comes from the adapter's data, not from a
     * view left over on screen.
     */
    private static boolean checked(ListView rows, int row) {
        return ((CheckBox) rows.getAdapter().getView(row, null, rows).findViewById(R.id.check)).isChecked();
    }

    @Test
    public void pushNotificationTogglesAreKeptAndSaveSendsThem() throws Exception {
        Intent intent = openSetting(0);
        PushNotificationActivity push = open(intent);
        ListView rows = (ListView) push.findViewById(R.id.notificationListView);
        String[] titles = {"App Announcement", "Match Start", "Half Time", "Full Time", "All Matches", "Favorite Matches"};
        int[] icons = {R.drawable.ico_announcment, R.drawable.ico_start_match, R.drawable.ico_half_time,
                R.drawable.ico_full_time, R.drawable.ico_all_match, R.drawable.ico_favorite};
        assertEquals(6, rows.getAdapter().getCount());
        for (int i = 0; i < 6; i++) {
            View row = rows.getAdapter().getView(i, null, rows);
            assertEquals(titles[i], ((TextView) row.findViewById(R.id.title)).getText().toString());
            ImageView icon = (ImageView) row.findViewById(R.id.icon);
            assertEquals(titles[i], icons[i], shadowOf(icon.getDrawable()).getCreatedFromResId());
            // Every toggle starts switched on.
            assertTrue(checked(rows, i));
        }

        // The on-screen child is clicked so the change shows on that same view.
        rows.performItemClick(rows.getChildAt(1), 1, 1);
        idle(50);
        assertTrue(!((CheckBox) rows.getChildAt(1).findViewById(R.id.check)).isChecked());
        // The toggle is stored under "pushList" as soon as it changes, before Save is pressed.
        assertNotNull(Utilities.getSaveData(push, "pushList"));

        // A second activity from the same intent loads the stored state: row 1 stays off, the
        // others stay on.
        push = open(intent);
        rows = (ListView) push.findViewById(R.id.notificationListView);
        assertTrue(checked(rows, 0) && !checked(rows, 1) && checked(rows, 5));
        // ApiServer's saveSettings answers 400 unless all six flags are each "1" or "0", so a
        // Success toast means the app sent a complete set.
        push.findViewById(R.id.saveBtn).performClick();
        waitUntil(new Check() {
            public boolean ok() {
                return "Success".equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    private static void upArrowCloses(Activity page, int text, String start) {
        assertTrue(((TextView) page.findViewById(text)).getText().toString().startsWith(start));
        // Simulates the toolbar's up arrow, which these pages answer by finishing.
        shadowOf(page).clickMenuItem(android.R.id.home);
        assertTrue(page.isFinishing());
    }

    @Test
    public void aboutUsShowsItsTextAndTheUpArrowCloses() throws Exception {
        upArrowCloses(Robolectric.buildActivity(AboutUsActivity.class, openSetting(1)).setup().get(),
                R.id.aboutUsDescription, "Rugby World Cup Live is developed");
    }

    @Test
    public void privacyPolicyShowsItsTextAndTheUpArrowCloses() throws Exception {
        upArrowCloses(Robolectric.buildActivity(PrivacyPolicyActivity.class, openSetting(4)).setup().get(),
                R.id.privacyPolicyDescription, "Rugby World Cup Live respects your privacy.");
    }
}
