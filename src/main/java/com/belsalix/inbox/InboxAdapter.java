/*
 * Turns a list of InboxModel items into ListView rows, inflating the row layout only when no
 * recycled view is offered and caching its three child views in a ViewHolder stored as the row's
 * tag. Each getView call reads the model at that position and fills the title and message text,
 * plus a network image loaded through the app-wide Volley ImageLoader.
 */
package com.belsalix.inbox;

import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.belsalix.AppController;
import com.belsalix.R;
import com.belsalix.common.views.CustomTextView;

import java.util.ArrayList;

public class InboxAdapter extends ArrayAdapter<InboxModel> {
    private FragmentActivity context;
    /**
     * Holds the same list passed to the superclass, so getView reads the items that ArrayAdapter
     * counts.
     */
    private ArrayList<InboxModel> inboxModelArrayList;
    private LayoutInflater mInflater;
    private ImageLoader mImageLoader;

    public InboxAdapter(FragmentActivity context, ArrayList<InboxModel> inboxModelArrayList) {
        // Resource id 0 is passed because getView is overridden and inflates its own layout, so
        // ArrayAdapter's default text-view inflation is never used.
        super(context, 0, inboxModelArrayList);
        this.context = context;
        this.inboxModelArrayList = inboxModelArrayList;
        this.mInflater = context.getLayoutInflater();
        // Loader taken from the application singleton, so image requests go through the same
        // loader the other screens use.
        this.mImageLoader = AppController.getInstance().getImageLoader();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder viewHolder;
        // A null convertView means no recycled row is available; otherwise the holder saved by
        // setTag below is reused, which skips the findViewById lookups.
        if (null == convertView) {
            // attachToRoot is false because the ListView adds rows itself; parent is passed only
            // so the row root's XML layout params are applied.
            convertView = mInflater.inflate(R.layout.row_inbox, parent, false);
            viewHolder = new ViewHolder();

            viewHolder.message = (CustomTextView) convertView.findViewById(R.id.message);
            viewHolder.title = (CustomTextView) convertView.findViewById(R.id.title);
            viewHolder.messageImage = (NetworkImageView) convertView.findViewById(R.id.messaageImage);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        viewHolder.message.setText(inboxModelArrayList.get(position).getMessage());
        viewHolder.title.setText(inboxModelArrayList.get(position).getTitle());

        // TextUtils.isEmpty covers both null and "", so a message without a picture makes no image
        // request; it clears the picture a recycled row may still show.
        if(!TextUtils.isEmpty(inboxModelArrayList.get(position).getPicture())){
            viewHolder.messageImage.setImageUrl(inboxModelArrayList.get(position).getPicture(), mImageLoader);
        } else {
            viewHolder.messageImage.setImageUrl(null, mImageLoader);
        }

        return convertView;
    }

    /**
     * Plain holder for one row's child views; exactly one instance lives as the tag of each
     * inflated row.
     */
    class ViewHolder {
        CustomTextView message,title;
        NetworkImageView messageImage;
    }
}
