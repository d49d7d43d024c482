/*
 * Lets the user pick favourite teams from a list fetched from the server, in one of two modes set
 * by the "isFav" extra. Each onResume runs init, which wires the Next button and calls getTeams.
 * The GET answer is parsed into FavTeamsModel objects, sorted by name and shown through
 * PickYourTeamAdapter. The adapter reports the chosen team ids back through setNextVisibility,
 * which shows or hides Next and stores the ids. On Next, "isFav" True posts the ids with the
 * user's id and token to the server; otherwise the ids and regId are handed to
 * AuthenticationActivity as extras.
 */
package com.belsalix.pickFavTeams;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.NoConnectionError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.gms.analytics.Tracker;
import com.google.gson.Gson;
import com.belsalix.AppController;
import com.belsalix.R;
import com.belsalix.authentication.AuthenticationActivity;
import com.belsalix.authentication.UserModel;
import com.belsalix.common.Utilities;
import com.belsalix.common.async.AsyncHttpJSONRequest;
import com.belsalix.common.async.AsyncHttpRequest;
import com.belsalix.common.logger.Log;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PickYourTeamActivity extends AppCompatActivity {

    /**
     * Also passed as the request tag to both HTTP requests.
     */
    private String TAG = "PickYourTeam";
    private Tracker mTracker;
    private TextView nextBtn;
    private ArrayList<FavTeamsModel> list;
    private ListView teamListView;
    private Bundle bundle;
    private FrameLayout pickFavLayout;
    private PickYourTeamAdapter adapter;
    /**
     * Taken from the "regId" extra and only forwarded to AuthenticationActivity.
     */
    private String regId = "";
    private Toolbar toolbar;
    /**
     * Chosen team ids as last reported by the adapter; it stays null until the adapter first
     * reports, and it is what Next saves or forwards.
     */
    private ArrayList<String> idsList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pick_your_team);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        bundle = getIntent().getExtras();
        // The extras are read once here; init and getTeams later read "isFav" from this same
        // bundle.
        regId = bundle.getString("regId");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // init runs on every resume, not only the first, so returning to this screen re-fetches
        // the teams and builds a new adapter, whose selection starts again from the server's
        // "selected" flags.
        init();
    }

    public void init() {
        pickFavLayout = (FrameLayout) findViewById(R.id.pickFavLayout);
        teamListView = (ListView) findViewById(R.id.teamListView);
        teamListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        nextBtn = (TextView) findViewById(R.id.nextBtn);
        nextBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Compared case-insensitively, so "true" or "TRUE" also take the save path.
                if (bundle.getString("isFav").equalsIgnoreCase("True")) {
                    saveTeams();
                } else {
                    // Marks the teams as not yet saved; the ids go to AuthenticationActivity
                    // instead, as a Gson JSON array string such as ["3","7"].
                    Utilities.saveData(getActivity(), "savedTeams", "false");
                    Intent i = new Intent(getActivity(), AuthenticationActivity.class);
                    Gson gson = new Gson();
                    String ids = gson.toJson(idsList);
                    i.putExtra("ids", ids);
                    i.putExtra("regId", regId);
                    startActivity(i);
                    finish();
                    // Called after finish(), this replaces the pop animation the overridden
                    // finish() just set, so the forward enter/exit animation plays.
                    overridePendingTransition(R.anim.enter, R.anim.exit);
                }
            }
        });
        // Only in favourites mode does the screen get an Up arrow and the extra pickFavLayout.
        if (bundle.getString("isFav").equalsIgnoreCase("True")) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            pickFavLayout.setVisibility(View.VISIBLE);
        }
        getTeams();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the Up arrow is handled here, and it just closes the screen; every other item goes
        // to the superclass.
        boolean isHandled = false;
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                isHandled = true;
                break;
        }
        if (isHandled) {
            return isHandled;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Called by the adapter each time it recounts its selection; isHidden is true when no team is
     * chosen. The list is stored even when empty, so idsList follows the latest count.
     */
    public void setNextVisibility(boolean isHidden, ArrayList<String> idsList) {
        if (isHidden) {
            nextBtn.setVisibility(View.GONE);
        } else {
            nextBtn.setVisibility(View.VISIBLE);
        }
        this.idsList = idsList;
    }

    @Override
    public void finish() {
        super.finish();
        // Every close, whether from Up, a successful save or Next, uses the pop animation unless a
        // later overridePendingTransition call replaces it.
        overridePendingTransition(R.anim.pop_enter, R.anim.pop_exit);
    }

    /**
     * Gives listeners and inner classes this activity as a FragmentActivity, the type
     * PickYourTeamAdapter takes.
     */
    public FragmentActivity getActivity() {
        return PickYourTeamActivity.this;
    }

    public void saveTeams() {

        try {
            Gson gson = new Gson();
            // The ids go through Gson and back into a JSONArray so they sit in the body as a real
            // array, for example {"user_id":…,"token":…,"teams":["3","7"]}.
            String ids = gson.toJson(idsList);
            JSONArray jsonArray = new JSONArray(ids);
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("user_id", UserModel.getInstance(getActivity()).getId());
            jsonObject.put("token", UserModel.getInstance(getActivity()).getToken());
            jsonObject.put("teams", jsonArray);
            // The path is passed as a format argument to the base_url_post string.
            String url = getActivity().getResources().getString(R.string.base_url_post, "users/saveFavoriteTeams");

            AsyncHttpJSONRequest asyncHttpJSONRequest = new AsyncHttpJSONRequest(getActivity(), TAG, url, jsonObject, false, new AsyncHttpJSONRequest.HttpJSONResponseListener() {
                @Override
                public void onResponse(JSONObject response) {
                    // Only a successful answer marks the teams saved and closes the screen; on
                    // failure the user stays here and can press Next again.
                    Utilities.saveData(getActivity(), "savedTeams", "true");
                    Utilities.printJSON("Response", response);
                    finish();
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    error.printStackTrace();
                    try {
                        // If the error carries no HTTP response, reading its status code throws
                        // and the catch below only logs it; codes other than 400 and 403 show
                        // nothing.
                        switch (error.networkResponse.statusCode) {
                            case 400:
                                Utilities.toast(getActivity(), "In valid");
                                break;
                            case 403:
                                // The server no longer takes this user, so it counts as signed
                                // out ("isLoggedInn" "False"); other failures keep it signed in.
                                Utilities.saveData(getActivity(), "isLoggedInn", "False");
                                Utilities.toast(getActivity(), "In Active");
                                break;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            AppController.getInstance().addToRequestQueue(asyncHttpJSONRequest);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void getTeams() {
        String parameters = "";

        HashMap<String, String> params = new HashMap<>();
        // The key goes with every fetch; the user id only in favourites mode, so the answer can
        // carry that user's chosen teams.
        params.put("key", getActivity().getResources().getString(R.string.key));
        if (bundle.getString("isFav").equalsIgnoreCase("True")) {
            params.put("user_id", UserModel.getInstance(getActivity()).getId());
        }

        try {
            // If encoding fails, parameters stays empty and the URL is requested without a query.
            parameters = Utilities.getParams(params);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // The encoded parameters are appended directly after the base URL plus "teams".
        String url = getActivity().getResources().getString(R.string.base_url_get) + "teams";
        url = url + parameters;
        // log only the base URL so the API key is not written to the log
        Log.e("URL", url.substring(0, url.length() - parameters.length()));

        // A fresh list is used for each fetch, and again for each answer, so two fetches in flight
        // never fill one list. The adapter built in the callback shares that list object.
        list = new ArrayList<>();
        AsyncHttpRequest asyncHttpRequest = new AsyncHttpRequest(getActivity(), TAG, url, null, new AsyncHttpRequest.HttpResponseListener() {
            @Override
            public void onResponse(String response) {

                JSONObject jsonObject = null;
                JSONObject innerJsonObject = null;
                JSONArray jsonArray = null;
                // If "status" is missing or is not "success", the list stays empty and an empty
                // adapter still replaces the old one.
                list = new ArrayList<>();
                try {
                    jsonObject = new JSONObject(response);
                    FavTeamsModel favTeamsModel;
                    Gson gson = new Gson();
                    if (jsonObject.has("status")) {
                        if (jsonObject.getString("status").equalsIgnoreCase("success")) {
                            jsonArray = jsonObject.getJSONArray("data");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                innerJsonObject = jsonArray.getJSONObject(i);
                                favTeamsModel = gson.fromJson(innerJsonObject.toString(), FavTeamsModel.class);
                                list.add(favTeamsModel);
                            }
                        }
                    }

                    // The adapter is built before sorting, but ArrayAdapter.sort reorders the same
                    // list object the adapter holds, so positions in getView follow the sorted
                    // order.
                    adapter = new PickYourTeamAdapter(getActivity(), list);
                    adapter.sort(new Comparator<FavTeamsModel>() {
                        @Override
                        public int compare(FavTeamsModel lhs, FavTeamsModel rhs) {
                            // String.compareTo is case-sensitive, so a name such as "Zebra" sorts
                            // before "apple".
                            return lhs.getName().compareTo(rhs.getName());
                        }
                    });
                    teamListView.setAdapter(adapter);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A lost connection gets its own message, then still reaches the status check
                // below, where a missing response is caught and only logged.
                if (error instanceof NoConnectionError) {
                    Utilities.toast(getActivity(), "No internet Access, Check your internet connection.");
                }
                error.printStackTrace();
                try {
                    switch (error.networkResponse.statusCode) {
                        case 400:
                            Utilities.toast(getActivity(), "In valid");
                            break;
                        case 403:
                            Utilities.toast(getActivity(), "In Active");
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // The request is only queued here; the list appears later, in onResponse.
        AppController.getInstance().addToRequestQueue(asyncHttpRequest);
    }
}
