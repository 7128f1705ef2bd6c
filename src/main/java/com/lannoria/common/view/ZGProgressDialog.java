/*
 * Shows a modal loading dialog whose images depend on the loading skin from ZGBaseConfigHelper and
 * on the chosen TextStyle. onCreate inflates the layout and applies the skin. It then prepares a
 * rotation animation for the outer circle and a frame animation behind the dot view. onStart runs
 * both and onStop halts them, so the animations play only while the dialog is visible, and
 * touching outside the dialog does not close it.
 */
package com.lannoria.common.view;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.lannoria.platform.ZGBaseConfigHelper;
import com.lannoria.zgsdk.R;
import com.melrevo.annotation.Keep;

@Keep
public class ZGProgressDialog extends ProgressDialog {
    private FrameLayout fy_loading_circle;
    private ImageView iv_loading_circle, iv_loading_center, iv_loading_diandian;
    private ImageView iv_progress_text;
    private Animation animation;
    private AnimationDrawable animationDrawable;
    /**
     * Selects which caption image is shown, either a generic loading caption or a picture-loading
     * caption, and is fixed at construction.
     */
    private TextStyle textStyle;

    public enum TextStyle {
        IsLoading, PicLoading;
    }

    public ZGProgressDialog(Context context, TextStyle textStyle) {
        super(context, R.style.CYProgressDialog);
        this.textStyle = textStyle;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cy_progress_dialog);
        ZGBaseConfigHelper.getInstance().getBaseInfo();
        this.setCanceledOnTouchOutside(false);

        fy_loading_circle = (FrameLayout) findViewById(R.id.fy_loading_circle);

        iv_loading_circle = (ImageView) findViewById(R.id.iv_loading_circle);
        iv_loading_center = (ImageView) findViewById(R.id.iv_loading_center);
        iv_loading_diandian = (ImageView) findViewById(R.id.iv_loading_diandian);
        iv_progress_text = (ImageView) findViewById(R.id.iv_progress_text);


        // Skin 0 keeps the layout's own circle, center and dot images and only sets the caption.
        // Skin 1 swaps all four images for their skin1 versions. Any other value leaves the layout
        // untouched, caption included.
        switch (ZGBaseConfigHelper.getInstance().getBaseInfo().getmLoadingSkin()) {
            case 0:

                switch (textStyle) {
                    case IsLoading:
                        iv_progress_text.setImageResource(R.drawable.cy_progress_text_loading);
                        break;

                    case PicLoading:
                        iv_progress_text.setImageResource(R.drawable.cy_progress_text_pic);
                        break;
                }
                break;
            case 1:
                iv_loading_circle.setImageResource(R.drawable.cy_progress_circle_skin1);
                iv_loading_center.setImageResource(R.drawable.cy_progress_center_skin1);
                iv_loading_diandian.setBackgroundResource(R.drawable.cy_progress_round_anim_skin1);


                switch (textStyle) {
                    case IsLoading:
                        iv_progress_text.setImageResource(R.drawable.cy_progress_text_loading_skin1);
                        break;

                    case PicLoading:
                        iv_progress_text.setImageResource(R.drawable.cy_progress_text_pic_skin1);
                        break;
                }
                break;
            default:
                break;
        }

        animation = AnimationUtils.loadAnimation(getContext(), R.anim.cy_progress_circle_anim);
        // Keeps the circle at its last rotated frame when the animation ends instead of jumping
        // back to the start.
        animation.setFillAfter(true);
        // The cast requires the dot view's background, from the layout or the skin-1 resource, to
        // be an AnimationDrawable.
        animationDrawable = (AnimationDrawable) iv_loading_diandian.getBackground();
        animationDrawable.start();
    }

    @Override
    public void onStart() {
        super.onStart();
        if (animation != null) {
            // The rotation is started here, not just prepared in onCreate, so it begins again each
            // time the dialog becomes visible.
            iv_loading_circle.startAnimation(animation);
        }
        if (animationDrawable != null) {
            animationDrawable.start();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        iv_loading_circle.clearAnimation();
        animationDrawable.stop();
    }
}
