/*
 * Hosts a ZGWebView for a given URL inside an AlertDialog that fills the screen or a fraction of
 * it. show() opens a ZGProgressDialog unless told not to, and that spinner is closed when the page
 * finishes, fails, or the dialog stops. Any call to dismiss, including the web view's own close
 * request, is reported to the optional IPluginCallback with H5_PAY_DIALOG_DISMISS.
 */
package com.lannoria.common.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.tencent.smtt.sdk.WebView;
import com.lannoria.plugin.sdk.IPluginCallback;
import com.lannoria.zgsdk.ZGErrorCode;
import com.melrevo.annotation.Keep;

/**
* \brief  WebView的Dialog
*/
@Keep
public class ZGWebDialog extends AlertDialog {
	private Context mContext;
	private String mUrl;
	private ProgressDialog mProgress;
	private IPluginCallback webviewCallback;

	/**
	 * When true, show() opens no loading spinner.
	 */
	boolean mDismissProgres;
	/**
	 * Fractions of the screen width and height; the dialog is sized by them only when both are
	 * above zero, otherwise it fills the screen.
	 */
	double mWidthScale;
	double mHightScale;

	public ZGWebDialog(Context context, String url) {
		super(context);
		mContext = context;
		mUrl = url;
	}	

	public ZGWebDialog(Context context, String url, double widthScale, double hightScale) {
		super(context);
		mContext = context;
		mUrl = url;
		mWidthScale = widthScale;
		mHightScale = hightScale;
	}	

	public ZGWebDialog(Context context, String url, double widthScale, double hightScale, boolean mDismissProgres) {
		super(context);
		mContext = context;
		mUrl = url;
		mWidthScale = widthScale;
		mHightScale = hightScale;
		this.mDismissProgres = mDismissProgres;
	}
	
	public ZGWebDialog(Context context, String url, IPluginCallback webviewCallback) {
		super(context);
		mContext = context;
		mUrl = url;
		this.webviewCallback = webviewCallback;
	}
	
	private void dismissProgress() {
		if(mProgress != null && mProgress.isShowing()) {
			mProgress.dismiss();
		}
	}

	@Override
	public void dismiss() {
		if( webviewCallback != null ) {
			// Fires on every dismiss call, before the window closes, so the caller learns the
			// dialog went away whichever path closed it.
			webviewCallback.onFinished(ZGErrorCode.H5_PAY_DIALOG_DISMISS, "webview dismiss");
		}

		super.dismiss();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {


        super.onCreate(savedInstanceState);


		DisplayMetrics dm = new DisplayMetrics(); 
		((Activity) (mContext)).getWindowManager().getDefaultDisplay().getMetrics(dm);
		if( mWidthScale > 0 && mHightScale > 0 ) {
			getWindow().setLayout( (int)(dm.widthPixels * mWidthScale), (int)(dm.heightPixels * mHightScale) );
		} else {
			getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		}
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

		ZGWebView webView = new ZGWebView(mContext, mUrl, new ZGWebView.Callback()
		{
			@Override
			public void onDismiss() {
				ZGWebDialog.this.dismiss();
			}
			
			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				dismissProgress();
			}
			
			@Override
			public void onPageFinished(WebView view, String url) {
				dismissProgress();
			}
		});
		

		if( mWidthScale > 0 && mHightScale > 0 ) {
			setContentView(webView, new ViewGroup.LayoutParams( (int)(dm.widthPixels * mWidthScale), (int)(dm.heightPixels * mHightScale) ) );
		} else {
			setContentView(webView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT) );
		}

	}

	@Override
	protected void onStop() {
		super.onStop();
		dismissProgress();
	}

	@Override
	public void show()
	{
		super.show();
		// Runs after super.show() so the flags are cleared on the created window, letting the
		// page's input fields take focus and bring up the soft keyboard.
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        try {
			if (!mDismissProgres) {
				mProgress = new ZGProgressDialog(getContext(), ZGProgressDialog.TextStyle.IsLoading);
				mProgress.show();
			}
		}catch (Exception e){
			e.printStackTrace();

		}
	}
}
