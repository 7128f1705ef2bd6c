/*
 * Exit-confirmation dialog that shows two image buttons and cannot be dismissed by touching
 * outside it. The buttons do nothing until the caller attaches click behaviour through the two
 * setters, which can be called any time after construction because the views are looked up in the
 * constructor.
 */
package com.lannoria.gamelib.function.h5game;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.lannoria.gamelib.R;

public class ZenH5Dialog extends Dialog {

	private ImageView iv_exit_sure;
	private ImageView iv_exit_cancle;

	public ZenH5Dialog(Context context) {
		super(context, R.style.customDialogStyle);
		setContentView(R.layout.dialog_h5web_exit);
		setCanceledOnTouchOutside(false);


		iv_exit_sure = (ImageView) findViewById(R.id.iv_exit_sure);
		iv_exit_cancle = (ImageView) findViewById(R.id.iv_exit_cancle);
	}

	public void setOnCancleClickListener(View.OnClickListener listener) {
		iv_exit_cancle.setOnClickListener(listener);
	}
	
	public void setOnSureClickListener(View.OnClickListener listener) {
		iv_exit_sure.setOnClickListener(listener);
	}
}
