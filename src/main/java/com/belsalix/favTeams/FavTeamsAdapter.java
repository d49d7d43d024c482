/*
 * Binds a list of team models to rows that show rank, pool, captain, best_wc, last_wc, name and a
 * flag image. Each row's views are looked up once and cached in a ViewHolder tag. On every getView
 * call they are refilled from the model at the row's position. Flag images load through the image
 * loader taken from the app controller.
 */
package com.belsalix.favTeams;

import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.belsalix.AppController;
import com.belsalix.R;
import com.belsalix.common.views.CustomTextView;
import com.belsalix.pickFavTeams.FavTeamsModel;

import java.util.ArrayList;

/**
 * Adapter class.
 */
public class FavTeamsAdapter extends ArrayAdapter<FavTeamsModel> {
	private FragmentActivity context;
	private ImageLoader mImageLoader;
	private LayoutInflater mInflater;
	private ArrayList<FavTeamsModel> favTeamsModelArrayList;

	public FavTeamsAdapter(FragmentActivity context, ArrayList<FavTeamsModel> favTeamsModelArrayList) {
		super(context, 0, favTeamsModelArrayList);
		this.context = context;
		this.favTeamsModelArrayList = favTeamsModelArrayList;
		mInflater = context.getLayoutInflater();
		// Taken once from the app controller, so every row this adapter draws uses the same
		// loader.
		mImageLoader = AppController.getInstance().getImageLoader();
	}


	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;

		// Inflating only when no recycled view is given keeps the lookups to one set per row view.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.row_fav_teams, parent, false);

			viewHolder = new ViewHolder();
			viewHolder.rank = (CustomTextView) convertView.findViewById(R.id.rank);
			viewHolder.pool = (CustomTextView) convertView.findViewById(R.id.pool);
			viewHolder.captain = (CustomTextView) convertView.findViewById(R.id.captain);
			viewHolder.best_performance = (CustomTextView) convertView.findViewById(R.id.best_performance);
			viewHolder.last_world_cup = (CustomTextView) convertView.findViewById(R.id.last_world_cup);
			viewHolder.country_name = (CustomTextView) convertView.findViewById(R.id.country_name);
			viewHolder.countryFlag = (NetworkImageView) convertView.findViewById(R.id.country_flag);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}


		// data from array list by pos
		viewHolder.rank.setText(favTeamsModelArrayList.get(position).getRank());
		viewHolder.pool.setText(favTeamsModelArrayList.get(position).getPool());

		viewHolder.captain.setText(favTeamsModelArrayList.get(position).getCaptain());

		viewHolder.best_performance.setText(favTeamsModelArrayList.get(position).getBest_wc());

		viewHolder.last_world_cup.setText(favTeamsModelArrayList.get(position).getLast_wc());

		viewHolder.country_name.setText(favTeamsModelArrayList.get(position).getName());

		// The flag URL is base_image_url plus teams/ plus the picture name; a picture of ind.png
		// gives base_image_url followed by teams/ind.png. Setting a new URL on a recycled
		// NetworkImageView replaces the image request made for its previous row.
		viewHolder.countryFlag.setImageUrl(context.getResources().getString(R.string.base_image_url) + "teams/" + favTeamsModelArrayList.get(position).getPicture(), mImageLoader);

		return convertView;
	}


	/**
	 * Holds the looked-up views for one row.
	 */
	class ViewHolder {
		CustomTextView rank, pool, captain, best_performance, last_world_cup, country_name;
		NetworkImageView countryFlag;
	}
}
