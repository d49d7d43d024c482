/*
 * Feeds the drawer ListView from a list of NavigationDrawerModel, inflating row_drawer for each
 * new row and reusing recycled rows through a view holder. The adapter keeps the caller's list
 * itself, so later changes to that list appear after notifyDataSetChanged.
 */
package com.belsalix.drawer;

import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.belsalix.R;
import com.belsalix.common.views.CustomTextView;

import java.util.ArrayList;

/**
 * Rows of the navigation drawer. The ListView runs in single choice mode, so it marks the checked
 * row as activated; row_drawer's icon duplicates its parent's state, so its selector switches to
 * the highlighted image on that row only.
 */
public class NavigationDrawerAdapter extends ArrayAdapter<NavigationDrawerModel> {
    private FragmentActivity context;
    private ArrayList<NavigationDrawerModel> list;
    private LayoutInflater mInflater;

    public NavigationDrawerAdapter(FragmentActivity context, ArrayList<NavigationDrawerModel> list) {
        // Resource id 0 is never inflated: getView inflates row_drawer itself.
        super(context, 0, list);
        this.context = context;
        this.list = list;
        // The inflater comes from the activity, so rows take on its theme.
        this.mInflater = context.getLayoutInflater();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder viewHolder;
        // A row is inflated only when the ListView has none to recycle. attachToRoot is false, so
        // the parent supplies layout params without the row being added to it.
        if (null == convertView) {
            convertView = mInflater.inflate(R.layout.row_drawer, parent, false);
            viewHolder = new ViewHolder();

            viewHolder.icon = (ImageView) convertView.findViewById(R.id.icon);
            viewHolder.title = (CustomTextView) convertView.findViewById(R.id.title);

            convertView.setTag(viewHolder);
        } else {
            // A recycled row already carries its holder, so scrolling runs no findViewById. Both
            // views are still set below because the row may have shown another item.
            viewHolder = (ViewHolder) convertView.getTag();
        }

        viewHolder.icon.setImageResource(list.get(position).getIcon());
        viewHolder.title.setText(list.get(position).getTitle());

        return convertView;
    }

    class ViewHolder {
        ImageView icon;
        CustomTextView title;
    }
}
