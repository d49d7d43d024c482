/*
 * Loads player statistics from the teams/players endpoint and shows them in a searchable list
 * ranked by points. onViewCreated reads the user's token and id and calls getPlayers, which builds
 * the request URL and queues it with the app controller. The success callback parses each element
 * of the data array into a PlayerStatsModel. It then wraps the list in a PlayerStatsAdapter, sorts
 * it by points and attaches it to the ListView. The search view in the options menu passes each
 * text change to that adapter's filter, and the error callback reports connection loss and 400 or
 * 403 codes with toasts.
 */
package com.belsalix.playerStats;

import android.app.SearchManager;
import android.content.Context;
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
import android.widget.ListView;

import com.android.volley.NoConnectionError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.belsalix.AppController;
import com.belsalix.R;
import com.belsalix.authentication.UserModel;
import com.belsalix.common.Utilities;
import com.belsalix.common.async.AsyncHttpRequest;

import java.util.ArrayList;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PlayersStatsFragment extends Fragment {

    private ListView playerStatsListView;
    /**
     * Rows parsed from the latest response; the adapter is built on this same list.
     */
    private ArrayList<PlayerStatsModel> list;
    private PlayerStatsAdapter adapter;


    private static final String TAG = "PlayersStatsFragment";


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        return inflater.inflate(R.layout.fragment_player_stats, null);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        playerStatsListView = (ListView)view.findViewById(R.id.playerStatsListView);


        // Token and user id come from the stored user and are sent as query parameters with every
        // request.
        final String token = UserModel.getInstance(getActivity()).getToken();
        final String userId = UserModel.getInstance(getActivity()).getId();
        getPlayers(token,userId);
    }

    public void getPlayers(final String token, final String user_id) {
        // A fresh list is created before the request; the response fills it.
        list=new ArrayList<PlayerStatsModel>();
        // Example: base_url_get + teams/players?key=K&token=T&user_id=U, with K taken from the key
        // string resource.
        String url = getActivity().getResources().getString(R.string.base_url_get) + "teams/players?key=" + getActivity().getResources().getString(R.string.key)
                + "&token=" + token + "&user_id=" + user_id;
        AsyncHttpRequest asyncHttpRequest = new AsyncHttpRequest(getActivity(), TAG, url, null, new AsyncHttpRequest.HttpResponseListener() {
            @Override
            public void onResponse(String response) {
                // The user may have left the screen before the reply came; then there is nothing to fill.
                if (!isAdded()) return;
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // The response must be an object with a data array; a missing key or any other
                    // form throws JSONException, caught below, so no new adapter is attached.
                    JSONArray data = jsonObject.getJSONArray("data");



                    for (int i = 0; i < data.length(); i++) {
                        JSONObject innerObject = data.getJSONObject(i);
                        Gson gson = new Gson();
                        // Gson fills the model by matching each row's JSON keys to its field
                        // names.
                        PlayerStatsModel playerStatsModel = gson.fromJson(innerObject.toString(), PlayerStatsModel.class);
                        list.add(playerStatsModel);
                    }


                    // The adapter is built only after every row is parsed, on the same thread as
                    // the search listener, which waits for it.
                    adapter= new PlayerStatsAdapter(getActivity(), list);
                    // Points are strings and must parse as integers; a non-numeric value throws
                    // NumberFormatException, which the JSONException catch does not handle.
                    adapter.sort(new Comparator<PlayerStatsModel>() {
                        @Override
                        public int compare(PlayerStatsModel lhs, PlayerStatsModel rhs) {
                            Integer points1 = Integer.parseInt(lhs.getPoints());
                            Integer points2 = Integer.parseInt(rhs.getPoints());
                            // Comparing rhs to lhs reverses the order, so points 12 come before 7
                            // and the top scorer is first.
                            return points2.compareTo(points1);
                        }
                    });
                    playerStatsListView.setAdapter(adapter);







                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (!isAdded()) return;
                // The no-connection toast does not end the method; the status code switch still
                // runs afterwards.
                if (error instanceof NoConnectionError) {
                    Utilities.toast(getActivity(), "No internet Access, Check your internet connection.");
                }
                error.printStackTrace();
                try {
                    // networkResponse can be null when no response arrived, so this read sits
                    // inside the try. 400 toasts "In valid" and 403 "In Active".
                    switch (error.networkResponse.statusCode) {
                        case 400: {
                            Utilities.toast(getActivity(), "In valid");
                            break;
                        }
                        case 403: {
                            Utilities.toast(getActivity(), "In Active");
                            break;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        AppController.getInstance().addToRequestQueue(asyncHttpRequest);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without this the fragment's onCreateOptionsMenu is never called and the search listener
        // is never set.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Shows the search item, which the points table screen hides.
        menu.findItem(R.id.action_search).setVisible(true);
        SearchManager manager = (SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);
        MenuItem searchItem = menu.findItem(R.id.action_search);
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchItem);

        // Links the search view to the hosting activity's searchable configuration.
        searchView.setSearchableInfo(manager.getSearchableInfo(getActivity().getComponentName()));
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Submitting does nothing more, since each text change has already filtered the
                // list.
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Text typed before the response arrives is dropped and is not applied once the
                // adapter exists.
                if (adapter != null) {
                    adapter.getFilter().filter(newText);
                }
                return true;
            }
        });

    }
}
