/*
 * Feeds an expandable list in which each group is a header string and its children are the matches
 * stored under that same string. Group positions index listDataHeader, and the header text is the
 * key into listDataChild, so each header needs an entry in the map. getChildView draws a match row
 * much like the flat match list does, but uses the header text as the pool label. The row's live
 * button toasts the start time for pending matches; otherwise it offers a dialog that launches or
 * installs a VPN app or fetches a stream link through getLiveUrl.
 */
package com.belsalix.liveMatches.tabs.poolWise;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.google.android.gms.analytics.HitBuilders;
import com.belsalix.AppController;
import com.belsalix.R;
import com.belsalix.common.Utilities;
import com.belsalix.common.async.AsyncHttpRequest;
import com.belsalix.common.views.CustomTextView;
import com.belsalix.liveMatches.tabs.LiveMatchesModel;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class PoolWiseAdapter extends BaseExpandableListAdapter {


    private FragmentActivity context;
    private ArrayList<String> listDataHeader; // header titles
    // child data in format of header title, child title
    private HashMap<String, ArrayList<LiveMatchesModel>> listDataChild;
    private LayoutInflater mInflater;
    private ImageLoader mImageLoader;

    /**
     * Keeps references to the caller's map and list rather than copies. The header list alone sets
     * group order, since a HashMap has none.
     */
    public PoolWiseAdapter(FragmentActivity context, HashMap<String,
            ArrayList<LiveMatchesModel>> listChildData, ArrayList<String> listDataHeader) {
        this.context = context;
        this.listDataHeader = listDataHeader;
        this.listDataChild = listChildData;
        mInflater = context.getLayoutInflater();
        mImageLoader = AppController.getInstance().getImageLoader();

    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {


        // Two-step lookup: take the header at groupPosition, then that header's list. A header
        // with no map entry makes get return null, and the second get then throws.
        return this.listDataChild.get(this.listDataHeader.get(groupPosition))
                .get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Child ids are positions within one group, so the same id repeats across groups.
        return childPosition;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

        // The model is captured as final, so the listener set below acts on the match this bind
        // drew.
        final LiveMatchesModel child = (LiveMatchesModel) getChild(groupPosition, childPosition);
        ViewHolderChild holderChild;

        // Only a freshly inflated row does the view lookups; reused rows take the holder from the
        // tag.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.row_live_matches, parent, false);
            holderChild = new ViewHolderChild();

            holderChild.team1Name = (CustomTextView) convertView.findViewById(R.id.team1Name);
            holderChild.team2Name = (CustomTextView) convertView.findViewById(R.id.team2Name);
            holderChild.date = (CustomTextView) convertView.findViewById(R.id.date);
            holderChild.teamAScore = (CustomTextView) convertView.findViewById(R.id.teamAScore);
            holderChild.teamBScore = (CustomTextView) convertView.findViewById(R.id.teamBScore);
            holderChild.pool = (CustomTextView) convertView.findViewById(R.id.pool);
            holderChild.team1Flag = (NetworkImageView) convertView.findViewById(R.id.team1Flag);
            holderChild.team2Flag = (NetworkImageView) convertView.findViewById(R.id.team2Flag);
            holderChild.live = (ImageView) convertView.findViewById(R.id.live);
            holderChild.scoreLay = (LinearLayout) convertView.findViewById(R.id.scoreLay);
            convertView.setTag(holderChild);
        } else {
            holderChild = (ViewHolderChild) convertView.getTag();
        }

        holderChild.team1Name.setText(child.getTeama().getName());
        holderChild.team2Name.setText(child.getTeamb().getName());
        holderChild.teamAScore.setText(child.getTeama().getGoals());
        holderChild.teamBScore.setText(child.getTeamb().getGoals());
        holderChild.team1Name.setSelected(true);
        holderChild.team2Name.setSelected(true);
        // The label is the group header, with the title appended unless it is null or the text
        // "null"; header H with title Final gives "H - Final".
        if (("" + child.getTitle()).equalsIgnoreCase("null")) {
            holderChild.pool.setText(listDataHeader.get(groupPosition));
        } else {
            holderChild.pool.setText(listDataHeader.get(groupPosition) + " - " + child.getTitle());
        }


        // Pending and in-progress rows hide the score and show the start time with a grey or red
        // button. Finished rows show the score, read Full Time and hide the button.
        if (child.getStatus().equalsIgnoreCase("pending")) {
            holderChild.scoreLay.setVisibility(View.GONE);
            holderChild.live.setImageResource(R.drawable.btn_grey);
            holderChild.live.setVisibility(View.VISIBLE);
            holderChild.date.setText(child.getStart_at());

        } else if (child.getStatus().equalsIgnoreCase("in_progress")) {
            holderChild.live.setImageResource(R.drawable.btn_red);
            holderChild.scoreLay.setVisibility(View.GONE);
            holderChild.live.setVisibility(View.VISIBLE);
            holderChild.date.setText(child.getStart_at());

        } else if (child.getStatus().equalsIgnoreCase("finished")) {
            holderChild.scoreLay.setVisibility(View.VISIBLE);
            holderChild.live.setVisibility(View.GONE);
            holderChild.date.setText("Full Time");
        }


        // The date is left unselected, so it does not run a marquee even where the team names can.
        holderChild.date.setSelected(false);
        holderChild.live.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Pending matches only get a toast; any other status opens the streaming dialog.
                if (child.getStatus().equalsIgnoreCase("pending")) {
                    Utilities.toast(context, "This match will be live on " + child.getStart_at());
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.AppCompatAlertDialogStyle);
                    builder.setTitle("Live Streaming Tips");
                    builder.setMessage(context.getString(R.string.watch_live_pop_up));
                    builder.setPositiveButton("Use PureVPN", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Launches the installed VPN app, or opens its store listing through a
                            // market: URI. An analytics event records which of the two happened.
                            if (Utilities.isPackageInstalled("com.gaditek.purevpnics", context)) {
                                Intent intent = context.getPackageManager().getLaunchIntentForPackage("com.gaditek.purevpnics");
                                context.startActivity(intent);
                                AppController.getTracker().send(new HitBuilders.EventBuilder()
                                        .setCategory("Fixtures")
                                        .setAction("PureVpn")
                                        .setLabel("Redirect PureVpn App")
                                        .build());
                            } else {
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                intent.setData(Uri.parse("market://details?id=com.gaditek.purevpnics"));
                                context.startActivity(intent);
                                AppController.getTracker().send(new HitBuilders.EventBuilder()
                                        .setCategory("Fixtures")
                                        .setAction("PureVpn")
                                        .setLabel("Redirect to install PureVpn")
                                        .build());
                            }
                        }
                    });
                    // Fetches the stream link from the server instead of opening anything
                    // directly.
                    builder.setNegativeButton("Visit Channel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            getLiveUrl();
                        }
                    });
                    builder.show();
                }
            }
        });
        // Flag URL is base_image_url + "teams/" + the picture name, set on each bind so a reused
        // row shows the right flags.
        holderChild.team1Flag.setImageUrl(context.getResources().getString(R.string.base_image_url) + "teams/" + child.getTeama().getPicture(), mImageLoader);
        holderChild.team2Flag.setImageUrl(context.getResources().getString(R.string.base_image_url) + "teams/" + child.getTeamb().getPicture(), mImageLoader);
        return convertView;
    }

    class ViewHolderChild {

        CustomTextView team1Name;
        CustomTextView team2Name;
        CustomTextView date;
        CustomTextView teamAScore;
        CustomTextView teamBScore;
        CustomTextView pool;
        LinearLayout scoreLay;
        NetworkImageView team1Flag, team2Flag;
        ImageView live;


    }

    /**
     * Requests the channel endpoint at base_url_get + "app/channel?key=" + key and opens
     * data.live_url from the JSON reply with ACTION_VIEW.
     */
    public void getLiveUrl() {

        String url = context.getResources().getString(R.string.base_url_get) + "app/channel?key=" + context.getResources().getString(R.string.key);

        AsyncHttpRequest asyncHttpRequest = new AsyncHttpRequest(context, "", url, null, new AsyncHttpRequest.HttpResponseListener() {
            @Override
            public void onResponse(String response) {
                // A malformed reply or a missing data or live_url throws JSONException. It is only
                // printed, so no link opens.
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String link = jsonObject.getJSONObject("data").getString("live_url");
                    Uri uri = Uri.parse(link);
                    // The analytics event is sent after the link is parsed and before the viewer
                    // is started.
                    AppController.getTracker().send(new HitBuilders.EventBuilder()
                            .setCategory("Fixtures")
                            .setAction("PureVpn")
                            .setLabel("Redirect to Live")
                            .build());
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    context.startActivity(intent);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Errors are only printed; the user gets no feedback.
                error.printStackTrace();
            }
        });

        // Nothing happens until the request is on the shared queue from AppController.
        AppController.getInstance().addToRequestQueue(asyncHttpRequest);
    }


    @Override
    public int getChildrenCount(int groupPosition) {

        // Same lookup as getChild, so a header missing from the map throws here while the list
        // lays out its groups.
        return this.listDataChild.get(this.listDataHeader.get(groupPosition)).size(); // here we're getting the size of the child list on each group.
    }

    @Override
    public Object getGroup(int groupPosition) {
        // Groups are the header strings themselves, in listDataHeader order.
        return this.listDataHeader.get(groupPosition);
    }

    @Override
    public int getGroupCount() {

        return this.listDataHeader.size();
    }

    @Override
    public long getGroupId(int groupPosition) {


        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        ViewHolderGroup holderGroup;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.row_header, parent, false);
            holderGroup = new ViewHolderGroup();
            holderGroup.poolName = (CustomTextView) convertView.findViewById(R.id.poolName);
            convertView.setTag(holderGroup);
        } else {
            holderGroup = (ViewHolderGroup) convertView.getTag();
        }
        // Group rows show only the header text; the holder in the tag spares the lookup on reuse.
        holderGroup.poolName.setText(listDataHeader.get(groupPosition));
        return convertView;
    }

    class ViewHolderGroup {

        CustomTextView poolName;
    }

    @Override
    public boolean hasStableIds() {


        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {

        // Returning true lets child rows take click and selection events.
        return true;
    }

}
