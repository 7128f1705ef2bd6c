/*
 * Puts an ad view over an activity's decor view inside a wrapping RelativeLayout, and removes it
 * later. Both steps run through AdUtils.runOnMainThread. layout and subLayout hold only the pair
 * from the latest addView, and removeView detaches that pair.
 */
package com.lannoria.plugin.zgads;

import android.app.Activity;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.melrevo.log.ZGLog;

import org.json.JSONObject;

/**
 *
 * 将广告以view的形式添加进去
 *
 */
public class AdCustomView {

    FrameLayout layout;
    RelativeLayout subLayout;

    public void addView(final Activity activity, final View view, final JSONObject lp) {

        AdUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (activity == null || activity.isFinishing()) {
                    ZGLog.e("cowboy", "activity is null or finish");
                    return;
                }

                if (Build.VERSION.SDK_INT >= 17 && activity.isDestroyed()) {
                    ZGLog.e("cowboy", "activity isDestroyed");
                    return;
                }

                // Only a FrameLayout decor view is supported; with any other decor view, nothing
                // is added and only a log line is written.
                View decorView = activity.getWindow().getDecorView();
                if (decorView instanceof FrameLayout) {
                    layout = (FrameLayout) decorView;

                    subLayout = new RelativeLayout(activity);
                    RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.WRAP_CONTENT,
                            RelativeLayout.LayoutParams.WRAP_CONTENT);
                    // The ad is centred inside its wrapper, and the wrapper is the view that gets
                    // positioned.
                    lp2.addRule(RelativeLayout.CENTER_IN_PARENT);

                    subLayout.addView(view, lp2);

                    FrameLayout.LayoutParams lp3;

                    // type 1 places a bar 50dp tall, centred at the bottom. Any other type, or a
                    // missing type, uses x, y, width and height through buildLayoutParams, and
                    // missing keys read as 0.
                    if (lp.optInt("type", 0) != 1) {
                        int x = lp.optInt("x");
                        int y = lp.optInt("y");
                        int w = lp.optInt("width");
                        int h = lp.optInt("height");
                        lp3 = AdUtils.buildLayoutParams(w, h, x, y);
                    } else {
                        lp3 = new FrameLayout.LayoutParams(
                                FrameLayout.LayoutParams.WRAP_CONTENT,
                                AdUtils.dip2px(activity, 50));
                        lp3.gravity = (Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
                    }

                    layout.addView(subLayout, lp3);
                    layout.invalidate();
                } else {
                    ZGLog.e("cowboy", "DecorView not instanceof FrameLayout");
                }
            }
        });
    }

    public void removeView() {
        AdUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // Does nothing if addView never completed or the pair was already removed.
                if (layout != null && subLayout != null) {
                    layout.removeView(subLayout);
                    ZGLog.e("cowboy", "removeView subLayout");

                    subLayout.removeAllViews();

                    subLayout = null;
                    layout = null;
                }
            }
        });
    }

}
