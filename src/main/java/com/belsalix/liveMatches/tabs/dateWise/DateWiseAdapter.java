/*
 * Binds a flat list of match models to list rows, one row per match, and lets a text query narrow
 * that list by team-name prefix. getView fills a recycled row through its ViewHolder from the
 * adapter's own list field. Each row's live button either toasts the start time or opens a dialog
 * whose buttons launch or install a VPN app, or fetch a stream link through getLiveUrl. The filter
 * from getFilter keeps the first list it sees as the full set and replaces the list field with
 * each result, so getCount, getItem and getView read whichever list was published last.
 */
package com.belsalix.liveMatches.tabs.dateWise;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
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

import org.json.JSONException;
import org.json.JSONObject;

public class DateWiseAdapter extends ArrayAdapter<LiveMatchesModel> implements Filterable {


    /**
     * Taken from the activity in the constructor and used only to inflate fresh rows.
     */
    private LayoutInflater mInflater;
    private FragmentActivity context;
    /**
     * Shared Volley image loader from AppController, handed to both flag views on every bind.
     */
    private ImageLoader mImageLoader;
    /**
     * Rows currently shown: starts as the list passed in and is replaced by each published filter
     * result.
     */
    private ArrayList<LiveMatchesModel> list;
    /**
     * Full, unfiltered set: stays null until the first filtering run, which points it at the list
     * in use at that moment.
     */
    private ArrayList<LiveMatchesModel> org;
    // One filter for every query: it runs them in order and drops those a newer one overtakes.
    private Filter filter;


    /**
     * The list also goes to ArrayAdapter, but getCount, getItem and getView here read the list
     * field, not ArrayAdapter's own storage.
     */
    public DateWiseAdapter(FragmentActivity c, ArrayList<LiveMatchesModel> l) {

        super(c, 0, l);
        this.context = c;
        list = l;
        mInflater = c.getLayoutInflater();
        mImageLoader = AppController.getInstance().getImageLoader();
    }


    /**
     * Counts the list field, so a published filter result changes the row count at once.
     */
    public int getCount() {
        return list.size();
    }


    /**
     * Ids are plain positions, so an id names a slot rather than a match and moves when filtering
     * drops rows.
     */
    public long getItemId(int position) {
        return position;
    }


    @Override
    public LiveMatchesModel getItem(int pos) {
        return list.get(pos);
    }

    /**
     * Rewrites the names, scores, pool label, status views and flags on every bind, so a recycled
     * row does not keep the previous match's text.
     */
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        // Only a freshly inflated row pays for the findViewById lookups; the holder is kept as the
        // view's tag for later reuse.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.row_live_matches, parent, false);
            holder = new ViewHolder();

            holder.team1Name = (CustomTextView) convertView.findViewById(R.id.team1Name);
            holder.team2Name = (CustomTextView) convertView.findViewById(R.id.team2Name);
            holder.date = (CustomTextView) convertView.findViewById(R.id.date);
            holder.teamAScore = (CustomTextView) convertView.findViewById(R.id.teamAScore);
            holder.teamBScore = (CustomTextView) convertView.findViewById(R.id.teamBScore);
            holder.pool = (CustomTextView) convertView.findViewById(R.id.pool);
            holder.team1Flag = (NetworkImageView) convertView.findViewById(R.id.team1Flag);
            holder.team2Flag = (NetworkImageView) convertView.findViewById(R.id.team2Flag);
            holder.live = (ImageView) convertView.findViewById(R.id.live);
            holder.scoreLay = (LinearLayout) convertView.findViewById(R.id.scoreLay);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }


        // The "" + prefix turns any value into text, so a null name shows as the word null instead
        // of failing.
        holder.team1Name.setText("" + list.get(position).getTeama().getName());
        holder.team2Name.setText("" + list.get(position).getTeamb().getName());
        holder.teamAScore.setText("" + list.get(position).getTeama().getGoals());
        holder.teamBScore.setText("" + list.get(position).getTeamb().getGoals());
        // Concatenating with "" maps a null title to the string "null", so the check below treats
        // a missing title and a literal "null" the same way.
        String title = "" + list.get(position).getTitle();


        // Pool code WU gets its own label and other codes are prefixed with Pool; for example pool
        // A with title Final reads "Pool A - Final", and pool WU with no title reads "Warm-Up".
        if (title.equalsIgnoreCase("null")) {
            if (list.get(position).getPool().equalsIgnoreCase("WU")) {
                holder.pool.setText("Warm-Up");
            } else {
                holder.pool.setText("Pool " + list.get(position).getPool());
            }
        } else {
            if (list.get(position).getPool().equalsIgnoreCase("WU")) {
                holder.pool.setText("Warm-Up" + " - " + title);
            } else {
                holder.pool.setText("Pool " + list.get(position).getPool() + " - " + title);
            }

        }


        // Pending and in-progress rows hide the score and show the start time with a grey or red
        // live button. Finished rows show the score, read Full Time and hide the button.
        if (list.get(position).getStatus().equalsIgnoreCase("pending")) {
            holder.scoreLay.setVisibility(View.GONE);
            holder.date.setText("" + list.get(position).getStart_at());
            holder.live.setImageResource(R.drawable.btn_grey);
            holder.live.setVisibility(View.VISIBLE);


        } else if (list.get(position).getStatus().equalsIgnoreCase("in_progress")) {
            holder.date.setText("" + list.get(position).getStart_at());
            holder.live.setImageResource(R.drawable.btn_red);
            holder.scoreLay.setVisibility(View.GONE);
            holder.live.setVisibility(View.VISIBLE);
        } else if (list.get(position).getStatus().equalsIgnoreCase("finished")) {
            holder.date.setText("Full Time");
            holder.scoreLay.setVisibility(View.VISIBLE);
            holder.live.setVisibility(View.GONE);
        }

        // Selected state lets these text views scroll as a marquee if their layout enables one.
        holder.date.setSelected(true);
        holder.team1Name.setSelected(true);
        holder.team2Name.setSelected(true);
        // A new listener is set on each bind. It reads list.get(position) at click time, so it
        // sees the list current when clicked, not necessarily the one used to draw the row.
        holder.live.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Pending matches only get a toast with the start time; any other status opens the
                // streaming dialog.
                if (list.get(position).getStatus().equalsIgnoreCase("pending")) {
                    Utilities.toast(context, "This match will be live on " + list.get(position).getStart_at());
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.AppCompatAlertDialogStyle);
                    builder.setTitle("Live Streaming Tips");
                    builder.setMessage(context.getString(R.string.watch_live_pop_up));
                    builder.setPositiveButton("Use PureVPN", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // If the VPN app is installed, its launch intent is started; otherwise
                            // its store page opens through a market: URI. Either way an analytics
                            // event records which path was taken.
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
                    // This button does not open anything directly; it first fetches the stream
                    // link from the server.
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

        // Flag URL is the base image URL plus teams/ plus the picture name, so picture x.png gives
        // base + "teams/x.png". Setting it on each bind replaces the image left over from a
        // recycled row.
        holder.team1Flag.setImageUrl(context.getResources().getString(R.string.base_image_url) + "teams/" + list.get(position).getTeama().getPicture(), mImageLoader);
        holder.team2Flag.setImageUrl(context.getResources().getString(R.string.base_image_url) + "teams/" + list.get(position).getTeamb().getPicture(), mImageLoader);


        return convertView;
    }

    /**
     * Caches a row's child views in its tag so that recycled rows skip the lookups.
     */
    class ViewHolder {

        CustomTextView team1Name;
        CustomTextView team2Name;
        CustomTextView date;
        CustomTextView teamAScore;
        CustomTextView teamBScore;
        CustomTextView pool;
        ImageView live;
        LinearLayout scoreLay;
        NetworkImageView team1Flag, team2Flag;


    }


    /**
     * Fetches the live stream link and opens it. The request URL is base_url_get +
     * "app/channel?key=" + the key string, and the reply must be JSON holding data.live_url.
     */
    public void getLiveUrl() {

        String url = context.getResources().getString(R.string.base_url_get) + "app/channel?key=" + context.getResources().getString(R.string.key);

        AsyncHttpRequest asyncHttpRequest = new AsyncHttpRequest(context, "", url, null, new AsyncHttpRequest.HttpResponseListener() {
            @Override
            public void onResponse(String response) {
                // A reply without data or live_url throws JSONException, which is only printed, so
                // nothing opens and the user sees nothing.
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String link = jsonObject.getJSONObject("data").getString("live_url");
                    AppController.getTracker().send(new HitBuilders.EventBuilder()
                            .setCategory("Fixtures")
                            .setAction("PureVpn")
                            .setLabel("Redirect to Live")
                            .build());
                    Uri uri = Uri.parse(link);
                    // ACTION_VIEW lets the system choose whichever app handles the link's scheme.
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    context.startActivity(intent);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network errors are only printed; the dialog is already gone and no message
                // appears.
                error.printStackTrace();
            }
        });

        // Queues the request on the app-wide queue from AppController; the listeners above run
        // once it completes.
        AppController.getInstance().addToRequestQueue(asyncHttpRequest);
    }

    /**
     * The filter is built once and reused. As with any Filter, performFiltering runs off the UI
     * thread and publishResults runs on it.
     */
    public Filter getFilter() {
        if (filter == null) filter = new Filter() {
            @Override
            @SuppressWarnings("unchecked")
            protected FilterResults performFiltering(CharSequence constraint) {

                FilterResults oReturn = new FilterResults();
                ArrayList<LiveMatchesModel> results = new ArrayList<>();
                // The first run points org at the list in use. Later runs replace list with a new
                // ArrayList, so org keeps the full set and every query searches all matches rather
                // than the last result.
                if (org == null)
                    org = list;
                // No constraint at all keeps every match, as an empty one does.
                if (constraint == null)
                    constraint = "";
                if (constraint != null) {
                    if (org != null && org.size() > 0) {
                        for (LiveMatchesModel g : org) {
                            // Keeps a match when either team name starts with the query, ignoring
                            // case, and | evaluates both sides. For query "Ind", a match whose
                            // team A is "India" is kept.
                            if (g.getTeama().getName().toLowerCase()
                                            .startsWith(constraint.toString().toLowerCase()) |
                                    g.getTeamb().getName().toLowerCase()
                                            .startsWith(constraint.toString().toLowerCase()))
                                results.add(g);
                        }
                    }
                    // Only values is set; count keeps its default because publishResults reads
                    // values alone.
                    oReturn.values = results;
                }
                return oReturn;
            }

            @SuppressWarnings("unchecked")
            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {

                // Replacing the field and notifying makes getCount, getItem and getView read the
                // new result.
                list = (ArrayList<LiveMatchesModel>) results.values;
                notifyDataSetChanged();
            }
        };

        return filter;
    }


    /**
     * Narrows the current list rather than a saved full set, so each query searches only what the
     * previous one left. An empty query returns the current list itself along with its size.
     */
    private class NameFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            constraint = constraint.toString().toLowerCase();
            FilterResults result = new FilterResults();
            ArrayList<LiveMatchesModel> filterList = new ArrayList<LiveMatchesModel>();
            if (constraint != null && constraint.toString().length() > 0) {
                for (int i = 0; i < list.size(); i++) {
                    LiveMatchesModel match = list.get(i);
                    if (match.getTeama().getName().toLowerCase().startsWith(constraint.toString()) |
                            match.getTeamb().getName().toLowerCase().startsWith(constraint.toString()))
                        filterList.add(match);
                }
                result.count = filterList.size();
                result.values = filterList;

            } else {
                result.values = list;
                result.count = list.size();

            }

            return result;
        }

        @Override
        protected void publishResults(CharSequence constraint,
                                      FilterResults results) {

            // Replaces the shown list with the result and logs its size before redrawing.
            list = (ArrayList<LiveMatchesModel>) results.values;
            Log.e("list", list.size() + "");
            notifyDataSetChanged();

        }

    }

}
