/*
 * Turns SettingsModel items into settings list rows. getView inflates a row only when ListView
 * offers no recycled one, caches the row's three views in a ViewHolder stored as the view's tag,
 * and sets all three from the item at the given position on every call.
 */
package com.belsalix.settings;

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
 * Rows of the settings list: icon, title and description.
 */
public class SettingsAdapter extends ArrayAdapter<SettingsModel> {
    /**
     * Kept from the constructor but not read by getView.
     */
    private FragmentActivity context;
    private ArrayList<SettingsModel> settingsModelArrayList;
    /**
     * Taken from the activity in the constructor, so every row inflates with the activity's theme.
     */
    private LayoutInflater mInflater;

    public SettingsAdapter(FragmentActivity context, ArrayList<SettingsModel> settingsModelArrayList) {
        // The resource id 0 is never used, because getView below builds every row itself instead
        // of relying on ArrayAdapter's default view.
        super(context, 0, settingsModelArrayList);
        this.context = context;
        this.settingsModelArrayList = settingsModelArrayList;
        this.mInflater = context.getLayoutInflater();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder viewHolder;
        // A null convertView means ListView has no row to recycle, so one is inflated.
        if (null == convertView) {
            convertView = mInflater.inflate(R.layout.row_settings, parent, false);
            viewHolder = new ViewHolder();

            viewHolder.icon = (ImageView) convertView.findViewById(R.id.icon);
            viewHolder.title = (CustomTextView) convertView.findViewById(R.id.title);
            viewHolder.description = (CustomTextView) convertView.findViewById(R.id.description);

            // The tag carries the holder, so later recycles skip the findViewById lookups.
            convertView.setTag(viewHolder);
        } else {
            // A recycled row still shows an older item; the three setters below overwrite all of
            // it.
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Reads from the list given to the constructor, so position must be within that list's
        // size.
        SettingsModel settingsModel = settingsModelArrayList.get(position);
        viewHolder.icon.setImageResource(settingsModel.getIcon());
        viewHolder.title.setText(settingsModel.getTitle());
        viewHolder.description.setText(settingsModel.getDescription());

        return convertView;
    }

    /**
     * Caches one row's views; a new instance exists only for each newly inflated row.
     */
    class ViewHolder {
        ImageView icon;
        CustomTextView title, description;
    }
}
