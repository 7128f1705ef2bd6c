/*
 * Maps the device's numeric carrier code to one of four enum values through a shared static lookup
 * table. The table starts with a fixed set of codes. updateCarrier(CarrierInfo) can add to it or
 * overwrite it at runtime, so getType calls made before an update see only the defaults.
 */
package com.lannoria.platform.define;

import android.content.Context;
import android.text.TextUtils;
import android.util.SparseArray;

import com.lannoria.platform.model.init.CarrierInfo;
import com.melrevo.annotation.Keep;
import com.melrevo.utils.AndroidUtils;
import com.melrevo.utils.BaseUtils;

/**
 * 运营商类型
 */
@Keep
public enum CarrierType {
	/**
	 * 中国移动
	 */
	MOBILE,
	/**
	 * 中国联通
	 */
	UNICOM,
	/**
	 * 中国电信
	 */
	TELECOM,
	/**
	 * 未知
	 */
	UNKOWN;

	/**
	 * MNC与CarrierType的映射关系
	 */
	static SparseArray<CarrierType> carrierArray = new SparseArray<CarrierType>();

	/*
	 * 初始化,默认值包含了移动、联通、电信的MNC.
	 */
	static {
		carrierArray.put(46000, CarrierType.MOBILE);
		carrierArray.put(46002, CarrierType.MOBILE);
		carrierArray.put(46007, CarrierType.MOBILE);
		carrierArray.put(46001, CarrierType.UNICOM);
		carrierArray.put(46006, CarrierType.UNICOM);
		carrierArray.put(46003, CarrierType.TELECOM);
		carrierArray.put(46005, CarrierType.TELECOM);
		carrierArray.put(46011, CarrierType.TELECOM);
	}

	public static CarrierType getType(Context context) {
		// The carrier string is parsed to an int and used as the table key; any code not in the
		// table, including one added by no update, yields UNKOWN.
		return carrierArray.get(BaseUtils.parseInt(AndroidUtils.getCarrier(context)), CarrierType.UNKOWN);
	}

	/**
	 * 更新MNC字符串与CarrierType的映射关系,映射后的CarrerType可以通过{@link #getType} 方法来获取
	 * 
	 * @param carrierType
	 *            CarrierType类型
	 * @param carrier
	 *            MNC字符串，多个之间，则用“，”分隔.例如：46000,46002,46007
	 */
	private static void updateCarrier(CarrierType carrierType, String carrier) {
		if (!TextUtils.isEmpty(carrier)) {
			String[] carriers = carrier.split(",");

			for (int i = 0; i < carriers.length; i++) {
				int value = BaseUtils.parseInt(carriers[i]);
				// A parsed value of 0 is not stored. Later puts overwrite earlier ones, so a code
				// listed for two carriers ends with the carrier applied last by the public
				// overload, in the order MOBILE, then UNICOM, then TELECOM.
				if (value != 0)
					carrierArray.put(value, carrierType);
			}

		}
	};

	public static void updateCarrier(CarrierInfo carrierInfo) {
		if (carrierInfo != null) {
			updateCarrier(MOBILE, carrierInfo.getMobile());
			updateCarrier(UNICOM, carrierInfo.getUnicom());
			updateCarrier(TELECOM, carrierInfo.getTelecom());
		}
	}

}
