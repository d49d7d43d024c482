/*
 * Shows player statistics rows in a list and narrows them by a search query. getView fills a
 * recycled row from the list field through a cached ViewHolder and loads the player picture by URL
 * with the app's shared image loader. getFilter builds one Filter that matches against org, a
 * reference to the full list saved on the first query. Its publishResults swaps the list field for
 * the matches before notifying the list. getCount, getItem and getView all read the list field, so
 * after a filter they see only the matching rows.
 */
package com.belsalix.playerStats;

import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;

import com.android.volley.toolbox.ImageLoader;
import com.belsalix.AppController;
import com.belsalix.R;
import com.belsalix.common.CircleImageView;
import com.belsalix.common.views.CustomTextView;

import java.util.ArrayList;

public class PlayerStatsAdapter extends ArrayAdapter<PlayerStatsModel> {

    private FragmentActivity context;
    /**
     * list is what the rows show and may be replaced by filter results; org stays null until the
     * first filter runs and then holds the unfiltered list.
     */
    private ArrayList<PlayerStatsModel> list, org;
    private LayoutInflater mInflater;
    private ImageLoader mImageLoader;
    // One filter for every query: it runs them in order and drops those a newer one overtakes.
    private Filter filter;

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public PlayerStatsModel getItem(int pos) {
        return list.get(pos);
    }


    public PlayerStatsAdapter(FragmentActivity context, ArrayList<PlayerStatsModel> list) {
        super(context, 0, list);
        this.context = context;
        this.list = list;
        this.mInflater = context.getLayoutInflater();
        // Uses the image loader held by the app singleton rather than making one per adapter.
        this.mImageLoader = AppController.getInstance().getImageLoader();

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.row_player_stats, parent, false);
            holder = new ViewHolder();
            holder.playerName = (CustomTextView) convertView.findViewById(R.id.playerName);
            holder.playerId = (CustomTextView) convertView.findViewById(R.id.playerId);
            holder.playerCountryName = (CustomTextView) convertView.findViewById(R.id.playerCountryName);
            holder.playerPoints = (CustomTextView) convertView.findViewById(R.id.playerPoints);
            holder.playerImage = (CircleImageView) convertView.findViewById(R.id.playerImage);

            convertView.setTag(holder.playerImage);
            // A recycled row reads this tag back as its ViewHolder, so the child views are looked
            // up once per inflated row.
            convertView.setTag(holder);
        } else
            holder = (ViewHolder) convertView.getTag();


        // Clears the picture a recycled row still shows from an earlier player before the new URL
        // is set.
        holder.playerImage.setImageBitmap(null);
        holder.playerPoints.setText(list.get(position).getPoints());
        holder.playerName.setText(list.get(position).getName());
        // The view named playerId shows the matches played value.
        holder.playerId.setText(list.get(position).getMatch_played());
        holder.playerCountryName.setText(list.get(position).getTeam());
        // The URL is the base_image_url string, then players/, then the picture name; a picture of
        // p.png gives base_image_url + players/p.png.
        holder.playerImage.setImageUrl(context.getResources().getString(R.string.base_image_url) + "players/" + list.get(position).getPicture(), mImageLoader);


        return convertView;
    }

    @Override
    public Filter getFilter() {
        // Created on the first call and reused, so every query goes through the same Filter
        // instance.
        if (filter == null) filter = new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults oReturn = new FilterResults();
                final ArrayList<PlayerStatsModel> results = new ArrayList<>();

                // Keep the full list so later queries filter from the original data
                if (org == null)
                    org = list;
                // Match players whose name or team starts with the query; no query keeps them all
                if (constraint == null)
                    constraint = "";
                if (constraint != null) {
                    String query = constraint.toString().toLowerCase();
                    if (org != null && org.size() > 0) {
                        for (final PlayerStatsModel g : org) {
                            // Both tests run because | does not short-circuit; a query of ab
                            // matches a player named Abc or one on team Abx, case ignored either
                            // way.
                            if ((g.getName().toLowerCase().startsWith(query))
                                    | g.getTeam().toLowerCase().startsWith(query)) {
                                results.add(g);
                            }
                        }
                    }
                    oReturn.values = results;
                }
                return oReturn;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Only the list field is replaced; org still holds every player, so each later
                // query searches them all rather than the previous matches.
                list = (ArrayList<PlayerStatsModel>) results.values;
                PlayerStatsAdapter.this.notifyDataSetChanged();

            }
        };

        return filter;
    }


    class ViewHolder {
        CustomTextView playerName, playerId, playerCountryName, playerPoints;
        CircleImageView playerImage;
    }

}
