/*
 * Shows the user's fixtures grouped under headers in an expandable list, and opens a match's
 * detail screen when a child row is tapped. Each onResume calls getFixturesByFav, which sends a
 * by_user fixtures request with status in_progress in live mode and any otherwise; live mode is
 * the saved "LiveMatchesFragment" flag read as "True" ignoring case. Each key of the reply's
 * "data" object becomes a header, with that key's array of matches as its children. A
 * PoolWiseAdapter built from them fills the list, or the placeholder shows. The static
 * expandPosition, set whenever a group expands, decides which group reopens after each load.
 */
package com.belsalix.liveMatches.tabs;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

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
import com.belsalix.liveMatches.tabs.poolWise.PoolWiseAdapter;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FavTeamFragment extends Fragment implements ExpandableListView.OnChildClickListener {


    private static final String TAG = "PoolWiseFragment";

    private ExpandableListView favListView;
    /**
     * Built only when a reply has at least one group, so it stays null before that; child taps
     * read it.
     */
    private PoolWiseAdapter adapter;
    private CustomTextView noFixture;

    /**
     * Matches for each header key; together with listDataHeader it is handed to a new adapter on
     * each reply with groups.
     */
    private HashMap<String, ArrayList<LiveMatchesModel>> listDataChild;
    private ArrayList<String> listDataHeader;

    public static FavTeamFragment newInstance() {

        Bundle args = new Bundle();

        FavTeamFragment fragment = new FavTeamFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_fav, null);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        favListView = (ExpandableListView)view.findViewById(R.id.favListView);
        noFixture = (CustomTextView)view.findViewById(R.id.noFixture);
        // In live mode the placeholder offers the full schedule, since no live match is a normal
        // result; otherwise it reads Loading until a reply answers.
        if(Utilities.getSaveData(getActivity(), "LiveMatchesFragment").equalsIgnoreCase("True")){
            noFixture.setText("No Live Fixtures \n Click to view  complete schedule");
        }else{
            noFixture.setText("Loading");
        }
        noFixture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Casts the host to MainActivity, so this fragment needs that host, and switches
                // the main screen to item 4 with the title Complete Schedule.
                MainActivity mainActivity = (MainActivity)getActivity();
                mainActivity.setTitle("Complete Schedule");
                mainActivity.setItem(4);

            }
        });
        favListView.setOnChildClickListener(this);
        favListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int groupPosition) {
                // Only expansions are recorded; with no collapse listener, a group the user
                // collapsed is still reopened on the next load.
                expandPosition = groupPosition;
            }
        });


    }

    @Override
    public void onResume() {
        super.onResume();
        // Refetches on every resume, including a return from the detail screen, and always sends
        // the current time zone.
        getFixturesByFav(false);
    }

    public void getFixturesByFav(boolean isInvalid) {
        String token = UserModel.getInstance(getActivity()).getToken();
        String id = UserModel.getInstance(getActivity()).getId();
        String type = "by_user";
        String status = "";
        if(Utilities.getSaveData(getActivity(), "LiveMatchesFragment").equalsIgnoreCase("True")){
            status = "in_progress";
        }else{
            status = "any";
        }
        // The header list and the child map are replaced before each request and again on each
        // response, so the results of one response are never merged into another.
        listDataChild = new HashMap<String, ArrayList<LiveMatchesModel>>();
        listDataHeader = new ArrayList<String>();
        String encodedTime = "";
        try {
            if(isInvalid){
                encodedTime = "";
            }else{
                // Only the time zone string is URL-encoded; token and id go into the URL
                // unchanged.
                encodedTime = URLEncoder.encode(Utilities.getCurrentTimeZoneGMT(), "UTF-8");
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        String url = getActivity().getResources().getString(R.string.base_url_get) +
                "teams/fixtures?key=" + getActivity().getResources().getString(R.string.key) + "&token=" + token + "&user_id=" + id
                + "&type=" + type + "&status=" + status + "&time_diff=" + encodedTime;
        AsyncHttpRequest asyncHttpRequest = new AsyncHttpRequest(getActivity(), TAG, url, null, new AsyncHttpRequest.HttpResponseListener() {
            @Override
            public void onResponse(String response) {
                // The user may have left the screen before the reply came; then there is nothing to fill.
                if (!isAdded()) return;
                listDataChild = new HashMap<String, ArrayList<LiveMatchesModel>>();
                listDataHeader = new ArrayList<String>();
                try {
                    // Here "data" must be an object, not an array; any other shape throws
                    // JSONException, which prints a stack trace and leaves the views unchanged.
                    JSONObject jsonObject = new JSONObject(response).getJSONObject("data");
                    Gson gson = new Gson();
                    // Headers are added in the order keys() yields them, and each key's array
                    // becomes that header's children, so after a full parse the header list and
                    // the map hold the same keys.
                    Iterator<String> keys = jsonObject.keys();
                    while(keys.hasNext()) {
                        String key = keys.next();
                        listDataHeader.add(key);
                        JSONArray jsonArray = jsonObject.getJSONArray(key);
                        ArrayList<LiveMatchesModel> liveMatchesModelArrayList = new ArrayList<>();
                        for(int i =0; i < jsonArray.length(); i++) {
                            JSONObject obj = jsonArray.getJSONObject(i);
                            LiveMatchesModel matchesModel = gson.fromJson(obj.toString(), LiveMatchesModel.class);
                            liveMatchesModelArrayList.add(matchesModel);
                        }
                        listDataChild.put(key, liveMatchesModelArrayList);
                    }
                    // The check counts headers, not matches, so a data object whose keys all hold
                    // empty arrays still shows the list, with groups that have no children.
                    if(listDataHeader.size() > 0) {
                        adapter = new PoolWiseAdapter(getActivity(), listDataChild, listDataHeader);
                        favListView.setAdapter(adapter);
                        noFixture.setVisibility(View.GONE);
                        favListView.setVisibility(View.VISIBLE);
                        // This reopens the group expanded last, by index, when the new list has
                        // that many groups; otherwise none opens. On the first load it opens group 0.
                        if(expandPosition < listDataHeader.size()) {
                            favListView.expandGroup(expandPosition);
                        }
                    }else{
                        noFixture.setVisibility(View.VISIBLE);
                        favListView.setVisibility(View.GONE);
                        // Answered with no fixtures: outside live mode the placeholder no longer says "Loading".
                        if (!Utilities.getSaveData(getActivity(), "LiveMatchesFragment").equalsIgnoreCase("True")) {
                            noFixture.setText("No Fixtures");
                        }
                    }
                    Utilities.printJSON("FavTeams", listDataChild);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (!isAdded()) return;

                // A lost connection rewrites the placeholder text but leaves visibility alone, so
                // the text shows only if the placeholder is already visible.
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

    /**
     * Static, so every instance of this fragment shares it for as long as the process lives; a new
     * instance reopens the group last expanded in an earlier one, or group 0 if none was.
     */
    private static int expandPosition = 0;


    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        // The match comes from the adapter shown, which keeps its own groups while a new
        // request is on its way.
        LiveMatchesModel liveMatch = (LiveMatchesModel) adapter.getChild(groupPosition, childPosition);
        Gson gson = new Gson();
        // The detail screen receives the match as a JSON string under the "data" extra.
        String json = gson.toJson(liveMatch);
        Intent i = new Intent(getActivity(), LiveMatchesDetailsActivity.class);
        i.putExtra("data", json);
        startActivity(i);
        // Called right after startActivity so the enter and exit animations replace the default
        // transition.
        getActivity().overridePendingTransition(R.anim.enter, R.anim.exit);
        // Returning true marks the child click as handled.
        return true;
    }
}
