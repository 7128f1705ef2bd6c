/*
 * Pairs each share target with the drawable resource shown for it in the share platform picker.
 */
package com.lannoria.plugin.sdk;

import com.lannoria.zgsdk.R;

/**
 * 分享平台选择框里的图标
 */
public enum ShareIcon {
	SHARE_TO_WX_SESSION(R.drawable.cy_ic_weixin),
	SHARE_TO_WX_TIME_LINE(R.drawable.cy_ic_frindegroup),
	SHARE_TO_SINA(R.drawable.cy_ic_sina),
	SHARE_TO_QQ_SESSION(R.drawable.cy_ic_qq),
	SHARE_TO_QZONE_SESSION(R.drawable.cy_ic_qzone),
	SHARE_TO_FACEBOOK(R.drawable.cy_ic_facebook);

	private final int imgResId;

	ShareIcon(int imgResId) {
		this.imgResId = imgResId;
	}

	/**
	 * The drawable resource id, ready for ImageView.setImageResource or Resources.getDrawable.
	 */
	public int getImgResId() {
		return imgResId;
	}
}
