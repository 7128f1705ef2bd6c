/*
 * Native-banner view that inflates its layout into itself and keeps the child views in public
 * fields. setAdContentView then fills in the title, description and icon. It also picks the
 * action-button image, and sizes the icon, button and logo according to the isP flag. The image
 * loading is delegated to ImageLoader, and the dimensions are converted with AdUtils.dip2px.
 */
package com.lannoria.plugin.zgads;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.copy.nostra13.universalimageloader.core.ImageLoader;
import com.lannoria.zgsdk.R;

public class ZGNativeBannerAdLayout extends LinearLayout {

    public LinearLayout zg_native_ad_container;
    public TextView zg_title_tv;
    public TextView zg_desc_tv;
    public ImageView zg_icon_iv;
    public ImageView zg_logo_iv;
    /**
     * zg_logo_iv and zg_native_banner_logo_img are both looked up by
     * R.id.zg_native_banner_logo_img, so they refer to the same ImageView.
     */
    public ImageView zg_native_banner_logo_img,zg_native_banner_ad_close,zg_native_banner_ad_click_but;

    public ZGNativeBannerAdLayout(Context context) {
        super(context);
        // Inflating with this as the root attaches the children directly, so the findViewById
        // calls below can run right after.
        LayoutInflater.from(context).inflate(R.layout.zg_native_banner_ad_layout, this);
        zg_native_ad_container = (LinearLayout) this.findViewById(R.id.zg_native_banner_ad_container);
        zg_title_tv = (TextView) this.findViewById(R.id.zg_native_banner_title_tv);
        zg_desc_tv = (TextView) this.findViewById(R.id.zg_native_banner_desc_tv);
        zg_icon_iv = (ImageView) this.findViewById(R.id.zg_native_banner_icon_iv);
        zg_logo_iv = (ImageView) this.findViewById(R.id.zg_native_banner_logo_img);
        zg_native_banner_ad_close = (ImageView) this.findViewById(R.id.zg_native_banner_ad_close);
        zg_native_banner_ad_click_but = (ImageView) this.findViewById(R.id.zg_native_banner_ad_click_but);
        zg_native_banner_logo_img = (ImageView) this.findViewById(R.id.zg_native_banner_logo_img);
    }

    /**
     * The layout must already be inflated, which the constructor does. ACTION_DOWNLOAD equal to 2
     * selects the download image, and any other value selects the web image.
     */
    public void setAdContentView(Activity ctx, String title, String desc, String iconUrl,int ACTION_DOWNLOAD,boolean isShowBut,boolean isP) {
        // Null or empty text is set as "", which clears text left by an earlier call.
        zg_title_tv.setText(TextUtils.isEmpty(title) ? "" : title);
        zg_desc_tv.setText(TextUtils.isEmpty(desc) ? "" : desc);
        // With an empty iconUrl the icon view is not touched and keeps any image and size from an
        // earlier call.
        if (!TextUtils.isEmpty(iconUrl)) {
            if (!isP){
                // Unqualified LayoutParams resolves to LinearLayout.LayoutParams, because this
                // class extends LinearLayout. The icon is 40dp with a left margin of 18dp here,
                // and 50dp with 12dp when isP is true.
                LayoutParams iconPLayoutParams = new LayoutParams(AdUtils.dip2px(ctx, 40), AdUtils.dip2px(ctx, 40));
                iconPLayoutParams.setMargins(AdUtils.dip2px(ctx, 18), AdUtils.dip2px(ctx, 10), AdUtils.dip2px(ctx, 10), AdUtils.dip2px(ctx, 10));
                iconPLayoutParams.gravity = Gravity.CENTER_VERTICAL;
                zg_icon_iv.setLayoutParams(iconPLayoutParams);
            }else {
                LayoutParams iconPLayoutParams = new LayoutParams(AdUtils.dip2px(ctx, 50), AdUtils.dip2px(ctx, 50));
                iconPLayoutParams.setMargins(AdUtils.dip2px(ctx, 12), AdUtils.dip2px(ctx, 10), AdUtils.dip2px(ctx, 10), AdUtils.dip2px(ctx, 10));
                iconPLayoutParams.gravity = Gravity.CENTER_VERTICAL;
                zg_icon_iv.setLayoutParams(iconPLayoutParams);
            }
            zg_icon_iv.setScaleType(ImageView.ScaleType.FIT_XY);
            // The image is loaded into the view through the ImageLoader singleton, and FIT_XY
            // stretches it to the fixed square size set above.
            ImageLoader.getInstance().displayImage(iconUrl, zg_icon_iv);
        }
        // The button and logo sizes below are set only when the button is shown. With isShowBut
        // false they keep their previous values.
        if (!isShowBut){
            zg_native_banner_ad_click_but.setVisibility(GONE);
        }else {
            zg_native_banner_ad_click_but.setVisibility(VISIBLE);
            if (ACTION_DOWNLOAD == 2){
                zg_native_banner_ad_click_but.setImageResource(R.drawable.zg_native_banner_ad_dowload_img);
            }else {
                zg_native_banner_ad_click_but.setImageResource(R.drawable.zg_native_banner_ad_web_img);
            }
            if (!isP){
                // This cast requires the button's parent in the inflated layout to be a
                // RelativeLayout. Otherwise it throws ClassCastException.
                RelativeLayout.LayoutParams zg_native_banner_ad_click_but = (RelativeLayout.LayoutParams) this.zg_native_banner_ad_click_but.getLayoutParams();
                zg_native_banner_ad_click_but.width = AdUtils.dip2px(ctx, 55);
                zg_native_banner_ad_click_but.height = AdUtils.dip2px(ctx, 20);
                this.zg_native_banner_ad_click_but.setLayoutParams(zg_native_banner_ad_click_but);

                // The logo is 21x8 dp here and 30x13 dp when isP is true.
                RelativeLayout.LayoutParams zg_native_banner_logo_img = (RelativeLayout.LayoutParams) this.zg_native_banner_logo_img.getLayoutParams();
                zg_native_banner_logo_img.width = AdUtils.dip2px(ctx, 21);
                zg_native_banner_logo_img.height = AdUtils.dip2px(ctx, 8);
                this.zg_native_banner_logo_img.setLayoutParams(zg_native_banner_logo_img);
            }else {
                RelativeLayout.LayoutParams zg_native_banner_ad_click_but = (RelativeLayout.LayoutParams) this.zg_native_banner_ad_click_but.getLayoutParams();
                zg_native_banner_ad_click_but.width = AdUtils.dip2px(ctx, 70);
                zg_native_banner_ad_click_but.height = AdUtils.dip2px(ctx, 28);
                // Only this branch sets rightMargin, so after a call with isP true, a later call
                // with isP false keeps the 12dp margin.
                zg_native_banner_ad_click_but.rightMargin  = AdUtils.dip2px(ctx, 12);
                this.zg_native_banner_ad_click_but.setLayoutParams(zg_native_banner_ad_click_but);

                RelativeLayout.LayoutParams zg_native_banner_logo_img = (RelativeLayout.LayoutParams) this.zg_native_banner_logo_img.getLayoutParams();
                zg_native_banner_logo_img.width = AdUtils.dip2px(ctx, 30);
                zg_native_banner_logo_img.height = AdUtils.dip2px(ctx, 13);
                this.zg_native_banner_logo_img.setLayoutParams(zg_native_banner_logo_img);
            }
        }

    }

}
