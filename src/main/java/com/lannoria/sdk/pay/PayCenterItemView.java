/*
 * One pay-method row: it picks a landscape or portrait layout from the orientation at
 * construction, then bindItem shows the item's name and loads its image URL into the icon through
 * ImageLoader.
 */
package com.lannoria.sdk.pay;

import android.content.Context;
import android.content.res.Configuration;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.copy.nostra13.universalimageloader.core.ImageLoader;
import com.lannoria.sdk.R;

public class PayCenterItemView extends RelativeLayout {
    ImageView iconView;
    TextView descrView;

    public PayCenterItemView(Context context) {
        super(context);
        // Orientation is read only here, so a row keeps the layout chosen when it was made.
        int orientation = context.getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            inflate(context, R.layout.cy_item_pay_center, this);
        } else {
            inflate(context, R.layout.cy_item_pay_center_portrait, this);
        }
        iconView = (ImageView) findViewById(R.id.ivIcon);
        descrView = (TextView) findViewById(R.id.tvDescr);
    }

    public void bindItem(PayItem item) {
        // A null item leaves the row's text and icon unchanged.
        if (item == null) {
            return;
        }

        descrView.setText(item.getName());
        // Needs ImageLoader initialized first, as SdkCore.initThirdPartyLibs does.
        ImageLoader.getInstance().displayImage(item.getImageUrl(), iconView);
    }
}
