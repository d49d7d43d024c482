/*
 * Lets the user turn six push-notification categories on or off, keeps the choices on the device,
 * and sends them to the server. onCreate builds the rows either from defaults with every option on
 * or from the JSON list stored under "pushList". It hands the rows to PushNotificationAdapter and
 * copies each row's state into the ListView. Each row tap flips one model, rewrites the whole list
 * to storage and refreshes the adapter. Nothing reaches the server until the save button maps the
 * rows to six "1"/"0" flags and calls syncSettings, which posts them with the user's token, id and
 * registration id through the shared request queue.
 */
package com.belsalix.settings.pushNotification;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.gms.analytics.Tracker;
import com.google.gson.Gson;
import com.belsalix.AppController;
import com.belsalix.R;
import com.belsalix.authentication.UserModel;
import com.belsalix.common.Utilities;
import com.belsalix.common.async.AsyncHttpJSONRequest;
import com.belsalix.common.logger.Log;
import com.belsalix.common.views.CustomButton;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PushNotificationActivity extends AppCompatActivity implements
        AdapterView.OnItemClickListener {

    public Toolbar toolbar;
    private ListView notificationListView;
    /**
     * These parallel arrays are used together only when no list is stored. Their order also fixes
     * which flag each position feeds in the save handler: index 0 is app_announce and index 5 is
     * fav_matches.
     */
    private String[] optionsIdsArray = {
            "app_announce",
            "match_start",
            "half_time",
            "full_time",
            "all_matches",
            "fav_matches"
    };
    private String[] optionsTitleArray = {
            "App Announcement",
            "Match Start",
            "Half Time",
            "Full Time",
            "All Matches",
            "Favorite Matches"
    };

    private int[] optionIconsArray = {
            R.drawable.ico_announcment,
            R.drawable.ico_start_match,
            R.drawable.ico_half_time,
            R.drawable.ico_full_time,
            R.drawable.ico_all_match,
            R.drawable.ico_favorite
    };

    private PushNotificationAdapter adapter;
    private ArrayList<PushNotificationModel> pushNotificationModelArrayList;
    private Tracker mTracker;

    private CustomButton saveBtn;

    private static final String TAG = PushNotificationActivity.class.getSimpleName();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_push_notifiaction);

        toolbar = (Toolbar)findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        notificationListView = (ListView)findViewById(R.id.notificationListView);
        notificationListView.setOnItemClickListener(this);
        pushNotificationModelArrayList = new ArrayList<PushNotificationModel>();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // "null" means no saved list yet, so all options start enabled
        String pushList = "" + Utilities.getSaveData(this, "pushList");
        Log.e("pushList", pushList);
        // Concatenating with "" turns a null return into the text "null", which is why this check
        // also covers a missing key.
        if(pushList.equalsIgnoreCase("null")) {
            for(int i = 0 ; i < optionsTitleArray.length; i++) {
                pushNotificationModelArrayList.add(new PushNotificationModel(optionsIdsArray[i] , optionsTitleArray[i], optionIconsArray[i], true));
            }
        } else {
           try {
                Gson gson = new Gson();
                // The stored text is the array that onItemClick writes with Gson, so each element
                // maps back to a PushNotificationModel with its checked flag, and rows keep their
                // saved order.
                JSONArray jsonArray = new JSONArray(pushList);
                for(int i = 0 ; i < jsonArray.length() ; i++) {
                    JSONObject innerObj = jsonArray.getJSONObject(i);
                    PushNotificationModel pushNotificationModel = gson.fromJson(innerObj.toString(), PushNotificationModel.class);

                    pushNotificationModelArrayList.add(pushNotificationModel);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            Log.e("pushList", pushList);
        }

        saveBtn = (CustomButton)findViewById(R.id.saveBtn);
        saveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String app_announce = "";
                String match_start = "";
                String half_time = "";
                String full_time = "";
                String all_matches = "";
                String fav_matches = "";

                // Walks the rows by index and writes "1" for checked or "0" for unchecked into the
                // flag for that index. For example, rows on, off, on, on, off, on give 1, 0, 1, 1,
                // 0, 1. A flag whose index has no row stays "", and rows past index 5 are ignored.
                for(int i = 0 ; i < pushNotificationModelArrayList.size(); i++) {
                    if(pushNotificationModelArrayList.get(i).isChecked()) {
                        switch (i) {
                            case 0:
                                app_announce = "1";
                                break;
                            case 1:
                                match_start = "1";
                                break;
                            case 2:
                                half_time = "1";
                                break;
                            case 3:
                                full_time = "1";
                                break;
                            case 4:
                                all_matches = "1";
                                break;
                            case 5:
                                fav_matches = "1";
                                break;
                        }
                    } else {
                        switch (i) {
                            case 0:
                                app_announce = "0";
                                break;
                            case 1:
                                match_start = "0";
                                break;
                            case 2:
                                half_time = "0";
                                break;
                            case 3:
                                full_time = "0";
                                break;
                            case 4:
                                all_matches = "0";
                                break;
                            case 5:
                                fav_matches = "0";
                                break;
                        }
                    }
                }

                // getActivity() returns this activity, so the user singleton and the stored
                // registration id are read through its context.
                syncSettings(
                        UserModel.getInstance(getActivity()).getToken(),
                        UserModel.getInstance(getActivity()).getId(),
                        Utilities.getSaveData(getActivity(), "registration_id"),
                        app_announce,
                        match_start,
                        half_time,
                        full_time,
                        all_matches,
                        fav_matches
                        );

            }
        });

        // The adapter is given the same list that onItemClick mutates before it calls
        // notifyDataSetChanged.
        adapter = new PushNotificationAdapter(this, pushNotificationModelArrayList);
        notificationListView.setAdapter(adapter);

        // Copies each model's flag into the ListView's checked state so the first display matches
        // the loaded list.
        for(int i = 0 ; i < pushNotificationModelArrayList.size() ; i++) {
            notificationListView.setItemChecked(i, pushNotificationModelArrayList.get(i).isChecked());
        }
    }

    public void syncSettings(String token, String user_id, String registration_id, String app_announce, String match_start,
                             String half_time, String full_time, String all_matches, String fav_matches) {
        // The body carries token, user_id and registration_id at the top level, with the six flags
        // nested under "settings".
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("token", token);
            jsonObject.put("user_id", user_id);
            jsonObject.put("registration_id", registration_id);
            JSONObject settingsObject = new JSONObject();
            settingsObject.put("app_announce", app_announce);
            settingsObject.put("match_start", match_start);
            settingsObject.put("half_time", half_time);
            settingsObject.put("full_time", full_time);
            settingsObject.put("all_matches", all_matches);
            settingsObject.put("fav_matches", fav_matches);
             jsonObject.put("settings" , settingsObject);

            // Fills the base_url_post format string with the endpoint path users/saveSettings.
            String url = getActivity().getResources().getString(R.string.base_url_post, "users/saveSettings");
            AsyncHttpJSONRequest asyncHttpJSONRequest = new AsyncHttpJSONRequest(
                    getActivity(),
                    "PushNotificationActivity",
                    url,
                    jsonObject,
                    false,
                    new AsyncHttpJSONRequest.HttpJSONResponseListener() {
                        @Override
                        public void onResponse(JSONObject response) {
                            // Success only shows a toast and logs the response. The local
                            // "pushList" was already saved by the row taps, so nothing is stored
                            // here.
                            Utilities.toast(getActivity(), "Success");
                            Utilities.printJSON("Response", response);
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // Every error response sets the stored "isLoggedInn" value to "False"
                            // before the status is examined.
                            Utilities.saveData(getActivity(), "isLoggedInn", "False");
                            error.printStackTrace();
                            try {
                                // When the error has no network response, reading statusCode
                                // throws and the catch below swallows it, so no toast appears.
                                // Status codes other than 400, 401 and 403 also show nothing.
                                switch (error.networkResponse.statusCode) {
                                    case 400:
                                        Utilities.toast(getActivity(), "In valid");
                                        break;
                                    case 401:
                                        Utilities.toast(getActivity(), "Unauthorized");
                                        break;
                                    case 403:
                                        Utilities.toast(getActivity(), "In Active");
                                        break;
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
            );
            // The request is only queued here. The listeners above run later, when the shared
            // queue delivers a result.
            AppController.getInstance().addToRequestQueue(asyncHttpJSONRequest);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up closes the screen the same way back does, so the closing animation in finish() runs
        // for both.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.pop_enter, R.anim.pop_exit);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Flips the tapped row's flag, then saves the whole list as JSON under "pushList", which
        // onCreate reads next time. Choices therefore persist on the device even if save is never
        // pressed.
        if(pushNotificationModelArrayList.get(position).isChecked()) {
            pushNotificationModelArrayList.get(position).setIsChecked(false);
        } else {
            pushNotificationModelArrayList.get(position).setIsChecked(true);
        }

        Gson gson = new Gson();

        Utilities.saveData(this, "pushList", gson.toJson(pushNotificationModelArrayList));
        adapter.notifyDataSetChanged();
    }

    /**
     * Returns the activity itself, so the save listener and syncSettings, which call
     * getActivity(), get this activity as their context.
     */
    public FragmentActivity getActivity() {
        return this;
    }
}
