/*
 * Shows fixtures as a flat, searchable list and opens a match's detail screen when a row is
 * tapped. Each onResume builds a fixtures URL from the signed-in user's token and id and queues
 * it. The reply's "data" array is turned into LiveMatchesModel items, and a DateWiseAdapter built
 * from them goes on the list, or the placeholder text shows when there are none. The saved
 * "LiveMatchesFragment" flag, read as "True" ignoring case, picks live mode, which sets both the
 * status sent and the placeholder text. Search text filters the adapter, and a tapped row's model
 * goes to the detail screen as JSON.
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

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DateWiseFragment extends Fragment implements AdapterView.OnItemClickListener {

    private static final String TAG = DateWiseFragment.class.getSimpleName();

    private ListView dateWiseListView;
    /**
     * Built only by a response with at least one match, so it stays null until then; both row taps
     * and search read it.
     */
    private DateWiseAdapter adapter;
    /**
     * Replaced with a new list on every request and on every response; only a response with
     * matches hands it to a new adapter.
     */
    private ArrayList<LiveMatchesModel> list;
    /**
     * Shown instead of the list when a reply has no matches; its text says loading, no live
     * fixtures, no fixtures or no internet, depending on mode and outcome.
     */
    private CustomTextView noFixture;

    /**
     * The arguments bundle is empty, and nothing in this class reads arguments.
     */
    public static DateWiseFragment newInstance() {

        Bundle args = new Bundle();

        DateWiseFragment fragment = new DateWiseFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this the fragment's onCreateOptionsMenu is never called, so the search box would
        // not be wired to the adapter.
        setHasOptionsMenu(true);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_date_wise, null);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        dateWiseListView = (ListView)view.findViewById(R.id.dateWiseListView);
        noFixture = (CustomTextView)view.findViewById(R.id.noFixture);
        // In live mode the placeholder already offers a tap to the full schedule, since no live
        // match is a normal result; otherwise it says Loading until a reply replaces it.
        if(Utilities.getSaveData(getActivity(), "LiveMatchesFragment").equalsIgnoreCase("True")){
            noFixture.setText("No Live Fixtures \n Click to view  complete schedule");
        }else{
            noFixture.setText("Loading");
        }
        noFixture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the placeholder casts the host to MainActivity, so this fragment needs
                // that host; it switches the main screen to item 4 with the title Complete
                // Schedule.
                MainActivity mainActivity = (MainActivity)getActivity();
                mainActivity.setTitle("Complete Schedule");
                mainActivity.setItem(4);

            }
        });
        dateWiseListView.setOnItemClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Fixtures are fetched again on every resume, including a return from the detail screen;
        // type is always by_date, and only the status differs by mode.
        String token = UserModel.getInstance(getActivity()).getToken();
        String id = UserModel.getInstance(getActivity()).getId();
        String type = "";
        if(Utilities.getSaveData(getActivity(), "LiveMatchesFragment").equalsIgnoreCase("True")){
            type = "by_date";//in_progress
            getFixture(token, id, type, "in_progress", false);

        }else{
            type = "by_date";//unfinished
            getFixture(token, id, type, "unfinished", false);
        }
    }

    /**
     * The list is replaced with a new empty one before the request is sent, and again when the
     * response arrives, so two requests in flight never fill one list. Search filters whatever
     * adapter is shown. Passing isInvalid as true sends an empty time_diff.
     */
    public void getFixture(String token, String id, String type, String status, boolean isInvalid) {
        list = new ArrayList<>();
        String encodedTime = "";
        try {
            if(isInvalid){
                encodedTime = "";
            }else{
                // Only the time zone string is URL-encoded, while token and id are appended
                // unchanged; UTF-8 is a charset every Java platform must support, so the catch
                // keeps the empty value only if encoding fails.
                encodedTime = URLEncoder.encode(Utilities.getCurrentTimeZoneGMT(), "UTF-8");
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        String url = getActivity().getResources().getString(R.string.base_url_get) +
                "teams/fixtures?key=" + getActivity().getResources().getString(R.string.key) + "&token=" + token + "&user_id=" + id
                + "&type=" + type + "&status=" + status + "&time_diff=" + encodedTime;
        AsyncHttpRequest asyncHttpRequest = new AsyncHttpRequest(getActivity(), "DateWiseFragment", url, null, new AsyncHttpRequest.HttpResponseListener() {
            @Override
            public void onResponse(String response) {
                // The user may have left the screen before the reply came; then there is nothing to fill.
                if (!isAdded()) return;
                list = new ArrayList<>();
                try {
                    // The reply must be an object whose "data" is an array of match objects, each
                    // mapped by Gson onto LiveMatchesModel; a parse error prints a stack trace and
                    // leaves the views as they were.
                    JSONArray jsonArray = new JSONObject(response).getJSONArray("data");
                    for(int i =0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        Gson gson = new Gson();
                        LiveMatchesModel matchesModel = gson.fromJson(jsonObject.toString(), LiveMatchesModel.class);
                        list.add(matchesModel);
                    }
                    if(list.size() > 0) {
                        adapter = new DateWiseAdapter(getActivity(), list);
                        dateWiseListView.setAdapter(adapter);
                        dateWiseListView.setVisibility(View.VISIBLE);
                        noFixture.setVisibility(View.GONE);
                    }else{
                        // An empty result shows noFixture; in live mode with the text set in
                        // onViewCreated, or the no-internet text if that was set earlier.
                        dateWiseListView.setVisibility(View.GONE);
                        noFixture.setVisibility(View.VISIBLE);
                        // Answered with no fixtures: outside live mode the placeholder no longer says "Loading".
                        if (!Utilities.getSaveData(getActivity(), "LiveMatchesFragment").equalsIgnoreCase("True")) {
                            noFixture.setText("No Fixtures");
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (!isAdded()) return;

                // A lost connection rewrites the placeholder text but leaves its visibility alone,
                // so the text shows only if the placeholder is already visible.
                if (error instanceof NoConnectionError) {
                    Utilities.toast(getActivity(), "No internet Access, Check your internet connection.");
                    noFixture.setText("No internet Access");
                }
                error.printStackTrace();
                try {

                    // When the error has no networkResponse, reading its status code throws and
                    // the catch absorbs it with a stack trace; a 403 only shows a toast.
                    switch (error.networkResponse.statusCode){
                        case 403:
                            Utilities.toast(getActivity(), "In Active");
                            break;
                        default:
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
        // The model comes from the adapter on screen rather than the list field, which the next
        // request replaces; the detail screen receives it as a JSON string under "data".
        LiveMatchesModel model = adapter.getItem(position);
        Gson gson = new Gson();
        String json = gson.toJson(model);
        i.putExtra("data", json);
        startActivity(i);
        // Called right after startActivity so the enter and exit animations replace the default
        // transition.
        getActivity().overridePendingTransition(R.anim.enter, R.anim.exit);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // The fragment inflates no menu itself; it expects action_search in the menu passed in and
        // links its SearchView to the activity's searchable configuration.
        SearchManager searchManager =  (SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);

        MenuItem searchItem = menu.findItem(R.id.action_search);
        final SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getActivity().getComponentName()));

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning true marks the submit as handled, so the SearchView launches no search
                // intent; filtering already follows each change of text.
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // The adapter is created only once a response has filled the list, so this check
                // keeps filtering away until there is one.
                if (adapter != null)
                    adapter.getFilter().filter(newText);
                return true;
            }
        });
    }
}
