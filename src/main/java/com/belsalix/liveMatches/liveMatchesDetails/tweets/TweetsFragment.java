/*
 * Shows the tweets tab of a match: once the view exists it queues one HTTP request, parses the
 * JSON reply into InboxModel rows with Gson and hands them to the InboxAdapter borrowed from the
 * inbox screen. Both callbacks arrive after the request is queued, so each first checks that the
 * fragment is still attached before it touches getActivity() or the list view. Failed requests end
 * in a toast: one for a missing connection, one each for HTTP 400 and 403.
 */
package com.belsalix.liveMatches.liveMatchesDetails.tweets;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The "TWEETS" tab of the match details: the tweets list in the inbox row shape (title: the
 * author, message: the text).
 */
public class TweetsFragment extends Fragment {
    /**
     * Passed to AsyncHttpRequest as the request's tag.
     */
    private static final String TAG = TweetsFragment.class.getSimpleName();

    /**
     * Found in onViewCreated before getTweets runs, so it is set by the time a reply arrives.
     */
    private ListView tweetsListView;
    private InboxAdapter adapter;
    /**
     * Rebuilt on each getTweets call, so a second call does not append to the rows of the first.
     */
    private ArrayList<InboxModel> tweetsModelArrayList;

    /**
     * The layout is inflated with no parent, so its root's layout parameters come from the
     * fragment container when it is attached.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_inbox, null);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The id comes from the shared inbox layout, which this tab reuses.
        tweetsListView = (ListView) view.findViewById(R.id.inboxListView);
        // Fetching here rather than in onCreateView means the list view already exists when the
        // callback fills it.
        getTweets();
    }

    /**
     * Expects {"data":[{"Tweet":{"id","title","message","picture"}}, ...]}; each Tweet becomes one
     * row. A JSONException leaves the list as it was.
     */
    public void getTweets() {
        tweetsModelArrayList = new ArrayList<InboxModel>();

        // The address is the base URL, the tweets path and the app key as a query parameter, all
        // from string resources.
        String url = getActivity().getResources().getString(R.string.base_url_get) + "app/tweets?key=" + getActivity().getResources().getString(R.string.key);
        AsyncHttpRequest asyncHttpRequest = new AsyncHttpRequest(getActivity(), TAG, url, null, new AsyncHttpRequest.HttpResponseListener() {
            @Override
            public void onResponse(String response) {
                // The user may have left the screen before the reply came; then there is nothing to fill.
                if (!isAdded()) return;
                // JSONObject and getJSONArray throw JSONException on malformed text or a missing
                // "data" key; the catch below then leaves the screen untouched.
                try {
                    JSONObject mainObj = new JSONObject(response);
                    JSONArray dataArr = mainObj.getJSONArray("data");

                    // Gson maps each Tweet's keys onto InboxModel fields of the same names.
                    Gson gson = new Gson();
                    for (int i = 0; i < dataArr.length(); i++) {
                        // An element without a "Tweet" object throws and ends the loop; rows
                        // parsed so far are never shown, because the adapter is set only after the
                        // loop.
                        JSONObject tweetObj = dataArr.getJSONObject(i).getJSONObject("Tweet");
                        InboxModel inboxModel = gson.fromJson(tweetObj.toString(), InboxModel.class);
                        tweetsModelArrayList.add(inboxModel);
                    }
                    // An empty "data" array still gets here and shows an empty list.
                    adapter = new InboxAdapter(getActivity(), tweetsModelArrayList);
                    tweetsListView.setAdapter(adapter);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // After detaching, getActivity() returns null and the toasts below could not be
                // shown.
                if (!isAdded()) return;
                error.printStackTrace();
                // This toast does not stop the status switch below, which then finds no network
                // response and ends in the catch.
                if (error instanceof NoConnectionError) {
                    Utilities.toast(getActivity(), "No internet Access, Check your internet connection.");
                }

                // For example, a 400 reply toasts "In valid" and a 403 toasts "In Active"; any
                // other status shows nothing.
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
        // Nothing is sent until the request joins the app-wide Volley queue.
        AppController.getInstance().addToRequestQueue(asyncHttpRequest);
    }
}
