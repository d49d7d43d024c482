/*
 * Shows a fixed About text on a toolbar screen whose Up button closes it. onCreate installs the
 * toolbar as the support action bar before enabling home-as-up, then renders an HTML string with
 * clickable links into a TextView. Leaving through Up or back goes through finish(), which plays
 * the pop animations that reverse the enter/exit pair SettingsFragment used to open it.
 */
package com.belsalix.settings.aboutUs;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.MenuItem;
import android.widget.TextView;

import com.google.android.gms.analytics.Tracker;
import com.belsalix.R;

public class AboutUsActivity extends ActionBarActivity {

    public Toolbar toolbar;
    private TextView aboutUsDescription;
    private Tracker mTracker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);
        toolbar = (Toolbar)findViewById(R.id.toolbar);
        // getSupportActionBar() on the next line depends on the toolbar installed here.
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        aboutUsDescription = (TextView)findViewById(R.id.aboutUsDescription);
        // LinkMovementMethod makes the anchors produced by Html.fromHtml respond to taps; without
        // it the links render but do nothing. HTML parsing collapses the newline characters, so
        // visible breaks come only from the p and br tags.
        aboutUsDescription.setMovementMethod(LinkMovementMethod.getInstance());
        aboutUsDescription.setText(Html.fromHtml("<html><body>" +
                "Rugby World Cup Live is developed to cater the need of rugby fans and to empower them to watch their favorite players and teams in action Live on their smart phone.\n" +
                "" +
                "<p>Rugby World Cup Live app provides a streaming link for live matches and also let you unblock the restricted streaming through our partners, PureVPN.</p>\n" +
                "<p>Rugby World Cup Live also provides live scores, match status, fixtures, points table as well as player stats in the Rugby World Cup 2015.</p>\n" +
                "<p>You can also poke your friends through specific match/team related memes and jokes through the exclusive feature in Live Score screens.</p>\n" +
                "For more information,   <br />" +
                "Visit: <a href=\"http://www.sportsapp.example\">http://www.sportsapp.example</a>\n <br />" +
                "Contact Us: <a href=\"mailto:contact@sportsapp.example\">contact@sportsapp.example</a>" +
                "" +
                "</body></html>"));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The Up arrow arrives as android.R.id.home. Handling it with finish() returns to the
        // previous screen instead of launching a parent activity.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void finish() {
        super.finish();
        // Runs after super.finish() so that this closing transition replaces the default one.
        overridePendingTransition(R.anim.pop_enter, R.anim.pop_exit);
    }
}
