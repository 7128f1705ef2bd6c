/*
 * Feeds a list of PayItem objects to a list view: each row is a PayCenterItemView, reused when the
 * list hands back a recycled view, and bound to the item at its position.
 */
package com.lannoria.sdk.pay;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

public class PayCenterAdapter extends BaseAdapter {
    private Context context;
    private List<PayItem> payItems;

    /**
     * Keeps the given list itself, so later changes to it show in the list.
     */
    public PayCenterAdapter(Context context, List<PayItem> payItems) {
        this.context = context;
        this.payItems = payItems;
    }

    public PayItem getPayItem(int position) {
        return payItems.get(position);
    }

    @Override
    public int getCount() {
        return payItems.size();
    }

    @Override
    public Object getItem(int position) {
        return getPayItem(position);
    }

    /**
     * Item ids are just positions.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PayCenterItemView view = null;

        // The cast of a recycled view holds because getView only ever creates PayCenterItemView
        // rows.
        if (convertView == null) {
            view = new PayCenterItemView(context);
        } else {
            view = (PayCenterItemView) convertView;
        }

        view.bindItem(getPayItem(position));

        return view;
    }
}
