/*
 * Binds each team's standings row (team, played, wins, draws, losses, points) from a list of
 * PointsModel, reusing row views through a ViewHolder kept as the view tag.
 */
package com.belsalix.pointsTable;

import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.belsalix.R;
import com.belsalix.common.views.CustomTextView;

import java.util.ArrayList;

public class PointsTableAdapter extends ArrayAdapter<PointsModel> {

    FragmentActivity context;
    /**
     * Rows are read from this list by position, not through getItem.
     */
    ArrayList<PointsModel> pointsModelArrayList;
    LayoutInflater mInflater;


    public PointsTableAdapter(FragmentActivity context, ArrayList<PointsModel> pointsModelArrayList) {
        super(context, 0, pointsModelArrayList);
        this.context = context;
        this.pointsModelArrayList = pointsModelArrayList;
        this.mInflater = context.getLayoutInflater();
    }

    /**
     * Inflates row_points only when no row is being recycled, otherwise reuses the holder from the
     * tag; in both cases every field is rewritten so no earlier team's values remain.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.row_points, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.teamName = (CustomTextView) convertView.findViewById(R.id.teamName);
            viewHolder.played = (CustomTextView) convertView.findViewById(R.id.played);
            viewHolder.wins = (CustomTextView) convertView.findViewById(R.id.wins);
            viewHolder.draws = (CustomTextView) convertView.findViewById(R.id.draws);
            viewHolder.lose = (CustomTextView) convertView.findViewById(R.id.lose);
            viewHolder.pts = (CustomTextView) convertView.findViewById(R.id.pts);
            // Stored so a recycled row skips the findViewById lookups.
            convertView.setTag(viewHolder);
        } else
            viewHolder = (ViewHolder) convertView.getTag();

        viewHolder.teamName.setText(pointsModelArrayList.get(position).getTeam());
        // A TextView set to marquee ellipsizing scrolls long text only while selected, so long
        // team names can scroll.
        viewHolder.teamName.setSelected(true);
        viewHolder.played.setText(pointsModelArrayList.get(position).getPlayed());
        viewHolder.wins.setText(pointsModelArrayList.get(position).getWin());
        viewHolder.draws.setText(pointsModelArrayList.get(position).getDraw());
        viewHolder.lose.setText(pointsModelArrayList.get(position).getLost());
        viewHolder.pts.setText(pointsModelArrayList.get(position).getPoints());


        return convertView;
    }

    class ViewHolder {
        CustomTextView teamName, played, wins, draws, lose, pts;

    }
}
