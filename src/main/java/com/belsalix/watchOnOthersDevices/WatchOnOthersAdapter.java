/*
 * Binds channel/region pairs to list rows and reuses row views through a holder stored in each
 * view's tag. Every row shows its channel and region text plus a button. Tapping the button sends
 * an analytics event through the app-wide tracker and then opens an external order page in a
 * browser with ACTION_VIEW. getView reads from the same list handed to ArrayAdapter, so positions
 * match the superclass count.
 */
package com.belsalix.watchOnOthersDevices;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.google.android.gms.analytics.HitBuilders;
import com.belsalix.AppController;
import com.belsalix.R;
import com.belsalix.common.views.CustomTextView;

import java.util.ArrayList;

public class WatchOnOthersAdapter extends ArrayAdapter<WatchOnOthersModel> {

    /**
     * Same list instance passed to super; getView indexes it directly, so the two stay in step
     * only while they share this reference.
     */
    private ArrayList<WatchOnOthersModel> watchOnOthersModelArrayList;
    private LayoutInflater mInflater;
    private FragmentActivity context;

    public WatchOnOthersAdapter(FragmentActivity context, ArrayList<WatchOnOthersModel> watchOnOthersModelArrayList) {
        // Resource id 0 is fine because getView inflates its own layout and never uses
        // ArrayAdapter's default text view binding.
        super(context, 0, watchOnOthersModelArrayList);
        this.context = context;
        this.watchOnOthersModelArrayList = watchOnOthersModelArrayList;
        this.mInflater = context.getLayoutInflater();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        // Only a fresh row pays for inflation and findViewById; a recycled row already carries its
        // holder in the tag.
        if (convertView == null) {

            convertView = mInflater.inflate(R.layout.row_channels, parent, false);

            holder = new ViewHolder();
            holder.channel = (CustomTextView) convertView.findViewById(R.id.channel);
            holder.region = (CustomTextView) convertView.findViewById(R.id.region);
            holder.btnUnblock = (ImageView) convertView.findViewById(R.id.btnUnblock);
            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.channel.setText(watchOnOthersModelArrayList.get(position).getChannel());
        holder.region.setText(watchOnOthersModelArrayList.get(position).getRegion());

        // A new listener replaces the recycled row's old one on every bind; it ignores position,
        // so every row opens the same page.
        holder.btnUnblock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The event is queued before the browser starts, so it is recorded even though the
                // activity then leaves the foreground.
                AppController.getTracker().send(new HitBuilders.EventBuilder()
                        .setCategory("Watch on Others")
                        .setAction("PureVpn")
                        .setLabel("Redirect to Link")
                        .build());

                final Intent browserIntent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://www.purevpn.com/order/" +
                                "?utm_source=BelsaLix&utm_medium=BelsaLix&utm_campaign=BelsaLix"));
                // Works because the stored context is the hosting activity, so no NEW_TASK flag is
                // needed.
                context.startActivity(browserIntent);
            }
        });



        return convertView;
    }

    /**
     * Child views of one row, cached so rebinding skips view lookups.
     */
    final class ViewHolder {
        CustomTextView channel, region;
        ImageView btnUnblock;
    }
}
