/*
 * Shows the signed-in user's fixtures grouped by tournament stage in an expandable list, and
 * fetches them again from the server each time the fragment resumes. onViewCreated binds the list
 * and a placeholder text view. onResume then chooses a status from the saved live-mode flag and
 * calls getFixtureByPool, which builds a GET URL and puts the request on the app-wide queue. The
 * response callback turns the JSON data object into stage groups and builds a new adapter, then
 * shows either the list or the placeholder. A static index is written by the expand listener and
 * read after each load to reopen a group, and a tap on a child opens the match details screen.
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
import com.belsalix.liveMatches.tabs.poolWise.PoolWiseModel;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class PoolWiseFragment extends Fragment implements ExpandableListView.OnChildClickListener {

    private static final String TAG = "PoolWiseFragment";
    /**
     * Static, so the last expanded index is shared by every instance of this fragment and outlives
     * a recreated one; it starts at 0, so the first group is opened after the first successful
     * load.
     */
    private static int expandPosition = 0;
    private ExpandableListView poolListView;
    /**
     * Maps each stage header to its matches; the adapter reads it together with listDataHeader, so
     * each header listed there needs an entry here.
     */
    private HashMap<String, ArrayList<LiveMatchesModel>> listDataChild;
    private ArrayList<String> listDataHeader;
    private PoolWiseAdapter adapter;
    private CustomTextView noFixture;

    public PoolWiseFragment() {
        // Required empty public constructor
    }

    public static PoolWiseFragment newInstance() {
        PoolWiseFragment fragment = new PoolWiseFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent, so the inflater returns the layout unattached and the fragment
        // machinery adds it to the container.
        return inflater.inflate(R.layout.fragment_pool_wise, null);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        poolListView = (ExpandableListView) view.findViewById(R.id.poolListView);
        noFixture = (CustomTextView) view.findViewById(R.id.noFixture);
        // The saved "LiveMatchesFragment" value, compared as "True" without regard to case,
        // switches the screen into live mode, which changes the placeholder text here, the
        // requested status in onResume and the empty-result text.
        if (Utilities.getSaveData(getActivity(), "LiveMatchesFragment").equalsIgnoreCase("True")) {
            noFixture.setText("No Live Fixtures \n Click to view  complete schedule");
        } else {
            noFixture.setText("Loading");
        }

        noFixture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity mainActivity = (MainActivity) getActivity();
                mainActivity.setTitle("Complete Schedule");
                // The placeholder works as a shortcut: tapping it retitles the host activity and
                // switches it with setItem(4), which requires the host to be a MainActivity.
                mainActivity.setItem(4);
            }
        });

        poolListView.setOnChildClickListener(this);

        poolListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int groupPosition) {
                // Records only expansions; collapsing a group leaves the stored index as it was.
                expandPosition = groupPosition;
            }
        });
    }


    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so returning from the details screen refreshes the list.
        String token = UserModel.getInstance(getActivity()).getToken();
        String userId = UserModel.getInstance(getActivity()).getId();
        String type = "by_pool";
        String status = "";

        if (Utilities.getSaveData(getActivity(), "LiveMatchesFragment").equalsIgnoreCase("True")) {
            // Live mode asks only for matches in progress, and any other mode asks for all of
            // them.
            status = "in_progress";
        } else {
            status = "any";
        }
        getFixtureByPool(token, userId, type, status, false);
    }

    /**
     * Both collections are replaced before the request, and again when the response arrives, so
     * two requests in flight never fill the same ones. Passing isInvalid as true sends an empty
     * time_diff.
     */
    private void getFixtureByPool(String token, String userId, String type, String status, boolean isInvalid) {
        listDataChild = new HashMap<>();
        listDataHeader = new ArrayList<>();
        String time_diff = "";
        try {
            if (isInvalid) {
                time_diff = "";
            } else {
                // Escapes the zone string so that characters with a meaning in a query string
                // arrive intact. UTF-8 is always supported in Java, so the catch below does not
                // run in practice; if it did, time_diff would stay empty.
                time_diff = URLEncoder.encode(Utilities.getCurrentTimeZoneGMT(), "UTF-8");
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // All values are appended directly after their keys; the response is read as an object
        // keyed by stage rather than as a flat array.
        String url = getActivity().getResources().getString(R.string.base_url_get) + "teams/fixtures?key=" + getActivity().getResources().getString(R.string.key) + "&token=" + token + "&user_id=" + userId + "&type=" + type + "&status=" + status + "&time_diff=" + time_diff;
        AsyncHttpRequest asyncHttpRequest = new AsyncHttpRequest(getActivity(), TAG, url, null, new AsyncHttpRequest.HttpResponseListener() {
            @Override
            public void onResponse(String response) {
                // The user may have left the screen before the reply came; then there is nothing to fill.
                if (!isAdded()) return;
                listDataChild = new HashMap<>();
                listDataHeader = new ArrayList<>();
                try {
                    JSONObject res = new JSONObject(response);
                    JSONObject data = res.getJSONObject("data");
                    Gson gson = new Gson();
                    // Gson maps the data object onto PoolWiseModel, whose getters return one list
                    // per stage.
                    PoolWiseModel poolWiseModel = gson.fromJson(data.toString(), PoolWiseModel.class);
                    Utilities.printJSON("poolWiseModel", poolWiseModel);
                    // The order of these checks sets the group order. Stages with no matches get
                    // no group, so with only Pool A and Quarter Finals filled the headers are
                    // [Pool A, Quarter Finals] at indexes 0 and 1.
                    if (poolWiseModel.getWU().size() > 0) {
                        listDataHeader.add("Warm-Up");
                        listDataChild.put("Warm-Up", poolWiseModel.getWU());
                    }
                    if (poolWiseModel.getA().size() > 0) {
                        listDataHeader.add("Pool A");
                        listDataChild.put("Pool A", poolWiseModel.getA());
                    }
                    if (poolWiseModel.getB().size() > 0) {
                        listDataHeader.add("Pool B");
                        listDataChild.put("Pool B", poolWiseModel.getB());
                    }
                    if (poolWiseModel.getC().size() > 0) {
                        listDataHeader.add("Pool C");
                        listDataChild.put("Pool C", poolWiseModel.getC());
                    }
                    if (poolWiseModel.getD().size() > 0) {
                        listDataHeader.add("Pool D");
                        listDataChild.put("Pool D", poolWiseModel.getD());
                    }
                    if (poolWiseModel.getQF().size() > 0) {
                        listDataHeader.add("Quarter Finals");
                        listDataChild.put("Quarter Finals", poolWiseModel.getQF());
                    }
                    if (poolWiseModel.getSF().size() > 0) {
                        listDataHeader.add("Semi Finals");
                        listDataChild.put("Semi Finals", poolWiseModel.getSF());
                    }
                    if (poolWiseModel.getF().size() > 0) {
                        listDataHeader.add("Finals");
                        listDataChild.put("Finals", poolWiseModel.getF());
                    }

                    if (listDataHeader.size() > 0) {
                        // A new adapter on each load, built on the collections filled just above.
                        adapter = new PoolWiseAdapter(getActivity(), listDataChild, listDataHeader);
                        poolListView.setAdapter(adapter);
                        noFixture.setVisibility(View.GONE);
                        poolListView.setVisibility(View.VISIBLE);

                        // Expands by index, not by stage name, so when the set of non-empty stages
                        // changes, the same index can open a different stage; an index past the
                        // new list's groups opens none.
                        if (expandPosition < listDataHeader.size()) {
                            poolListView.expandGroup(expandPosition);
                        }
                    } else {
                        poolListView.setVisibility(View.GONE);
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
                if (error instanceof NoConnectionError) {
                    Utilities.toast(getActivity(), "No internet Access, Check your internet connection.");

                    // The text changes but the visibility does not, so the message shows only
                    // while the placeholder is already visible.
                    noFixture.setText("No internet Access");
                }

                error.printStackTrace();
                try {
                    // When the error has no network response, reading the status code throws and
                    // is only logged; a 403 status shows a toast.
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
        // The request runs asynchronously, and the callbacks above fire later on delivery.
        AppController.getInstance().addToRequestQueue(asyncHttpRequest);
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        // The match comes from the adapter shown, which keeps its own groups while a new
        // request is on its way.
        LiveMatchesModel liveMatchesModel = (LiveMatchesModel) adapter.getChild(groupPosition, childPosition);
        Gson gson = new Gson();
        // The match is passed as a JSON string under the "data" extra, not as a Parcelable.
        String data = gson.toJson(liveMatchesModel);
        Intent i = new Intent(getActivity(), LiveMatchesDetailsActivity.class);
        i.putExtra("data", data);
        startActivity(i);
        getActivity().overridePendingTransition(R.anim.enter, R.anim.exit);
        // Returning true marks the click as handled.
        return true;
    }
}
