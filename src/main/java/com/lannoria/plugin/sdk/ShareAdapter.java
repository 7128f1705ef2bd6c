/*
 * Feeds a list of share icons to an AdapterView, inflating one item layout per row and showing
 * each icon's image resource. A ViewHolder stored in each row's tag lets recycled rows skip the
 * findViewById lookup.
 */
package com.lannoria.plugin.sdk;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.lannoria.zgsdk.R;

import java.util.ArrayList;

public class ShareAdapter extends BaseAdapter {

    private ArrayList<ShareIcon> ShareIcons;

    public ShareAdapter(ArrayList<ShareIcon> values) {
        this.ShareIcons = values;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the view asks for no rows.
        return ShareIcons == null ? 0 : ShareIcons.size();
    }

    @Override
    public ShareIcon getItem(int position) {
        return ShareIcons == null ? null : ShareIcons.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view already carries its holder in its tag; otherwise a new row is inflated
        // and its holder attached for later reuse.
        ViewHolder holder = null;
        if (convertView != null) {
            holder = (ViewHolder) convertView.getTag();
        } else {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.cy_layout_share_item, null);
            holder = new ViewHolder();
            holder.ivLogo = (ImageView) convertView.findViewById(R.id.iv_icon);
            convertView.setTag(holder);
        }

        ShareIcon item = ShareIcons.get(position);
        holder.ivLogo.setImageResource(item.getImgResId());
        return convertView;
    }


    static class ViewHolder {
        ImageView ivLogo;
    }

}
