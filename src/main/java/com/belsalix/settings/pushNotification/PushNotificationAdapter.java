/*
 * Turns PushNotificationModel items into rows of the notification settings list, inflating a row
 * only when none is recycled and caching its icon, title and check box in a ViewHolder kept as the
 * row's tag. Each call sets the check box from the model, so after the model changes,
 * notifyDataSetChanged redraws the rows and they show the new state.
 */
package com.belsalix.settings.pushNotification;

import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.belsalix.R;
import com.belsalix.common.views.CustomTextView;

import java.util.ArrayList;

/**
 * Rows of the push notification options: icon, title and a check box showing the model's flag.
 * The check box takes no clicks itself; the activity's row click flips the model and calls
 * notifyDataSetChanged.
 */
public class PushNotificationAdapter extends ArrayAdapter<PushNotificationModel> {
    private FragmentActivity context;
    private ArrayList<PushNotificationModel> pushNotificationModelArrayList;
    private LayoutInflater mInflater;

    /**
     * The list passed in is the one getView reads, so changes to its models appear on the next
     * redraw.
     */
    public PushNotificationAdapter(FragmentActivity context, ArrayList<PushNotificationModel> pushNotificationModelArrayList) {
        super(context, 0, pushNotificationModelArrayList);
        this.context = context;
        this.pushNotificationModelArrayList = pushNotificationModelArrayList;
        this.mInflater = context.getLayoutInflater();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder viewHolder;
        // A null convertView means ListView has no row to recycle, so one is inflated.
        if (null == convertView) {
            // Inflated against the parent but not attached, since ListView attaches its rows
            // itself.
            convertView = mInflater.inflate(R.layout.row_push_notification, parent, false);
            viewHolder = new ViewHolder();

            viewHolder.icon = (ImageView) convertView.findViewById(R.id.icon);
            viewHolder.title = (CustomTextView) convertView.findViewById(R.id.title);
            viewHolder.check = (CheckBox) convertView.findViewById(R.id.check);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        PushNotificationModel pushNotificationModel = pushNotificationModelArrayList.get(position);
        viewHolder.icon.setImageResource(pushNotificationModel.getIcon());
        viewHolder.title.setText(pushNotificationModel.getTitle());
        // Set on every bind, because a recycled row keeps the check state of whichever item it
        // showed before.
        viewHolder.check.setChecked(pushNotificationModel.isChecked());

        return convertView;
    }

    /**
     * Cached per inflated row and reused through the view's tag.
     */
    class ViewHolder {
        ImageView icon;
        CustomTextView title;
        CheckBox check;
    }
}
