/*
 * Shows the signed-in user's inbox: once the view exists it builds a messages URL from resource
 * strings plus the user's token and id, queues a Volley request, and on success turns each entry's
 * "Message" object into an InboxModel with Gson. The list is then wrapped in an InboxAdapter and a
 * swing-in animation adapter and set on the ListView. Failed requests raise toasts for missing
 * connectivity and for 400 or 403 statuses. The fragment also hides the search item of the options
 * menu.
 */
package com.belsalix.inbox;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.android.volley.NoConnectionError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.nhaarman.listviewanimations.appearance.simple.SwingBottomInAnimationAdapter;
import com.belsalix.AppController;
import com.belsalix.R;
import com.belsalix.authentication.UserModel;
import com.belsalix.common.Utilities;
import com.belsalix.common.async.AsyncHttpRequest;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InboxFragment extends Fragment {
    private static final String TAG = InboxFragment.class.getSimpleName();
    private InboxAdapter adapter;
    private ArrayList<InboxModel> inboxModelArrayList;

    private ListView inboxListView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With a null root the layout's own root params are not applied; the fragment manager
        // attaches the returned view to the container itself.
        return inflater.inflate(R.layout.fragment_inbox,null);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Utilities.saveData(getActivity(),"isFromNotification","False");
        inboxListView = (ListView)view.findViewById(R.id.inboxListView);
        // The list view must be found before the request is queued, since the response handler
        // sets its adapter.
        getInboxMessages(UserModel.getInstance(getActivity()).getToken(),UserModel.getInstance(getActivity()).getId());
    }


    public void getInboxMessages(String token,String userId){
        // A fresh list per call, so a second call does not append to the rows of an earlier
        // response.
        inboxModelArrayList = new ArrayList<InboxModel>();

        // Token and user id are joined into the query without URL encoding, so they are sent
        // exactly as stored.
        String url = getActivity().getResources().getString(R.string.base_url_get)+"app/messages?key="+getActivity().getResources().getString(R.string.key)+"&token="+token+"&user_id="+userId;
        AsyncHttpRequest asyncHttpRequest = new AsyncHttpRequest(getActivity(), InboxFragment.TAG, url, null, new AsyncHttpRequest.HttpResponseListener() {
            @Override
            public void onResponse(String response) {
                // The user may have left the inbox before the reply came; then there is nothing to fill.
                if (!isAdded()) return;
                try {
                    JSONObject mainObj = new JSONObject(response);
                    JSONArray dataArr = mainObj.getJSONArray("data");

                    for (int i=0; i<dataArr.length();i++){
                        // Every element of "data" must hold a "Message" object; a missing key
                        // throws JSONException, and the catch below then skips setting any
                        // adapter, so none of the parsed rows are shown.
                        JSONObject messageObj = dataArr.getJSONObject(i).getJSONObject("Message");
                        Gson gson = new Gson();
                        InboxModel inboxModel = gson.fromJson(messageObj.toString(),InboxModel.class);
                        inboxModelArrayList.add(inboxModel);
                    }
                    // The adapter is built only after the whole array is parsed, so the list shows
                    // every message at once.
                    adapter = new InboxAdapter(getActivity(), inboxModelArrayList);

                    SwingBottomInAnimationAdapter swingBottomInAnimationAdapter = new SwingBottomInAnimationAdapter(
                            adapter);
                    // Assign the ListView to the AnimationAdapter.
                    swingBottomInAnimationAdapter.setAbsListView(inboxListView);
                    inboxListView.setAdapter(swingBottomInAnimationAdapter);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Same guard as the success path; a detached fragment would get null from
                // getActivity for the toasts.
                if (!isAdded()) return;
                if (error instanceof NoConnectionError){
                    Utilities.toast(getActivity(),"No internet Access, Check your internet connection.");
                }
                error.printStackTrace();

                try {
                    // networkResponse is null for errors with no HTTP reply, such as
                    // NoConnectionError; the resulting exception is caught below, so only the
                    // connection toast appears.
                    switch (error.networkResponse.statusCode) {
                        case 400:
                            Utilities.toast(getActivity(),"In valid");
                            break;
                        case 403:
                            Utilities.toast(getActivity(),"In Active");
                            break;
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(asyncHttpRequest);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // This callback only runs because setHasOptionsMenu(true) is called in onCreate.
        menu.findItem(R.id.action_search).setVisible(false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this the fragment's onCreateOptionsMenu is never called.
        setHasOptionsMenu(true);
    }


}
