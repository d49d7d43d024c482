/*
 * Shows the points table as four swipeable pool pages with a tab strip. onViewCreated sets up the
 * pager and tabs, then init reads the user's token and id, and getPoints requests teams/points.
 * The success callback parses the data object into one TableModel and stores it in pointsTable;
 * only then does the pager get an adapter with the titles Pool A to Pool D. getItem turns
 * positions 0 to 3 into a PointsTableFragment built from pool A, B, C or D of that model, so pages
 * exist only after pointsTable is filled.
 */
package com.belsalix.pointsTable;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.NoConnectionError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.belsalix.AppController;
import com.belsalix.R;
import com.belsalix.ReaderViewPagerTransformer;
import com.belsalix.authentication.UserModel;
import com.belsalix.common.Utilities;
import com.belsalix.common.async.AsyncHttpRequest;
import com.belsalix.views.SlidingTabLayout;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class PointsTableViewPagerFragment extends Fragment {
    private String TAG = "PointsTableViewPagerFragment";

    private ViewPager mViewPager;
    private PointsTableViewPagerAdapter mAdapter;
    private SlidingTabLayout mSlidingTabLayout;
    private ArrayList<String> mList;
    /**
     * Holds the single parsed TableModel; every page reads index 0.
     */
    private ArrayList<TableModel> pointsTable;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_live_matches, null);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mViewPager = (ViewPager) view.findViewById(R.id.pager);
        // The true argument draws pages in reverse order while the depth transform animates
        // swipes.
        mViewPager.setPageTransformer(true,
                new ReaderViewPagerTransformer(ReaderViewPagerTransformer.TransformType.DEPTH));
        mSlidingTabLayout = (SlidingTabLayout) view.findViewById(R.id.pager_title_strip);
        mSlidingTabLayout.setSelectedIndicatorColors(0xFF3F51B5);
        init();

    }

    public void init() {
        final String token = UserModel.getInstance(getActivity()).getToken();
        final String userId = UserModel.getInstance(getActivity()).getId();
        getPoints(token, userId);
    }

    public void getPoints(final String token, final String user_id) {
        // Reset before each request; otherwise a repeat call would leave an older model at index
        // 0, which the pages read.
        pointsTable = new ArrayList<>();
        String url = getActivity().getResources().getString(R.string.base_url_get) + "teams/points?key=" + getActivity().getResources().getString(R.string.key)
                + "&token=" + token + "&user_id=" + user_id;
        AsyncHttpRequest asyncHttpRequest = new AsyncHttpRequest(getActivity(), TAG, url, null, new AsyncHttpRequest.HttpResponseListener() {
            @Override
            public void onResponse(String response) {
                // The user may have left the screen before the reply came; the child fragment
                // manager is gone then, and there is nothing to fill.
                if (!isAdded()) return;
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // Here data must be an object holding the pools, not an array; any other form
                    // throws JSONException, caught below, and the pager gets no adapter.
                    JSONObject data = jsonObject.getJSONObject("data");

                    Gson gson = new Gson();
                    // Gson fills TableModel's fields A, B, C and D from JSON keys of the same
                    // names; a missing key leaves that list null.
                    TableModel tableModel = gson.fromJson(data.toString(), TableModel.class);
                    pointsTable.add(tableModel);

                    // The page count comes from this list's size, and getItem handles only
                    // positions 0 to 3, so a fifth title would give a null page.
                    mList = new ArrayList<String>();
                    mList.add("Pool A");
                    mList.add("Pool B");
                    mList.add("Pool C");
                    mList.add("Pool D");

                    // Pages are nested inside this fragment, so its child fragment manager manages
                    // them.
                    mAdapter = new PointsTableViewPagerAdapter(getChildFragmentManager(), mList);
                    mViewPager.setAdapter(mAdapter);
                    // The tab strip is bound after the pager has its adapter, so it can read the
                    // four titles.
                    mSlidingTabLayout.setViewPager(mViewPager);


                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Same handling as the players screen: a no-connection toast, then 400 shows In
                // valid and 403 In Active; a missing network response is caught as an exception.
                if (!isAdded()) return;
                if (error instanceof NoConnectionError) {
                    Utilities.toast(getActivity(), "No internet Access, Check your internet connection.");
                }
                error.printStackTrace();
                try {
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
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Hides the search item, since this screen has no filter.
        menu.findItem(R.id.action_search).setVisible(false);
    }


    /**
     * Inner rather than static, so getItem can read the enclosing fragment's pointsTable.
     */
    public class PointsTableViewPagerAdapter extends FragmentStatePagerAdapter {
        /**
         * Maps each page position to its live fragment; entries are added on instantiate and
         * removed on destroy.
         */
        SparseArray<Fragment> registeredFragments = new SparseArray<>();
        private long baseId = 0;

        private ArrayList<String> list;

        public PointsTableViewPagerAdapter(FragmentManager fm, ArrayList<String> list) {
            super(fm);

            this.list = list;
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment = null;
            switch (position) {
                case 0:
                    fragment
                            = PointsTableFragment.newInstance(pointsTable.get(0).getA());
                    break;
                case 1:
                    fragment
                            = PointsTableFragment.newInstance(pointsTable.get(0).getB());
                    break;
                case 2:
                    fragment
                            = PointsTableFragment.newInstance(pointsTable.get(0).getC());
                    break;
                case 3:
                    fragment
                            = PointsTableFragment.newInstance(pointsTable.get(0).getD());
                    break;
                default:
                    break;
            }
            return fragment;
        }

        @Override
        public int getCount() {
            return list.size();
        }


        @Override
        public CharSequence getPageTitle(int position) {
            return list.get(position);

        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager treat every page as removed whenever
            // notifyDataSetChanged is called, so all pages are rebuilt through getItem.
            return POSITION_NONE;

        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The superclass returns either a fragment restored from saved state or a new one from
            // getItem; either way it is recorded here.
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            registeredFragments.put(position, fragment);
            return fragment;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            registeredFragments.remove(position);
            super.destroyItem(container, position, object);
        }

        /**
         * Returns null for a position whose page is not currently instantiated.
         */
        public Fragment getRegisteredFragment(int position) {
            return registeredFragments.get(position);
        }


    }


}
