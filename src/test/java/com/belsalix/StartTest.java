/*
 * Walks through the first launch. The splash starts the team picker, and the picker starts sign-up
 * with the chosen team ids. Sign-up stores the logged-in flag and a token, then starts the main
 * screen. A second splash launch then goes straight to MainActivity. Each started activity is
 * taken from the shadow application's queue and built by hand, and nextStarted waits because each
 * start follows work that finishes later. A second test checks that a blank field blocks sign-up.
 */
package com.belsalix;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.belsalix.authentication.AuthenticationActivity;
import com.belsalix.authentication.UserModel;
import com.belsalix.common.Utilities;
import com.belsalix.liveMatches.LiveMatchesFragment;
import com.belsalix.pickFavTeams.FavTeamsModel;
import com.belsalix.pickFavTeams.PickYourTeamActivity;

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

/** The first run, from the launcher through the team picker and sign-up to the main screen. */
public class StartTest extends ApiTestCase {

    private static Intent nextStarted() {
        final ShadowApplication app = shadowOf((Application) RuntimeEnvironment.getApplication());
        waitUntil(new Check() {
            public boolean ok() {
                // peek leaves the intent queued, so the get below returns the same one.
                return app.peekNextStartedActivity() != null;
            }
        });
        return app.getNextStartedActivity();
    }

    @Test
    public void firstRunSignsUpThenLaunchesStraightToTheMainScreen() {
        Robolectric.buildActivity(SplashActivity.class).setup();
        Intent picker = nextStarted();
        assertEquals(PickYourTeamActivity.class.getName(), picker.getComponent().getClassName());
        // "False" opens the picker for the first-run pick; the registration id it carries must
        // equal the stored "registration_id".
        assertEquals("False", picker.getStringExtra("isFav"));
        assertEquals(Utilities.getSaveData(RuntimeEnvironment.getApplication(), "registration_id"), picker.getStringExtra("regId"));

        PickYourTeamActivity pick = Robolectric.buildActivity(PickYourTeamActivity.class, picker).setup().get();
        final ListView teams = (ListView) pick.findViewById(R.id.teamListView);
        waitUntil(new Check() {
            public boolean ok() {
                return teams.getAdapter() != null && teams.getChildCount() > 0;
            }
        });
        // Thirteen teams, with Argentina first and Wales last.
        assertEquals(13, teams.getAdapter().getCount());
        assertEquals("Argentina", ((FavTeamsModel) teams.getAdapter().getItem(0)).getName());
        assertEquals("Wales", ((FavTeamsModel) teams.getAdapter().getItem(12)).getName());
        View next = pick.findViewById(R.id.nextBtn);
        // Next stays hidden until at least one team is ticked.
        assertEquals(View.GONE, next.getVisibility());

        teams.getChildAt(0).findViewById(R.id.favCheck).performClick();
        // Idling lets the tick's update to the Next button run.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, next.getVisibility());
        next.performClick();
        Intent auth = nextStarted();
        assertEquals(AuthenticationActivity.class.getName(), auth.getComponent().getClassName());
        // Row 0 is Argentina, yet the ids are "[\"9\"]": the team's own id is sent, not its row
        // position.
        assertEquals("[\"9\"]", auth.getStringExtra("ids"));

        AuthenticationActivity signUp = Robolectric.buildActivity(AuthenticationActivity.class, auth).setup().get();
        ((EditText) signUp.findViewById(R.id.name)).setText("Ann");
        ((EditText) signUp.findViewById(R.id.email)).setText("ann@example.org");
        signUp.findViewById(R.id.signUpBtn).performClick();
        Intent main = nextStarted();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // Sign-up stores "True" under "isLoggedInn" and leaves a token in UserModel.
        assertEquals("True", Utilities.getSaveData(signUp, "isLoggedInn"));
        assertNotNull(UserModel.getInstance(signUp).getToken());

        MainActivity mainActivity = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        shadowOf(android.os.Looper.getMainLooper()).idleFor(400, TimeUnit.MILLISECONDS);
        // The first main screen opens on Complete Schedule, which uses LiveMatchesFragment.
        assertEquals("Complete Schedule", mainActivity.getSupportActionBar().getTitle());
        assertTrue(mainActivity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof LiveMatchesFragment);

        // With the flag stored, a fresh splash skips the picker and sign-up.
        Robolectric.buildActivity(SplashActivity.class).setup();
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void signUpWithAnEmptyFieldIsRefused() {
        Intent auth = new Intent(RuntimeEnvironment.getApplication(), AuthenticationActivity.class);
        auth.putExtra("ids", "[\"1\"]");
        auth.putExtra("regId", "reg-1");
        // Only the name is filled in; the email is left blank.
        AuthenticationActivity signUp = Robolectric.buildActivity(AuthenticationActivity.class, auth).setup().get();
        ((EditText) signUp.findViewById(R.id.name)).setText("Ann");
        signUp.findViewById(R.id.signUpBtn).performClick();
        waitUntil(new Check() {
            public boolean ok() {
                // The refusal is shown as a toast, which is awaited, and no logged-in flag is
                // stored.
                return "In valid".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        assertEquals(null, Utilities.getSaveData(signUp, "isLoggedInn"));
    }
}
