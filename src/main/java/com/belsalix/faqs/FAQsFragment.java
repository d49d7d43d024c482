/*
 * Shows the FAQ list fetched from the server and lets the user open or close each answer by
 * tapping its row. onViewCreated finds the list view and calls getFaqs, which queues a Volley
 * request. The reply fills a new model list, wraps the adapter in a swing-in animation adapter and
 * sets it on the list. onItemClick toggles the expanded flag on the tapped model in that same list
 * and asks the adapter to redraw.
 */
package com.belsalix.faqs;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.volley.NoConnectionError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.nhaarman.listviewanimations.appearance.simple.SwingBottomInAnimationAdapter;
import com.belsalix.AppController;
import com.belsalix.R;
import com.belsalix.common.Utilities;
import com.belsalix.common.async.AsyncHttpRequest;
import com.belsalix.common.fragments.BaseFragment;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * FAQ's fragment.
 */
public class FAQsFragment extends BaseFragment implements AdapterView.OnItemClickListener {
	private static final String TAG = "FAQsFragment";

	private ListView faqsListView;
	private FAQsAdapter adapter;
	private ArrayList<FAQsModel> faqsModelArrayList;
	SwingBottomInAnimationAdapter swingBottomInAnimationAdapter;


	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_faqs, null);
	}


	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		faqsListView = (ListView) view.findViewById(R.id.faqsListView);
		getFaqs();
		faqsListView.setOnItemClickListener(this);
	}


	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Flips the tapped model's flag. The adapter shares this list, so notifyDataSetChanged
		// redraws the row with the answer shown or hidden.
		if (faqsModelArrayList.get(position).isExpanded()) {
			faqsModelArrayList.get(position).setIsExpanded(false);
		} else {
			faqsModelArrayList.get(position).setIsExpanded(true);
		}
		adapter.notifyDataSetChanged();
	}


	public void getFaqs() {
		// Each call starts from an empty list. The reply adds to whatever list this field holds
		// when it arrives.
		faqsModelArrayList = new ArrayList<>();
		// The request URL is base_url_get, followed by app/faqs and the key query parameter.
		String url = getActivity().getResources().getString(R.string.base_url_get) + "app/faqs?key=" + getActivity().getResources().getString(R.string.key);

		AsyncHttpRequest asyncHttpRequest = new AsyncHttpRequest(getActivity(), TAG, url, null, new AsyncHttpRequest.HttpResponseListener() {
			@Override
			public void onResponse(String response) {
				// The user may have left the screen before the reply came; then there is nothing to fill.
				if (!isAdded()) return;

				try {
					JSONObject object = new JSONObject(response);
					// Expects data to be an array whose elements each hold a Faq object with id,
					// question and answer strings. Any missing key throws before the adapter is
					// built, so the catch leaves the list view without an adapter.
					JSONArray jsonArray = object.getJSONArray("data");


					for (int i = 0; i < jsonArray.length(); i++) {

						JSONObject jsonObject = jsonArray.getJSONObject(i);
						JSONObject faqObject = jsonObject.getJSONObject("Faq");

						faqsModelArrayList.add(new FAQsModel(faqObject.getString("id"), faqObject.getString("question"), faqObject.getString("answer")));
					}


					adapter = new FAQsAdapter(getActivity(), faqsModelArrayList);

					swingBottomInAnimationAdapter = new SwingBottomInAnimationAdapter(adapter);

					// The animation wrapper needs the list view it animates before it is set as
					// that list's adapter.
					swingBottomInAnimationAdapter.setAbsListView(faqsListView);

					faqsListView.setAdapter(swingBottomInAnimationAdapter);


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

					// When no reply came, networkResponse is null and the resulting exception
					// lands in the catch below. Only 400 and 403 show a toast; other codes show
					// nothing.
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
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		menu.findItem(R.id.action_search).setVisible(false);

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without this flag, onCreateOptionsMenu is not called for this fragment, and the search
		// item would stay visible.
		setHasOptionsMenu(true);
	}

}
