package com.melrevo.location;

import com.melrevo.annotation.Keep;

/**
 * 定位结果回调
 */
@Keep
public interface LocationListener {

	/**
	 * @param info 定位结果,状态见 {@link LocationInfo#getLbsStatus()}
	 */
	void onReceiveLocation(LocationInfo info);
}
