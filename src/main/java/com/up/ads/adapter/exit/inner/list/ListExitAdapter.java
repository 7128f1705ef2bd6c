/*
 * Binds each ad of the exit list to a row with its title, description, icon and a free button, and
 * reuses rows through a view holder kept as the view's tag. Clicking the button reports the ad's
 * track URL and opens its click URL with a view intent. It then tells the exit listener and logs a
 * click event with the affiliate info, placement and package. The list, bitmaps and listener come
 * from the activity that creates the adapter. Without a bitmap map, each row's icon lookup throws
 * and is logged, and the row is returned without an icon.
 */
package com.up.ads.adapter.exit.inner.list;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.up.ads.adapter.common.AdInfo;
import com.up.ads.adapter.exit.inner.ExitAdListener;
import com.up.ads.request.AuctionRequester;
import com.up.ads.tool.Helper;
import com.up.ads.tool.LogHelper;
import com.up.ads.tool.TrackingHelper;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ListExitAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    /**
     * Row count and content are read straight from this list on every call.
     */
    private List<AdInfo> ads;
    private Context context;
    private ExitAdListener listener;
    private String affJson, placement;
    private Map<String, Bitmap> bitmaps;

    public ListExitAdapter(Context context, List<AdInfo> ads) {
        inflater = LayoutInflater.from(context);
        this.ads = ads;
        this.context = context;
    }

    public void setListener(ExitAdListener listener) {
        this.listener = listener;
    }

    public void setAffJson(String affJson) {
        this.affJson = affJson;
    }

    public void setBitmaps(Map<String, Bitmap> bitmaps) {
        this.bitmaps = bitmaps;
    }

    public void setPlacement(String placement) {
        this.placement = placement;
    }

    @Override
    public int getCount() {
        return ads.size();
    }

    @Override
    public Object getItem(int position) {
        return ads.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so an id matches the same ad only while the list is
        // unchanged.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        try {
            AdItemViewHolder holder;
            // A reused view already carries its holder, so the child view lookups run only once
            // for each inflated row.
            if (convertView != null) {
                holder = (AdItemViewHolder) convertView.getTag();
            } else {
                convertView = inflater.inflate(Helper.getResId(context, "layout", "ad_activity_exit_list_item"), null);
                holder = new AdItemViewHolder();
                holder.titleView = (TextView) convertView.findViewById(Helper.getResId(context, "id", "ad_inner_exit_list_item_title"));
                holder.descView = (TextView) convertView.findViewById(Helper.getResId(context, "id", "ad_inner_exit_list_item_desc"));
                holder.freeButton = (Button) convertView.findViewById(Helper.getResId(context, "id", "ad_inner_exit_list_item_free"));
                holder.iconView = (ImageView) convertView.findViewById(Helper.getResId(context, "id", "ad_inner_exit_list_item_icon"));

                convertView.setTag(holder);
            }

            final AdInfo adInfo = ads.get(position);
            holder.titleView.setText(adInfo.title);
            holder.descView.setText(adInfo.description);
            // The click listener is set on every bind because a reused row still holds the
            // listener for the ad it showed before.
            holder.freeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AuctionRequester.reportClick(adInfo.trackUrl);
                    context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(adInfo.clickUrl)));
                    if (listener != null) listener.onAdClick();

                    // Errors while building or sending the click event are swallowed, after the
                    // report, the intent and the listener call have already run.
                    try {
                        // The order is position + 1, so the first row is logged as 1, matching
                        // __show_order in the show event.
                        LogHelper.logInfo("退出列表广告，被点击的广告，package: " + adInfo.packageName + " order: " + (position + 1));
                        Map<String, String> extras = new HashMap<>();
                        if (affJson != null)
                            extras.put("__aff_info", URLEncoder.encode(affJson, "UTF-8"));
                        extras.put("__ad_id", placement);
                        extras.put("__click_pkg", adInfo.packageName);
                        TrackingHelper.build().setKey("_NEW_INNER_CLICK").addParams(extras).log();
                    } catch (Throwable e) {

                    }
                }
            });
            // An ad with no bitmap under its adId gets a null image, which leaves the icon empty.
            Bitmap bitmap = bitmaps.get(adInfo.adId);
            holder.iconView.setImageBitmap(bitmap);
        } catch (Throwable e) {
            LogHelper.error(e.getMessage());
            TrackingHelper.build().error("InnerListExitItemAdapter getView: " + e.getMessage());
        }

        // After an error the view is still returned, with whatever was bound before the error.
        return convertView;
    }
}
