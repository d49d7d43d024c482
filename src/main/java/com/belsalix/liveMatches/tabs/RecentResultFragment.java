/*
 * Lists the user's finished fixtures as a flat, searchable list, fetched again each time the
 * fragment resumes. onViewCreated binds the list and a placeholder, onResume calls getFixture with
 * the "by_date" type and "finished" status, and the response callback parses the data array into
 * matches for a new DateWiseAdapter. The options menu's search view filters that adapter as the
 * query text changes, and tapping a row opens the match details screen with that match serialized
 * as JSON.
 */
package com.belsalix.liveMatches.tabs;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.volley.NoConnectionError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.belsalix.AppController;
import com.belsalix.MainActivity;
import com.belsalix.R;
import com.belsalix.authentication.UserModel;
import com.belsalix.common.Utilities;
import com.belsalix.common.async.AsyncHttpRequest;
import com.belsalix.common.views.CustomTextView;
import com.belsalix.liveMatches.liveMatchesDetails.LiveMatchesDetailsActivity;
import com.belsalix.liveMatches.tabs.dateWise.DateWiseAdapter;

import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecentResultFragment extends Fragment implements AdapterView.OnItemClickListener {


    private static final String TAG = "RecentResultFragment";
    private ListView recentResultsListView;
    private DateWiseAdapter adapter;
    /**
     * Holds the matches parsed from the latest response and is handed to the adapter.
     */
    private ArrayList<LiveMatchesModel> list;
    private CustomTextView noFixture;

    public RecentResultFragment() {
        // Required empty public constructor
    }

    public static RecentResultFragment newInstance() {
        RecentResultFragment fragment = new RecentResultFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so that onCreateOptionsMenu is called for this fragment and the search view gets
        // its listener.
        setHasOptionsMenu(true);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_recent_result, null);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recentResultsListView = (ListView) view.findViewById(R.id.recentResultsListView);
        noFixture = (CustomTextView) view.findViewById(R.id.noFixture);

        if (Utilities.getSaveData(getActivity(), "LiveMatchesFragment").equalsIgnoreCase("True")) {
            // Only the placeholder text depends on live mode here, because onResume always
            // requests finished matches.
            noFixture.setText("No Live Fixtures \n Click to view  complete schedule");

        } else {
            noFixture.setText("Loading");
        }

        noFixture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity mainActivity = (MainActivity) getActivity();
                mainActivity.setTitle("Complete Schedule");
                // Tapping the placeholder retitles the host and switches it with setItem(4), which
                // requires the host to be a MainActivity.
                mainActivity.setItem(4);
            }
        });

        recentResultsListView.setOnItemClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        String token = UserModel.getInstance(getActivity()).getToken();
        String userId = UserModel.getInstance(getActivity()).getId();
        String type = "by_date";
        // Unlike the pool view, the status is fixed, so the live-mode flag does not change what is
        // requested.
        String status = "finished";

        // A fresh request on every resume, so the list reflects results that finished while the
        // screen was away.
        getFixture(token, userId, type, status, false);
    }

    /**
     * Passing isInvalid as true sends an empty time_diff; otherwise the encoded GMT zone is sent.
     */
    public void getFixture(String token, String userId, String type, String status, boolean isInvalid) {
        // A new list for each request, and again for each response, so two requests in flight
        // never fill one list.
        list = new ArrayList<>();
        String time_diff = "";
        try {
            if (isInvalid) {
                time_diff = "";
            } else {
                // Escapes the zone string for the query; if encoding fails, time_diff stays empty,
                // the same as the isInvalid case.
                time_diff = URLEncoder.encode(Utilities.getCurrentTimeZoneGMT(), "UTF-8");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Same endpoint as the pool view; with the "by_date" type the response is read as an array
        // of matches.
        String url = getActivity().getResources().getString(R.string.base_url_get) + "teams/fixtures?key=" + getActivity().getResources().getString(R.string.key) + "&token=" + token + "&user_id=" + userId + "&type=" + type + "&status=" + status + "&time_diff=" + time_diff;
        AsyncHttpRequest asyncHttpRequest = new AsyncHttpRequest(getActivity(), TAG, url, null, new AsyncHttpRequest.HttpResponseListener() {
            @Override
            public void onResponse(String response) {
                // The user may have left the screen before the reply came; then there is nothing to fill.
                if (!isAdded()) return;
                list = new ArrayList<>();
                try {
                    JSONObject res = new JSONObject(response);
                    // Here data must be a JSON array; if it is an object, getJSONArray throws and
                    // the catch below only logs it.
                    JSONArray data = res.getJSONArray("data");
                    for (int i = 0; i < data.length(); i++) {
                        JSONObject innerData = data.getJSONObject(i);
                        Gson gson = new Gson();
                        // Each element is parsed on its own, so an element that fails to parse
                        // throws and ends the whole load, leaving the views as they were.
                        LiveMatchesModel liveMatchesModel = gson.fromJson(innerData.toString(), LiveMatchesModel.class);
                        list.add(liveMatchesModel);
                    }

                    if (list.size() > 0) {
                        // The adapter is replaced only when there are rows, so an empty response
                        // leaves the previous adapter in place behind the hidden list.
                        adapter = new DateWiseAdapter(getActivity(), list);
                        recentResultsListView.setAdapter(adapter);
                        recentResultsListView.setVisibility(View.VISIBLE);
                        noFixture.setVisibility(View.GONE);
                    } else {
                        recentResultsListView.setVisibility(View.GONE);
                        noFixture.setVisibility(View.VISIBLE);
                        // Answered with no fixtures: outside live mode the placeholder no longer says "Loading".
                        if (!Utilities.getSaveData(getActivity(), "LiveMatchesFragment").equalsIgnoreCase("True")) {
                            noFixture.setText("No Fixtures");
                        }

                    }


                } catch (JSONException e) {
                    // On a parse failure the placeholder keeps its earlier text, which in normal
                    // mode is "Loading".
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (!isAdded()) return;
                if (error instanceof NoConnectionError) {
                    Utilities.toast(getActivity(), "No internet Access, Check your internet connection.");

                    // Only the text changes; if the list is showing, the placeholder stays hidden.
                    noFixture.setText("No internet Access");
                }

                error.printStackTrace();
                try {
                    // When the error carries no network response, reading the status code throws
                    // and is only logged; a 403 status shows a toast.
                    switch (error.networkResponse.statusCode) {
                        case 403:
                            Utilities.toast(getActivity(), "In Active");
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        AppController.getInstance().addToRequestQueue(asyncHttpRequest);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent i = new Intent(getActivity(), LiveMatchesDetailsActivity.class);
        // The row comes from the current adapter at the clicked position, so this uses the rows
        // the adapter reports, which can be filtered.
        LiveMatchesModel liveMatchesModel = adapter.getItem(position);
        Gson gson = new Gson();
        String data = gson.toJson(liveMatchesModel);
        i.putExtra("data", data);
        startActivity(i);
        // Overrides the default activity transition with the app's enter and exit animations.
        getActivity().overridePendingTransition(R.anim.enter, R.anim.exit);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        SearchManager searchManager = (SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);
        // The search item is looked up in the menu passed in; this method adds no items of its
        // own.
        MenuItem searchItem = menu.findItem(R.id.action_search);
        SearchView searchView = null;
        searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
        // Ties the search view to the host activity's searchable configuration.
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getActivity().getComponentName()));
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Submitting is consumed without action, because filtering already happens on each
                // text change.
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // The adapter exists only after a response produced rows, so the filter runs only
                // once there is one.
                if (adapter != null) {
                    adapter.getFilter().filter(newText);

                }
                return true;
            }
        });


    }


}
