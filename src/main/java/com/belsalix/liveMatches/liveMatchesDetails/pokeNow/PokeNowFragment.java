/*
 * Reads the match from its arguments, asks the server for that fixture's pokes in one GET, and
 * shows them with InboxAdapter in the inbox list layout. The reply is parsed by hand to reach each
 * nested "Poke" object, which Gson then maps to an InboxModel. pokeModelArrayList is shared: the
 * request callback fills it, and onItemClick reads it by the tapped row's position, so rows and
 * items line up one to one.
 */
package com.belsalix.liveMatches.liveMatchesDetails.pokeNow;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.volley.NoConnectionError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.belsalix.AppController;
import com.belsalix.R;
import com.belsalix.common.Utilities;
import com.belsalix.common.async.AsyncHttpRequest;
import com.belsalix.inbox.InboxAdapter;
import com.belsalix.inbox.InboxModel;
import com.belsalix.liveMatches.tabs.LiveMatchesModel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The "POKE NOW" tab of the match details: the memes and jokes about either team of the match,
 * in the inbox row shape. A tap shares that poke as plain text.
 */
public class PokeNowFragment extends Fragment implements AdapterView.OnItemClickListener {
    private static final String TAG = PokeNowFragment.class.getSimpleName();

    private ListView pokeListView;
    private InboxAdapter adapter;
    /**
     * Replaced at the start of every getPokes call and filled only when the reply arrives. The
     * adapter is built on this same list.
     */
    private ArrayList<InboxModel> pokeModelArrayList;
    private LiveMatchesModel liveMatchesModel;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_inbox, null);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        pokeListView = (ListView) view.findViewById(R.id.inboxListView);
        pokeListView.setOnItemClickListener(this);

        // The arguments are the details screen's extras: "data" holds the match as JSON.
        Gson gson = new Gson();
        // Parsed once each time the view is created. Its id selects the fixture whose pokes are
        // fetched.
        liveMatchesModel = gson.fromJson(getArguments().getString("data"), LiveMatchesModel.class);
        getPokes(liveMatchesModel.getId());
    }

    /**
     * Expects {"data":[{"Poke":{"id","title","message","picture"}}, ...]}; each Poke becomes one
     * row. A JSONException leaves the list as it was.
     */
    public void getPokes(String fixtureId) {
        // A fresh list on each call, so repeated calls never append to an earlier result.
        pokeModelArrayList = new ArrayList<InboxModel>();

        // The URL is built by concatenation: base_url_get, then the app key and the fixture id as
        // query parameters. For example, fixture id 42 ends the URL with "&fixture_id=42".
        String url = getActivity().getResources().getString(R.string.base_url_get) + "app/pokes?key=" + getActivity().getResources().getString(R.string.key)
                + "&fixture_id=" + fixtureId;
        // null params make AsyncHttpRequest send a GET.
        AsyncHttpRequest asyncHttpRequest = new AsyncHttpRequest(getActivity(), TAG, url, null, new AsyncHttpRequest.HttpResponseListener() {
            @Override
            public void onResponse(String response) {
                // The user may have left the screen before the reply came; then there is nothing to fill.
                if (!isAdded()) return;
                try {
                    JSONObject mainObj = new JSONObject(response);
                    JSONArray dataArr = mainObj.getJSONArray("data");

                    Gson gson = new Gson();
                    for (int i = 0; i < dataArr.length(); i++) {
                        // Each element wraps its poke one level down, so the "Poke" object is
                        // taken out before Gson maps it. InboxModel ignores any keys other than
                        // title, message and picture.
                        JSONObject pokeObj = dataArr.getJSONObject(i).getJSONObject("Poke");
                        InboxModel inboxModel = gson.fromJson(pokeObj.toString(), InboxModel.class);
                        pokeModelArrayList.add(inboxModel);
                    }
                    // The adapter is set only after every element has parsed.
                    adapter = new InboxAdapter(getActivity(), pokeModelArrayList);
                    pokeListView.setAdapter(adapter);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Same guard as the success path: once the fragment is detached, getActivity gives
                // no context for a toast.
                if (!isAdded()) return;
                error.printStackTrace();
                // The connection toast comes first, because such errors carry no HTTP status for
                // the switch below.
                if (error instanceof NoConnectionError) {
                    Utilities.toast(getActivity(), "No internet Access, Check your internet connection.");
                }

                try {
                    // networkResponse is null when no reply arrived; the catch absorbs that.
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
        AppController.getInstance().addToRequestQueue(asyncHttpRequest);
    }

    /**
     * Shares the tapped poke as plain text: its title as the subject, its message as the text.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position indexes pokeModelArrayList directly, matching the adapter that was built on the
        // same list.
        InboxModel poke = pokeModelArrayList.get(position);
        // ACTION_SEND with type text/plain lets the user pick any app that accepts shared text.
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, poke.getTitle());
        shareIntent.putExtra(Intent.EXTRA_TEXT, poke.getMessage());
        startActivity(shareIntent);
    }
}
