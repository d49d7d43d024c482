/*
 * Shows each team as a row with name, rank, flag image and a checkbox, and keeps a set of chosen
 * team ids in step with the rows. The ids map starts from each team's "selected" flag; each drawn
 * row then adds or removes its own id, and teamsChanged reports the current ids to
 * PickYourTeamActivity. Ticking a box only flips that team's "selected" string and asks for a
 * redraw, and the next getView pass turns that into an id change.
 */
package com.belsalix.pickFavTeams;

import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.belsalix.AppController;
import com.belsalix.R;
import com.belsalix.common.views.CustomTextView;

import java.util.ArrayList;
import java.util.HashMap;

public class PickYourTeamAdapter extends ArrayAdapter<FavTeamsModel> {
    private FragmentActivity context;
    private LayoutInflater mInflater;
    private ImageLoader mImageLoader;
    private ArrayList<FavTeamsModel> list;
    /**
     * Used as a set: each key maps to itself, so a team counted twice is stored once.
     */
    private HashMap<String, String> ids = new HashMap<>();

    public PickYourTeamAdapter(FragmentActivity context, ArrayList<FavTeamsModel> list) {
        super(context, 0, list);
        this.context = context;
        this.list = list;
        this.mInflater = context.getLayoutInflater();
        mImageLoader = AppController.getInstance().getImageLoader();
        // Teams already selected count from the start, also those whose rows are never drawn.
        for (FavTeamsModel team : list) {
            if (team.getSelected().equalsIgnoreCase("true")) {
                ids.put(team.getId(), team.getId());
            }
        }
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.row_pick_team, parent, false);
            holder = new ViewHolder();

            holder.teamName = (CustomTextView) convertView.findViewById(R.id.teamName);
            holder.teamRank = (CustomTextView) convertView.findViewById(R.id.teamRank);
            holder.favCheck = (CheckBox) convertView.findViewById(R.id.favCheck);
            holder.countryFlag = (NetworkImageView) convertView.findViewById(R.id.countryFlag);
            convertView.setTag(holder.favCheck);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.favCheck.setTag(position);
        // Removing the listener before setChecked stops a recycled row's checkbox from firing a
        // change, left over from its previous position, onto the team it now shows.
        holder.favCheck.setOnCheckedChangeListener(null);
        holder.teamName.setText(list.get(position).getName());
        holder.teamRank.setText("Rank:" + list.get(position).getRank());
        // The model's "selected" string, not the checkbox, decides the state: both the box and the
        // ids map are set from it on every draw.
        if (list.get(position).getSelected().equalsIgnoreCase("true")) {
            holder.favCheck.setChecked(true);
            ids.put(list.get(position).getId(), list.get(position).getId());
        } else {
            holder.favCheck.setChecked(false);
            ids.remove(list.get(position).getId());
        }
        // Each drawn row reports the whole selection to the activity, so Next appears as soon as
        // one id is in the map.
        teamsChanged();

        holder.favCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // position is fixed per bind, and the listener is replaced on every bind, so a
                // recycled checkbox always changes the team it currently shows.
                if (isChecked) {
                    list.get(position).setSelected("true");
                } else {
                    list.get(position).setSelected("false");
                }
                notifyDataSetChanged();
            }
        });
        // The flag URL is base_image_url + "teams/" + the team's picture value, loaded through the
        // shared ImageLoader.
        holder.countryFlag.setImageUrl(context.getResources().getString(R.string.base_image_url) + "teams/" + list.get(position).getPicture(), mImageLoader);
        return convertView;
    }

    /**
     * Copies the map's keys into a new list each time, so the activity never holds the adapter's
     * own map; the order follows HashMap iteration, not the row order.
     */
    public void teamsChanged() {
        PickYourTeamActivity pickYourTeamActivity = (PickYourTeamActivity) context;
        ArrayList<String> favIds = new ArrayList<>();
        // With zero ids Next is hidden and an empty list is still passed on.
        if (ids.size() > 0) {
            for (String key : ids.keySet()) {
                favIds.add(key);
            }
            pickYourTeamActivity.setNextVisibility(false, favIds);
        } else {
            pickYourTeamActivity.setNextVisibility(true, favIds);
        }
        notifyDataSetChanged();
    }

    class ViewHolder {
        CheckBox favCheck;
        CustomTextView teamName, teamRank;
        NetworkImageView countryFlag;
    }
}
