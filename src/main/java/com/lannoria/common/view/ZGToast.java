/*
 * Shows short messages either as standard Android toasts or as a custom banner view added straight
 * to the WindowManager at the top of the screen. The banner is held in the static toastView, so
 * one banner is tracked at a time. Each custom show call first dismisses the current banner,
 * inflates a portrait or landscape layout, adds it on the main thread, slides it down, and
 * schedules its removal after six seconds through dismissHandler. Removal stops any auto-scrolling
 * text and clears toastView, and tapping the banner removes it early.
 */
package com.lannoria.common.view;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import com.lannoria.common.view.widget.AutoScrollTextView;
import com.lannoria.zgsdk.R;
import com.lannoria.zgsdk.ZGSDK;
import com.melrevo.annotation.Keep;
import com.melrevo.utils.AndroidUtils;

import java.util.ArrayList;

@Keep
public class ZGToast {

	/**
	 * The banner most recently created by a show call, or null after it has been removed; every
	 * show and dismiss method reads or replaces it.
	 */
	static View toastView;

	/**
	 * Bound to the main looper so the six-second auto-dismiss runs on the UI thread; one instance
	 * serves all banners, which is why each show clears its pending callbacks first.
	 */
	private static final Handler dismissHandler = new Handler(Looper.getMainLooper());

	public static void dismiss(final Context context) {
		// Captures the banner now, before the main-thread hop, so a banner shown in between is not
		// removed by this call; the field is cleared only if it still points at the captured view.
		final View view = toastView;
		AndroidUtils.runOnMainThread(new Runnable() {
			@Override
			public void run() {
				if (view != null) {
					try {
						AutoScrollTextView textViewTips = (AutoScrollTextView) view.findViewById(R.id.astv_tips);
						if (textViewTips != null) {
							textViewTips.stopAutoScroll();
						}
						view.setVisibility(View.GONE);
						WindowManager wmanager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
						wmanager.removeView(view);
						if (toastView == view) {
							toastView = null;
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});
	}

    /**
     * Works on the calling thread with no main-thread hop; here it is called from the
     * dismissHandler runnable, which runs on the main looper. Clearing the handler first cancels
     * any other pending auto-dismiss.
     */
    public static void dismiss(final Context context, final Handler handler) {
        try {
            handler.removeCallbacksAndMessages(null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (toastView != null) {
            try {
                AutoScrollTextView textViewTips = (AutoScrollTextView) toastView.findViewById(R.id.astv_tips);
                if (textViewTips != null) {
                    textViewTips.stopAutoScroll();
                }
                toastView.setVisibility(View.GONE);
                WindowManager wmanager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
                wmanager.removeView(toastView);
                toastView = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public static void dismissCustomToast(final Context context) {
		if (toastView != null) {
			AndroidUtils.runOnMainThread(new Runnable() {
				@Override
				public void run() {
					// Below API 11 there is no ObjectAnimator, so the banner is removed at once;
					// otherwise it slides 700 px upward over 600 ms and is removed when that
					// animation ends.
					if (Build.VERSION.SDK_INT < 11) {
						dismiss(context);
					} else {
						final ObjectAnimator anim = ObjectAnimator.ofFloat(toastView, "translationY", new float[]{0.0F, -700.0F});
						anim.setDuration(600L);
						anim.start();
						anim.addListener(new Animator.AnimatorListener() {
							@Override
							public void onAnimationStart(Animator animation) {
							}

							@Override
							public void onAnimationRepeat(Animator animation) {
							}

							@Override
							public void onAnimationEnd(Animator animation) {
								dismiss(context);
							}

							@Override
							public void onAnimationCancel(Animator animation) {
							}
						});
					}

				}
			});
		}
	}

	/**
	 * Same as showCustomToast except that the window type is TYPE_SYSTEM_ALERT and the
	 * WindowManager comes from the application context, so the banner is not tied to an activity
	 * window; this window type needs the overlay permission.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public static void showCustomSystemToast(final Context context, final String text) {
		if (TextUtils.isEmpty(text)) {
			return;
		} else {
			// Empty or null text shows nothing and leaves any current banner in place; otherwise
			// the old banner is removed before the new one replaces toastView.
			dismiss(context);
		}

		int layoutRes = R.layout.cy_layout_pay_tips;
		// Portrait uses a narrower layout, and the same orientation test later decides the line
		// width in showText.
		boolean isPortrait = context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
		if (isPortrait) {
			layoutRes = R.layout.cy_layout_pay_tips_portrait;
		}

		toastView = LayoutInflater.from(context).inflate(layoutRes, null);
		final LayoutParams params = new LayoutParams();
		params.flags = LayoutParams.FLAG_NOT_FOCUSABLE | LayoutParams.FLAG_NOT_TOUCH_MODAL;
		params.width = LayoutParams.MATCH_PARENT;
		params.height = LayoutParams.WRAP_CONTENT;
		params.gravity = android.view.Gravity.TOP | android.view.Gravity.CENTER_HORIZONTAL;
		params.format = PixelFormat.TRANSLUCENT;
		params.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;

		AndroidUtils.runOnMainThread(new Runnable() {
			@Override
			public void run() {
				try {
					WindowManager wmanager = (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
					wmanager.addView(toastView, params);
					boolean isPortrait = context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
					showText(text, isPortrait);
					toastView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							ZGToast.dismiss(context);
						}
					});
					if (Build.VERSION.SDK_INT >= 11) {
						// 构造一个动画并开启
						final ObjectAnimator anim = ObjectAnimator.ofFloat(toastView, "translationY", new float[]{-700.0F, 0.0F});
						anim.setDuration(600L);
						anim.start();
					}

                    // Cancels the previous banner's timer so the new banner always gets the full
                    // 6000 ms before dismiss(context, handler) removes it.
                    dismissHandler.removeCallbacksAndMessages(null);
                    dismissHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            ZGToast.dismiss(context, dismissHandler);
                        }
                    }, 6000);

				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		});
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public static void showCustomToast(final Context context, final String text) {
		if (TextUtils.isEmpty(text)) {
			return;
		} else {
			dismiss(context);
		}

		int layoutRes = R.layout.cy_layout_pay_tips;
		boolean isPortrait = context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
		if (isPortrait) {
			layoutRes = R.layout.cy_layout_pay_tips_portrait;
		}

		toastView = LayoutInflater.from(context).inflate(layoutRes, null);
		final LayoutParams params = new LayoutParams();
		params.flags = LayoutParams.FLAG_NOT_FOCUSABLE | LayoutParams.FLAG_NOT_TOUCH_MODAL;
		params.width = LayoutParams.MATCH_PARENT;
		params.height = LayoutParams.WRAP_CONTENT;
		params.gravity = android.view.Gravity.TOP | android.view.Gravity.CENTER_HORIZONTAL;
		params.format = PixelFormat.TRANSLUCENT;

		AndroidUtils.runOnMainThread(new Runnable() {
			@Override
			public void run() {
				try {
					WindowManager wmanager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
					wmanager.addView(toastView, params);
					boolean isPortrait = context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
					showText(text, isPortrait);
					toastView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							ZGToast.dismiss(context);
						}
					});
					if (Build.VERSION.SDK_INT >= 11) {
						// 构造一个动画并开启
						final ObjectAnimator anim = ObjectAnimator.ofFloat(toastView, "translationY", new float[]{-700.0F, 0.0F});
						anim.setDuration(600L);
						anim.start();
					}

                    dismissHandler.removeCallbacksAndMessages(null);
                    dismissHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            ZGToast.dismiss(context, dismissHandler);
                        }
                    }, 6000);

				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		});
	}

	private static void showText(String text, boolean isPortrait) {
		int SPLIT_LINE_NUMBER = 20;
		if (!isPortrait) {
			SPLIT_LINE_NUMBER = 20;
		} else {
			SPLIT_LINE_NUMBER = 13;
		}
		// Text that fits on one line, up to 20 chars in landscape or 13 in portrait, goes to the
		// static tv_tips. Longer text is cut into lines of that size and cycled by the
		// AutoScrollTextView; for example, 30 chars in portrait become lines of 13, 13 and 4.
		if (text.length() <= SPLIT_LINE_NUMBER) {
			TextView textViewTips = (TextView) toastView.findViewById(R.id.tv_tips);
			textViewTips.setVisibility(View.VISIBLE);
			textViewTips.setText(text);
		} else {
			AutoScrollTextView textViewTips = (AutoScrollTextView) toastView.findViewById(R.id.astv_tips);
			textViewTips.setVisibility(View.VISIBLE);
			textViewTips.setTextList(split(text, SPLIT_LINE_NUMBER));
			textViewTips.startAutoScroll();
		}
	}

	public static void showToast(int resId) {
		showToast(resId, Toast.LENGTH_LONG);
	}

	public static void showToast(int resId, int length) {
		try {
			// Looks the string up through the SDK context; an unknown resource id is logged and
			// nothing is shown.
			showToast(ZGSDK.getInstance().getContext().getString(resId), length);
		} catch (Resources.NotFoundException e) {
			e.printStackTrace();
		}
	}

	public static void showToast(final String text) {
		showToast(text, Toast.LENGTH_LONG);
	}

	public static void showToast(final String text, final int length) {
		if (TextUtils.isEmpty(text))
			return;

		AndroidUtils.runOnMainThread(new Runnable() {
			@Override
			public void run() {
				final Toast tst = Toast.makeText(ZGSDK.getInstance().getContext(), text, length);
				tst.show();
			}
		});
	}

	public static void showToast(final String text, final int length, final int offsetPx) {
		if (TextUtils.isEmpty(text))
			return;

		AndroidUtils.runOnMainThread(new Runnable() {
			@Override
			public void run() {
				final Toast tst = Toast.makeText(ZGSDK.getInstance().getContext(), text, length);
				// Anchors the toast to the bottom edge, lifted by offsetPx pixels, with no
				// horizontal offset.
				tst.setGravity(Gravity.BOTTOM, 0, offsetPx);
				tst.show();
			}
		});
	}

    public static void showToastCustomPx(String text, int offsetPx) {
        showToast(text, Toast.LENGTH_LONG, offsetPx);
    }

	/**
	 * Cuts text into consecutive pieces of length chars plus one shorter tail; 45 chars at length
	 * 20 give ranges 0-20, 20-40 and 40-45. A text whose length is an exact multiple gets no empty
	 * tail.
	 */
	private static ArrayList<String> split(String text, int length) {
		ArrayList<String> list = new ArrayList<String>();
		try {
			for (int i = 0; i < text.length() / length; i++) {
				list.add(text.substring(i * length, (i + 1) * length));
			}

			if ((text.length() % length) > 0) {
				list.add(text.substring(text.length() / length * length, text.length()));
			}
		} catch (Exception e) {

		}
		return list;
	}
}
