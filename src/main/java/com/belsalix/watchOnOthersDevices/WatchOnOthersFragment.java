/*
 * Shows channels with their regions under a non-selectable header of instructions. onCreateView
 * only inflates the layout, and onViewCreated wires it up. It builds and adds the header, zips the
 * two parallel arrays into model objects, and sets an adapter over that list on the ListView.
 * addHeaderView runs before setAdapter, which older platform versions require.
 */
package com.belsalix.watchOnOthersDevices;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.belsalix.R;
import com.belsalix.common.views.CustomTextView;

import java.util.ArrayList;

public class WatchOnOthersFragment extends Fragment {

    private ListView channelsListView;

    private WatchOnOthersAdapter watchOnOthersAdapter;
    private LinearLayout header;
    private CustomTextView watch_on_others_des;

    private ArrayList<WatchOnOthersModel> watchOnOthersModelArrayList;

    /**
     * Parallel to regions: entry i of each array forms row i. If regions were shorter, the loop
     * would throw ArrayIndexOutOfBoundsException.
     */
    private String[] channels = {"Super Sport",
            "Fox Sports",
            "CT Sports (Free)",
            "TF1 (Free)",
            "1TV (Free)",
            "TV3 (Free)",
            "ESPN",
            "DigiSports (Free)",
            "ITV (Free)",
            "Universal Sports",
            "S4C (Free)"
    };

    private String[] regions = {"Africa",
            "Australia",
            "Czech Republic",
            "France",
            "Georgia",
            "Ireland",
            "Latin America",
            "Romania",
            "UK",
            "USA",
            "Wales"
    };

    public WatchOnOthersFragment() {
        // Empty constructor required for fragment subclasses
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_watch_on_others, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        channelsListView = (ListView) view.findViewById(R.id.channelsListView);
        // The ListView is passed as parent only so the header's layout params resolve; the
        // ListView places the header itself.
        ViewGroup header = (ViewGroup) getActivity().getLayoutInflater().inflate(R.layout.watch_on_others_header, channelsListView, false);

        watch_on_others_des = (CustomTextView) header.findViewById(R.id.watch_on_others_des);
        // Html.fromHtml renders the grey font tags, and only the br tags break lines; the literal
        // newlines collapse to whitespace.
        watch_on_others_des.setText(Html.fromHtml("<font color=\"#969696\">To watch Rugby World Cup matches live on other devices, follow the below steps.</font>\n" +
                "<br/><br/><font color=\"#969696\">1. Get a PureVPN subscription. (Use Coupon RUGBY15 to get 10% OFF)</font>\n" +
                "<br/><br/><font color=\"#969696\">2. Download PureVPN app for your desktop, laptop, Smartphone, SmartTV, gaming consoles or set-top boxes.</font>\n" +
                "<br/><br/><font color=\"#969696\">3. Launch PureVPN app and connect to the country server required by your preferred channel.</font>\n" +
                "<br/><br/><font color=\"#969696\">4. Go to the channel's website and start streaming your favorite sports online. That's it!</font>\n"
                ));

        // Null data and isSelectable false keep the header from being clicked or selected. The
        // ListView wraps the adapter so adapter positions still start at the first channel.
        channelsListView.addHeaderView(header, null, false);

        // A fresh list each time the view is created, so coming back from the back stack does not
        // duplicate rows.
        watchOnOthersModelArrayList = new ArrayList<>();

        for (int i = 0; i < channels.length; i++) {
            // For example, i = 0 pairs the first channel with the first region.
            watchOnOthersModelArrayList.add(new WatchOnOthersModel(channels[i], regions[i]));
        }

        watchOnOthersAdapter = new WatchOnOthersAdapter(getActivity(), watchOnOthersModelArrayList);
        channelsListView.setAdapter(watchOnOthersAdapter);
    }

}
