/*
 * Picks the first screen from the saved login flag. When the flag is "True" (case ignored), it
 * opens the main screen; otherwise it runs GCM registration on a background thread and then opens
 * the team picker. The registration id is saved under "registration_id" and passed on as the
 * "regId" extra, which AuthenticationActivity later sends to the server. Each path calls finish,
 * so the splash leaves the back stack.
 */
package com.belsalix;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import com.belsalix.common.Utilities;
import com.belsalix.pickFavTeams.PickYourTeamActivity;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;

/**
 * The launcher. A signed-up user goes straight to the main screen. Otherwise the device registers
 * for push messages first, and the registration id is kept and handed to the team picker, which
 * opens in sign-up mode.
 */
public class SplashActivity extends AppCompatActivity {
    private static final String TAG = SplashActivity.class.getSimpleName();
    /**
     * The push project number that the backend sends from.
     */
    private static final String SENDER_ID = "361420471337";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Prefixing "" turns an unset (null) flag into "null", so equalsIgnoreCase never throws.
        if (("" + Utilities.getSaveData(this, "isLoggedInn")).equalsIgnoreCase("True")) {
            // No extras: MainActivity opens on Complete Schedule.
            startActivity(new Intent(this, MainActivity.class));
            finish();
        } else {
            registerInBackground();
        }
    }

    /**
     * GCM registration blocks, so it must not run on the main thread. A failed registration still
     * opens the picker, with an empty regId.
     */
    private void registerInBackground() {
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                // Stays empty when register throws, so onPostExecute always receives a non-null
                // string to save and pass on.
                String regId = "";
                try {
                    GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(SplashActivity.this);
                    regId = gcm.register(SENDER_ID);
                } catch (IOException e) {
                    Log.e(TAG, "GCM registration failed: " + e.getMessage());
                }
                return regId;
            }

            @Override
            protected void onPostExecute(String regId) {
                // Runs on the main thread after doInBackground. The id is saved before the picker
                // opens, so it stays stored even if sign-up is finished on a later launch.
                Utilities.saveData(SplashActivity.this, "registration_id", regId);
                openPicker(regId);
            }
        }.execute();
    }

    private void openPicker(String regId) {
        Intent intent = new Intent(this, PickYourTeamActivity.class);
        intent.putExtra("isFav", "False");
        intent.putExtra("regId", regId);
        startActivity(intent);
        // Finishing here means Back from the picker leaves the app instead of returning to the
        // splash.
        finish();
    }
}
