/*
 * Shows one match's details. The match arrives as JSON in the intent's "data" extra and is parsed
 * with Gson into a LiveMatchesModel, which sets the team names, flags and a score line chosen by
 * status. A ViewPager with two tabs holds a poke fragment, which gets the same extras, and a
 * tweets fragment. For a match in progress, onResume registers a broadcast receiver for score
 * updates and starts a timer that polls the elapsed minutes, and onPause undoes both; the receiver
 * and the poll share the model's goal values, so each shows the latest score. A live button opens
 * a dialog that either launches or installs an external app, or fetches a channel URL and opens
 * it.
 */
package com.belsalix.liveMatches.liveMatchesDetails;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.util.SparseArray;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.NoConnectionError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.gson.Gson;
import com.belsalix.AppController;
import com.belsalix.R;
import com.belsalix.authentication.UserModel;
import com.belsalix.common.Utilities;
import com.belsalix.common.activities.BaseActionBarActivity;
import com.belsalix.common.async.AsyncHttpRequest;
import com.belsalix.common.views.CustomButton;
import com.belsalix.common.views.CustomTextView;
import com.belsalix.liveMatches.liveMatchesDetails.pokeNow.PokeNowFragment;
import com.belsalix.liveMatches.liveMatchesDetails.tweets.TweetsFragment;
import com.belsalix.liveMatches.tabs.LiveMatchesModel;
import com.belsalix.views.SlidingTabLayout;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LiveMatchesDetailsActivity extends BaseActionBarActivity {
    private static final String TAG = LiveMatchesDetailsActivity.class.getSimpleName();
    private ViewPager mViewPager;
    private SlidingTabLayout mSlidingTabLayout;
    public Toolbar toolbar;
    private Tracker mTracker;
    /**
     * Tab titles; their count is the pager adapter's getCount, and their order must match the
     * positions handled in getItem (0 poke, 1 tweets).
     */
    private String[] liveMatchesDetailsArray = {"POKE NOW","TWEETS"};
    private CustomButton live;
    private CustomTextView score;
    private LiveMatchesDetailsViewPagerAdapter mAdapter;
    private Timer timer;
    private NetworkImageView team1Flag,team2Flag;
    private ImageLoader mImageLoader;
    private LiveMatchesModel liveMatchesModel;
    private CustomTextView team1,team2;

    private Bundle bundle;

    private ArrayList<String> mList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live_matches);

        mImageLoader = AppController.getInstance().getImageLoader();

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle("");

        mViewPager = (ViewPager) findViewById(R.id.pager);
        // Assiging the Sliding Tab Layout View
        mSlidingTabLayout = (SlidingTabLayout) findViewById(R.id.pager_title_strip);

        // Setting Custom Color for the Scroll bar indicator of the Tab View
        mSlidingTabLayout.setSelectedIndicatorColors(0xff3f51b5);
        // This is a static field, so the size is seen by every SlidingTabLayout that reads it, not
        // only this one; it is set before init calls setViewPager, which builds the tab views.
        SlidingTabLayout.TAB_VIEW_TEXT_SIZE_SP = 12;

        // Kept as a field because the pager adapter hands this same Bundle to the poke fragment,
        // and init reads the match JSON from it.
        bundle = getIntent().getExtras();

        init();
    }

    public void init(){
        Gson gson = new Gson();
        live = (CustomButton) findViewById(R.id.live);
        team1 = (CustomTextView) findViewById(R.id.team1);
        team2 = (CustomTextView) findViewById(R.id.team2);
        score = (CustomTextView) findViewById(R.id.score);

        team1Flag = (NetworkImageView) findViewById(R.id.team1Flag);
        team2Flag = (NetworkImageView) findViewById(R.id.team2Flag);

        // The "data" extra must be a JSON string of a LiveMatchesModel; the status, teams and id
        // read later all come from it.
        liveMatchesModel = gson.fromJson(bundle.getString("data"),LiveMatchesModel.class);
        // Status picks the score line: "pending" shows the start time, "in_progress" shows goals
        // and reveals the live button, "finished" shows goals with a second line, e.g. "2 -
        // 1\nFull Time". Any other status leaves the score text and live button as the layout
        // defines them.
        if (liveMatchesModel.getStatus().equalsIgnoreCase("pending")){
            score.setText(liveMatchesModel.getStart_at());
        }else if (liveMatchesModel.getStatus().equalsIgnoreCase("in_progress")){
            live.setVisibility(View.VISIBLE);
            score.setText(liveMatchesModel.getTeama().getGoals()+" - " +liveMatchesModel.getTeamb().getGoals());
        }else if (liveMatchesModel.getStatus().equalsIgnoreCase("finished")) {
            live.setVisibility(View.GONE);
            score.setText(liveMatchesModel.getTeama().getGoals()+" - " +liveMatchesModel.getTeamb().getGoals()+"\nFull Time");
        }

        team1.setText(liveMatchesModel.getTeama().getName());
        team2.setText(liveMatchesModel.getTeamb().getName());

        mList = new ArrayList<String>();

        for (int i =0;i<liveMatchesDetailsArray.length;i++){
            mList.add(liveMatchesDetailsArray[i]);
        }
        // Flag URL is the base image URL resource, then "teams/", then the picture name from the
        // model.
        team1Flag.setImageUrl(getActivity().getResources().getString(R.string.base_image_url)+"teams/"+liveMatchesModel.getTeama().getPicture(), mImageLoader);
        team2Flag.setImageUrl(getActivity().getResources().getString(R.string.base_image_url)+"teams/"+liveMatchesModel.getTeamb().getPicture(), mImageLoader);
        mAdapter = new LiveMatchesDetailsViewPagerAdapter(getSupportFragmentManager(),mList);
        mViewPager.setAdapter(mAdapter);
        // The tab strip builds its titles from the pager's adapter, so setAdapter has to come
        // first.
        mSlidingTabLayout.setViewPager(mViewPager);

        live.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(),R.style.AppCompatAlertDialogStyle);
                builder.setTitle("Live Streaming Tips");
                builder.setMessage(getActivity().getString(R.string.watch_live_pop_up));
                // Launches the app with this package id if it is installed, else opens its store
                // page through a market: URI; each branch sends an Analytics event with its own
                // label.
                builder.setPositiveButton("Use PureVPN", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {


                        /**
                         * check if package (pureVPN) is installed sen to pureVPN or redirect to install
                         */
                        if (Utilities.isPackageInstalled("com.gaditek.purevpnics",getActivity())){
                            Intent launchIntent = getActivity().getPackageManager()
                                    .getLaunchIntentForPackage("com.gaditek.purevpnics");
                            getActivity().startActivity(launchIntent);
                            AppController.getTracker().send(new HitBuilders.EventBuilder()
                                    .setCategory("Fixtures")
                                    .setAction("PureVpn")
                                    .setLabel("Redirect PureVpn App")
                                    .build());
                        }else {
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse("market://details?id=com.gaditek.purevpnics"));
                            getActivity().startActivity(intent);
                            AppController.getTracker().send(new HitBuilders.EventBuilder()
                                    .setCategory("Fixtures")
                                    .setAction("PureVpn")
                                    .setLabel("Redirect to install PureVpn")
                                    .build());
                        }
                    }
                });
                // The channel URL is fetched from the server when tapped, so the viewer opens only
                // once that reply arrives.
                builder.setNegativeButton("Visit Channel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        getLiveUrl();
                    }
                });
                builder.show();
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        menu.findItem(R.id.action_search).setVisible(false);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // True marks the home item as handled; any other item is passed to the superclass, whose
        // result is returned.
        boolean retval = true;

        switch (item.getItemId()) {

            case android.R.id.home:
                finish();
                break;
            default:
                retval = super.onOptionsItemSelected(item);
                break;

        }
        return retval;
    }


    @Override
    public void finish() {
        super.finish();
        // Must follow finish so the exit uses these animations; every finish path, including the
        // home button, gets them.
        overridePendingTransition(R.anim.pop_enter, R.anim.pop_exit);
    }

    /**
     * Pager adapter for the two tabs; it records a position-to-fragment map of the pages currently
     * instantiated, so getRegisteredFragment can reach a live page.
     */
    public class LiveMatchesDetailsViewPagerAdapter extends FragmentStatePagerAdapter {
        private ArrayList<String> list;
        SparseArray<Fragment> registeredFragments = new SparseArray<Fragment>();
        private long baseId = 0;

        public LiveMatchesDetailsViewPagerAdapter(FragmentManager fm,ArrayList<String> list) {
            super(fm);
            this.list = list;
        }

        @Override
        public Fragment getItem(int position) {
            // getCount returns the title count, two, so only positions 0 and 1 are requested.
            Fragment fragment = null;
            switch (position) {
                case 0:
                    fragment = new PokeNowFragment();
                    // The poke page gets the activity's extras, including the match JSON; the
                    // tweets page gets no arguments.
                    fragment.setArguments(bundle);
                    break;
                case 1:
                    fragment = new TweetsFragment();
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
            // POSITION_NONE makes the ViewPager treat every page as changed, so
            // notifyDataSetChanged destroys and recreates all pages instead of keeping them.
            return POSITION_NONE;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // super may return a fragment restored from saved state instead of calling getItem, so
            // recording it here covers both cases.
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            registeredFragments.put(position, fragment);
            return fragment;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removed before super so the map holds only the pages still attached.
            registeredFragments.remove(position);
            super.destroyItem(container, position, object);
        }

        public Fragment getRegisteredFragment(int position) {
            // Returns null for a position whose page is not currently instantiated.
            return registeredFragments.get(position);
        }
    }


    public void getLiveUrl(){
        // Only the app key is sent; unlike the other requests, this one carries no token or user
        // id.
        String channelUrl = getActivity().getResources().getString(R.string.base_url_get)+"app/channel?key="+getActivity().getResources().getString(R.string.key);
        AsyncHttpRequest asyncHttpRequest = new AsyncHttpRequest(getActivity(), LiveMatchesDetailsActivity.TAG, channelUrl, null, new AsyncHttpRequest.HttpResponseListener() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject mainObj = new JSONObject(response);
                    JSONObject dataObj = mainObj.getJSONObject("data");
                    // "live_url" inside "data" is parsed as a URI and opened with ACTION_VIEW, so
                    // the system picks the app that handles its scheme; a missing key ends in the
                    // JSONException catch with nothing opened.
                    String url = dataObj.getString("live_url");

                    Uri webpage = Uri.parse(url);

                    // Same category and action as the dialog's other events, told apart only by
                    // label.
                    AppController.getTracker().send(new HitBuilders.EventBuilder()
                            .setCategory("Fixtures")
                            .setAction("PureVpn")
                            .setLabel("Redirect to Live")
                            .build());
                    Intent myIntent = new Intent(Intent.ACTION_VIEW, webpage);
                    getActivity().startActivity(myIntent);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                if (error instanceof NoConnectionError) {
                    Utilities.toast(getActivity(), "No internet Access, Check your internet connection.");
                }

                try {
                    // Errors with no HTTP reply have no networkResponse; the null access is caught
                    // below.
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
        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(asyncHttpRequest);
    }


    @Override
    public void onResume() {
        super.onResume();
        // Only matches in progress get live updates; status is read from the intent JSON and never
        // changed here, so onPause and onDestroy take the same branch and register and unregister
        // stay paired.
        if (liveMatchesModel.getStatus().equalsIgnoreCase("in_progress")){
            getActivity().registerReceiver(scoreReceiver, new IntentFilter("score_receiver"));
            // Each resume creates a new Timer and onPause cancels it, so at most one poll schedule
            // runs at a time.
            callAsynchronousTask();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (liveMatchesModel.getStatus().equalsIgnoreCase("in_progress")) {
            getActivity().unregisterReceiver(scoreReceiver);
            // Stops future polls; a request already queued may still reply and set the score text.
            timer.cancel();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (liveMatchesModel.getStatus().equalsIgnoreCase("in_progress")) {
            // Timer.cancel may be called more than once, so cancelling again after onPause has no
            // effect.
            timer.cancel();
        }
    }

    /**
     * Lets code written in fragment style call getActivity here; it returns this activity.
     */
    private FragmentActivity getActivity(){
        return this;
    }

    /**
     * Receives "score_receiver" broadcasts only while registered between onResume and onPause. The
     * extras hold a "data" Bundle whose "app_notify" string is JSON with a "game_score_update"
     * array, and each entry whose id matches this match, ignoring case, sets the score line to
     * "goals_teama - goals_teamb".
     */
    private BroadcastReceiver scoreReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            Bundle data =  intent.getExtras();
            String jsonData = data.getBundle("data").getString("app_notify");
            Log.e("data",""+jsonData);

            JSONArray gamesDetails;

            try {
                JSONObject gamesObj = new JSONObject(jsonData);
                gamesDetails = gamesObj.getJSONArray("game_score_update");
                for (int i=0; i<gamesDetails.length();i++){
                    JSONObject gameObj = gamesDetails.getJSONObject(i);
                    String id = gameObj.getString("id");
                    if (liveMatchesModel.getId().equalsIgnoreCase(id)){
                        // This drops the elapsed-time line the poll adds; e.g. "1 - 0\n37" becomes
                        // "2 - 0" until the next poll rewrites it.
                        score.setText(gameObj.getString("goals_teama") +" - "+ gameObj.getString("goals_teamb"));
                        // Kept on the model too, so the next elapsed-time poll shows these goals.
                        liveMatchesModel.getTeama().setGoals(gameObj.getString("goals_teama"));
                        liveMatchesModel.getTeamb().setGoals(gameObj.getString("goals_teamb"));
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };

    public void getFixtureTime(String user_id, String token){
        // The fixture id comes from the model, so every poll asks about this screen's match.
        String timeUrl = getActivity().getResources().getString(R.string.base_url_get)+"teams/fixture/timeElapsed?key="+getActivity().getResources().getString(R.string.key)+"&token="+token+"&user_id="+user_id+"&fixture_id="+liveMatchesModel.getId();
        AsyncHttpRequest asyncHttpRequest = new AsyncHttpRequest(getActivity(), LiveMatchesDetailsActivity.TAG, timeUrl, null, new AsyncHttpRequest.HttpResponseListener() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject mainObj = new JSONObject(response);
                    JSONObject dataObj = mainObj.getJSONObject("data");

                    String elapsedTime = dataObj.getString("minutes_elapsed");
                    // Combines the stored goals with the reply's "minutes_elapsed"; e.g. goals 2
                    // and 1 with "55" give "2 - 1\n55".
                    score.setText(liveMatchesModel.getTeama().getGoals()+" - " +liveMatchesModel.getTeamb().getGoals()+"\n"+elapsedTime);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                if (error instanceof NoConnectionError) {
                    Utilities.toast(getActivity(), "No internet Access, Check your internet connection.");
                }

                try {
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
        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(asyncHttpRequest);
    }

    /**
     * Polls the elapsed match time every five minutes on the main thread.
     */
    public void callAsynchronousTask() {
        // The Handler binds to the calling thread, the main thread when called from onResume;
        // Timer runs its task on its own background thread, so the work is posted back here where
        // views may be touched.
        final Handler handler = new Handler();
        timer = new Timer();
        final TimerTask doAsynchronousTask = new TimerTask() {
            @Override
            public void run() {
                handler.post(new Runnable() {
                    public void run() {
                        try {
                            // Any exception while reading the user or queuing the request is
                            // swallowed, so one failed tick does not reach the main thread's
                            // looper and later ticks keep running.
                            String token = UserModel.getInstance(getActivity()).getToken();
                            String user_id = UserModel.getInstance(getActivity()).getId();
                            getFixtureTime(user_id,token);

                        } catch (Exception e) {
                        }
                    }
                });
            }
        };
        // Delay 0 runs the first poll as soon as the activity resumes, then repeats every 300000
        // ms (5 × 60 × 1000).
        timer.schedule(doAsynchronousTask, 0, 300000);
    }
}
