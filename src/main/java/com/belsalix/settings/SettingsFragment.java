/*
 * Builds a settings screen from a five-row list and three image buttons. In onViewCreated, three
 * parallel arrays are zipped into SettingsModel rows for SettingsAdapter, and the fragment itself
 * listens for both list taps and button taps. A list tap is routed by position to another settings
 * activity, a store page, or a plain-text share intent. Button taps all go through redirect.
 * onCreate turns on options-menu callbacks so that onCreateOptionsMenu can hide the search action.
 */
package com.belsalix.settings;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;

import com.belsalix.R;
import com.belsalix.settings.aboutUs.AboutUsActivity;
import com.belsalix.settings.privacyPolicy.PrivacyPolicyActivity;
import com.belsalix.settings.pushNotification.PushNotificationActivity;

import java.util.ArrayList;

public class SettingsFragment extends Fragment implements AdapterView.OnItemClickListener , View.OnClickListener {

    private ListView settingsListView;
    private SettingsAdapter adapter;
    private ArrayList<SettingsModel> settingsModelArrayList;
    /**
     * The three arrays are read in step by index. The loop in onViewCreated runs to title.length,
     * so description and icons need at least as many entries, and their order fixes the positions
     * onItemClick switches on.
     */
    private String[] title = {
            "Push Notification",
            "About Us",
            "Rate Us on Google Play Store",
            "Share Rugby World Cup Live",
            "Privacy Policy"
    };
    private String[] description = {
            "Enable/Disable notifications you want to receive",
            "Learn about us and our other apps",
            "Rate or review the app and share your experience",
            "Share the app with your Rugby family & friends",
            "Your privacy is important for us"
    };
    private int[] icons = {
            R.drawable.ico_push_no,
            R.drawable.ico_about_is,
            R.drawable.ico_reivew,
            R.drawable.ico_share_setting,
            R.drawable.ico_privacy
    };
    
    public SettingsFragment() {
        // Required empty public constructor
    }

    private ImageButton wifiMatic, purevpn, footballPulp;
    
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates with no parent, so the view is not attached here; the fragment manager adds the
        // returned view to its container.
        return inflater.inflate(R.layout.fragment_settings, null);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        settingsListView = (ListView)view.findViewById(R.id.settingsListView);
        // A fresh list is built on each view creation, so coming back to this fragment does not
        // duplicate rows.
        settingsModelArrayList = new ArrayList<SettingsModel>();
        for(int i = 0 ; i < title.length; i++) {
            settingsModelArrayList.add(new SettingsModel(title[i], description[i], icons[i]));
        }

        wifiMatic = (ImageButton)view.findViewById(R.id.wifiMatic);
        purevpn = (ImageButton)view.findViewById(R.id.purevpn);
        footballPulp = (ImageButton)view.findViewById(R.id.footballPulp);

        footballPulp.setOnClickListener(this);
        wifiMatic.setOnClickListener(this);
        purevpn.setOnClickListener(this);

        // Row positions reported to onItemClick follow this list's order; for example, position 2
        // is the third title and leads to redirect.
        adapter = new SettingsAdapter(getActivity(), settingsModelArrayList);
        settingsListView.setAdapter(adapter);
        settingsListView.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions follow the array order above, and any position outside 0 to 4 does nothing.
        // Activity launches use the enter/exit animations, which the opened activities reverse in
        // their finish().
        switch (position) {
            case 0:
                Intent pushNotificationActivity = new Intent(getActivity(), PushNotificationActivity.class);
                startActivity(pushNotificationActivity);
                getActivity().overridePendingTransition(R.anim.enter, R.anim.exit);
                break;
            case 1:
                Intent aboutUsActivity = new Intent(getActivity(), AboutUsActivity.class);
                startActivity(aboutUsActivity);
                getActivity().overridePendingTransition(R.anim.enter, R.anim.exit);
                break;
            case 2:
                redirect("com.belsalix");
                break;
            case 3:
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Rugby App");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "Follow the Rugby World Cup 2015. Get Fixtures, Scores & Live Streaming.\nDownload Now http://bit.ly/rugbyliveapp");
                startActivity(shareIntent);
                break;
            case 4:
                Intent privacyPolicyActivity = new Intent(getActivity(), PrivacyPolicyActivity.class);
                startActivity(privacyPolicyActivity);
                getActivity().overridePendingTransition(R.anim.enter, R.anim.exit);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // One listener serves all three buttons, told apart by view id. Each id passes a fixed
        // package name to redirect, and any other id does nothing.
        switch (v.getId()) {
            case R.id.footballPulp:
                redirect("com.purevpn.fwc");
                break;
            case R.id.purevpn:
                redirect("com.gaditek.purevpnics");
                break;
            case R.id.wifiMatic:
                redirect("org.example.wificellmanager");
                break;
        }
    }

    // Opens the Play Store page of the given package
    public void redirect(String id) {
        // Appends the package id to a market-scheme details URI. This relies on an installed app
        // that handles that scheme.
        getActivity().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + id)));
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Runs only because onCreate called setHasOptionsMenu(true). The host's inflated menu must
        // contain action_search, since calling setVisible on a missing item would throw.
        menu.findItem(R.id.action_search).setVisible(false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call the fragment gets no onCreateOptionsMenu callback, so the search
        // action would stay visible.
        setHasOptionsMenu(true);
    }

}
