/*
 * Shows the privacy policy as HTML in a single TextView under a toolbar whose up arrow closes the
 * screen. Both the up arrow and the back key end in finish(), which is overridden so that leaving
 * the screen plays the same closing animation either way.
 */
package com.belsalix.settings.privacyPolicy;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.MenuItem;
import android.widget.TextView;

import com.belsalix.R;

/**
 * Static privacy policy page. The toolbar's up arrow closes the activity.
 */
public class PrivacyPolicyActivity extends AppCompatActivity {

    /**
     * Public, so other code can reach the toolbar once onCreate has run.
     */
    public Toolbar toolbar;
    private TextView privacyPolicyDescription;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_policy);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        // Must come before getSupportActionBar(), which returns the action bar installed by this
        // call.
        setSupportActionBar(toolbar);
        // Shows the up arrow; its taps arrive as android.R.id.home in onOptionsItemSelected.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        privacyPolicyDescription = (TextView) findViewById(R.id.privacyPolicyDescription);
        // Makes the mailto anchor below react to taps.
        privacyPolicyDescription.setMovementMethod(LinkMovementMethod.getInstance());
        // Line breaks come only from the <p> and <br /> tags; Html.fromHtml folds the \n away.
        privacyPolicyDescription.setText(Html.fromHtml("<html><body>" +
                "<p>Rugby World Cup Live respects your privacy. This policy tells what the app keeps about you and why.</p>\n" +
                "<p><b>What we store</b><br />" +
                "When you sign up we store the name and email address you enter, the teams you pick as favorites " +
                "and the push notification token of your device. The app also keeps your notification choices on your phone.</p>\n" +
                "<p><b>Why we store it</b><br />" +
                "Your favorite teams pick the fixtures shown under Favorites, and the push token lets us send you " +
                "match starts, scores, results and announcements you have enabled in Settings.</p>\n" +
                "<p><b>What we do not do</b><br />" +
                "We do not sell, rent or trade your personal information. It is not shared with third parties " +
                "except where the law requires it.</p>\n" +
                "<p><b>Your choices</b><br />" +
                "You can turn each kind of notification on or off in Settings, and you can ask us to delete your " +
                "account and its data at any time.</p>\n" +
                "Questions about this policy,   <br />" +
                "Contact Us: <a href=\"mailto:contact@sportsapp.example\">contact@sportsapp.example</a>" +
                "</body></html>"));
    }

    /**
     * Returning true for the home item stops the default handling; other items go to the
     * superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // android.R.id.home is the id the action bar gives its up arrow.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Every path that calls finish(), including the up arrow above, plays the pop animations.
     */
    @Override
    public void finish() {
        super.finish();
        // Must follow super.finish(), since it replaces the transition of the activity change that
        // call starts.
        overridePendingTransition(R.anim.pop_enter, R.anim.pop_exit);
    }
}
