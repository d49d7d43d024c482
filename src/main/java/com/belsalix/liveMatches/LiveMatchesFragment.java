/*
 * Hosts four fixture tabs in a ViewPager with a sliding tab strip. The titles list is built from
 * tabsArray, and the adapter creates each tab fragment by position. The tabs live in the child
 * fragment manager under a state adapter, so pages far from the current one are destroyed and only
 * their saved state is kept. The fragment also enables the options menu so that it can reveal the
 * shared search item.
 */
package com.belsalix.liveMatches;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belsalix.R;
import com.belsalix.liveMatches.tabs.DateWiseFragment;
import com.belsalix.liveMatches.tabs.FavTeamFragment;
import com.belsalix.liveMatches.tabs.PoolWiseFragment;
import com.belsalix.liveMatches.tabs.RecentResultFragment;
import com.belsalix.views.SlidingTabLayout;

import java.util.ArrayList;

/**
 * The Live Matches and Complete Schedule screens: four fixture tabs in a pager. Which of the two
 * it is comes from the saved "LiveMatchesFragment" flag, which MainActivity writes before showing
 * this fragment and which each tab reads itself.
 */
public class LiveMatchesFragment extends Fragment {

    /**
     * Tab titles by position; the order must match the cases in
     * LiveMatchesViewPagerAdapter.getItem.
     */
    private String[] tabsArray = {"BY DATE", "BY POOL", "RESULTS", "FAVORITES"};

    private ViewPager mViewPager;
    private SlidingTabLayout mSlidingTabLayout;
    private LiveMatchesViewPagerAdapter mAdapter;
    private ArrayList<String> mList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed for onCreateOptionsMenu below, which shows the search item for the tabs.
        setHasOptionsMenu(true);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent; the fragment manager adds the view to the container itself.
        return inflater.inflate(R.layout.fragment_live_matches, null);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mViewPager = (ViewPager) view.findViewById(R.id.pager);
        mSlidingTabLayout = (SlidingTabLayout) view.findViewById(R.id.pager_title_strip);
        // Sets the selected-tab indicator colour as one ARGB int, used for every tab.
        mSlidingTabLayout.setSelectedIndicatorColors(0xFF3F51B5);

        // mList copies tabsArray, and its size becomes the page count: four tabs at positions 0 to
        // 3.
        mList = new ArrayList<String>();
        for (int i = 0; i < tabsArray.length; i++) {
            mList.add(tabsArray[i]);
        }

        // The child manager ties the tab fragments to this fragment, so they go away with it when
        // MainActivity replaces the container.
        mAdapter = new LiveMatchesViewPagerAdapter(getChildFragmentManager(), mList);
        mViewPager.setAdapter(mAdapter);
        // The tab strip reads its titles from the pager's adapter, so it is attached after
        // setAdapter.
        mSlidingTabLayout.setViewPager(mViewPager);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // MainActivity hides the search item; the tabs' search listeners need it shown. This runs
        // before the child tabs' onCreateOptionsMenu.
        menu.findItem(R.id.action_search).setVisible(true);
    }

    /**
     * The state adapter removes fragments that leave the pager's offscreen range and recreates
     * them through getItem. Each tab must therefore rebuild its own content whenever it is
     * created.
     */
    public class LiveMatchesViewPagerAdapter extends FragmentStatePagerAdapter {
        private ArrayList<String> list;

        public LiveMatchesViewPagerAdapter(FragmentManager fm, ArrayList<String> list) {
            super(fm);
            this.list = list;
        }

        @Override
        public Fragment getItem(int position) {
            // Positions run from 0 to getCount() - 1, which is 3, so the default case and its null
            // result are never reached while the list stays four long. A title added without a
            // matching case here would hand the pager a null fragment.
            Fragment fragment = null;
            switch (position) {
                case 0:
                    fragment = DateWiseFragment.newInstance();
                    break;
                case 1:
                    fragment = PoolWiseFragment.newInstance();
                    break;
                case 2:
                    fragment = RecentResultFragment.newInstance();
                    break;
                case 3:
                    fragment = FavTeamFragment.newInstance();
                    break;
                default:
                    break;
            }
            return fragment;
        }

        @Override
        public int getCount() {
            // The count follows the titles list, so the titles and the cases in getItem must stay
            // in step.
            return list.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Read by SlidingTabLayout when setViewPager builds the strip.
            return list.get(position);
        }
    }
}
