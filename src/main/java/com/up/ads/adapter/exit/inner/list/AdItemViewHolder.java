package com.up.ads.adapter.exit.inner.list;

import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * The views of one row of the list exit dialog.
 */
class AdItemViewHolder {
    TextView titleView;
    TextView descView;
    Button freeButton;
    ImageView iconView;
}
