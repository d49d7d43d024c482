/*
 * Shows the teams the signed-in user has selected and offers a floating button to pick more.
 * onViewCreated wires the button to open PickYourTeamActivity and calls getFavTeams with the
 * user's id. The Volley reply is parsed with Gson, only models whose selected value is true are
 * kept, and a new FavTeamsAdapter is set on the list. A stored value named savedTeams links the
 * two screens: onResume refetches only while it reads true, and each parsed reply writes false.
 */
package com.belsalix.favTeams;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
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
import com.melnykov.fab.FloatingActionButton;
import com.belsalix.AppController;
import com.belsalix.R;
import com.belsalix.authentication.UserModel;
import com.belsalix.common.Utilities;
import com.belsalix.common.async.AsyncHttpRequest;
import com.belsalix.pickFavTeams.FavTeamsModel;
import com.belsalix.pickFavTeams.PickYourTeamActivity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fav Teams fragment.
 */
public class FavTeamsFragment extends Fragment {
	private static final String TAG = "FavTeamsFragment";

	private FloatingActionButton fab;

	private ListView favTeamListView;
	private ArrayList<FavTeamsModel> favTeamsModelArrayList;
	private FavTeamsAdapter adapter;


	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_fav_teams, null);
	}


	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		Log.e("onViewCreated", "True");
		favTeamListView = (ListView) view.findViewById(R.id.favTeamListView);


		fab = (FloatingActionButton) view.findViewById(R.id.fab);

		// Attaching the button to the list lets it hide and show as the list scrolls.
		fab.attachToListView(favTeamListView);
		fab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				Intent i = new Intent(getActivity(), PickYourTeamActivity.class);
				// Passes the string True under isFav, not a boolean.
				i.putExtra("isFav", "True");
				startActivity(i);
				// Called right after startActivity so that the enter and exit animations apply to
				// this transition.
				getActivity().overridePendingTransition(R.anim.enter, R.anim.exit);

			}
		});
		getFavTeams(UserModel.getInstance(getActivity()).getId());
	}


	public void getFavTeams(String userId) {

		// Each call starts a fresh list, so a refetch after an earlier reply replaces the shown
		// rows rather than adding to them.
		favTeamsModelArrayList = new ArrayList<>();

		// The URL is base_url_get, then teams, the key, and a user_id query parameter holding
		// userId.
		String url = getActivity().getResources().getString(R.string.base_url_get) + "teams?key=" + getActivity().getResources().getString(R.string.key) + "&user_id=" + userId;

		AsyncHttpRequest asyncHttpRequest = new AsyncHttpRequest(getActivity(), TAG, url, null, new AsyncHttpRequest.HttpResponseListener() {
			@Override
			public void onResponse(String response) {
				// The user may have left the screen before the reply came; then there is nothing to fill.
				if (!isAdded()) return;
				try {
					JSONObject jsonObject = new JSONObject(response);

					Gson gson = new Gson();


					// If status is missing or is not success (compared ignoring case), the loop is
					// skipped and an empty list is still set on the list view.
					if (jsonObject.has("status") && jsonObject.getString("status").equalsIgnoreCase("success")) {
						JSONArray jsonArray = jsonObject.getJSONArray("data");

						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject innerJsonObject = jsonArray.getJSONObject(i);
							// Gson fills the model by matching the element's keys to its fields.
							FavTeamsModel favTeamsModel = gson.fromJson(innerJsonObject.toString(), FavTeamsModel.class);

							if (favTeamsModel.getSelected().equalsIgnoreCase("true")) {
								favTeamsModelArrayList.add(favTeamsModel);
							}
						}
					}

					adapter = new FavTeamsAdapter(getActivity(), favTeamsModelArrayList);
					favTeamListView.setAdapter(adapter);

					// Reset after a parsed reply, so onResume does not refetch until the value is
					// set to true again. A JSONException skips this reset.
					Utilities.saveData(getActivity(), "savedTeams", "false");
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
				}

				error.printStackTrace();

				try {

					// networkResponse is null when no reply arrived; the catch covers that. 400
					// toasts "In valid" and 403 "In Active".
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


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);

	}


	@Override
	public void onResume() {
		super.onResume();
		// The comparison ignores case, so any casing of true triggers a reload for the current
		// user's id.
		if (Utilities.getSaveData(getActivity(), "savedTeams").equalsIgnoreCase("true")) {
			getFavTeams(UserModel.getInstance(getActivity()).getId());
		}
	}


	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		// Hides the search action whenever this fragment's menu is created.
		menu.findItem(R.id.action_search).setVisible(false);

	}
}
