/*
 * Full-window dialog that loads a given URL in a ZGWebView and shows a loading progress dialog
 * over it. show creates the progress dialog after the base show. It is dismissed when the page
 * finishes, fails to load or the dialog stops, and the web view's own dismiss request closes this
 * dialog.
 */
package com.lannoria.sdk;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.ViewGroup;

import com.tencent.smtt.sdk.WebView;
import com.lannoria.common.view.ZGProgressDialog;
import com.lannoria.common.view.ZGWebView;
import com.lannoria.plugin.sdk.IPluginCallback;
import com.lannoria.zgsdk.ZGPayInfo;

public class WebPayDialog extends AlertDialog {
	private ProgressDialog progressDialog;
	private IPluginCallback callback;
	private ZGPayInfo payInfo;
	private String title;
	private String url;
	private Context context;

	public WebPayDialog(Context context, String url, ZGPayInfo payInfo, IPluginCallback callback) {
		super(context);
		this.context = context;
		this.url = url;
		this.payInfo = payInfo;
		this.callback = callback;
	}

	/**
	 * Does nothing when no progress dialog exists or it is already hidden, so any of its several
	 * triggers may call it.
	 */
	private void dismissProgress() {
		if (this.progressDialog != null && this.progressDialog.isShowing()) {
			this.progressDialog.dismiss();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setLayout(-1, -1);
		getWindow().addFlags(1024);
		setContentView(new ZGWebView(context, this.url, new ZGWebView.Callback() {
			@Override
			public void onPageFinished(WebView view, String url) {
				WebPayDialog.this.dismissProgress();
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				WebPayDialog.this.dismissProgress();
			}

			@Override
			public void onDismiss() {
				WebPayDialog.this.dismiss();
			}
		}, null), new ViewGroup.LayoutParams(-1, -1));
	}

	@Override
	protected void onStop() {
		super.onStop();
		dismissProgress();
	}

	@Override
	public void show() {
		super.show();
		getWindow().clearFlags(131080);
		getWindow().setSoftInputMode(4);

		this.progressDialog = new ZGProgressDialog(getContext(), ZGProgressDialog.TextStyle.IsLoading);
		this.progressDialog.show();
	}
}
