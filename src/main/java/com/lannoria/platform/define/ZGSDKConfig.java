/*
 * Builds lookup tables of plugins from a ZGSDKBaseInfo when the object is constructed. The
 * constructor merges the default and supported SDK and payment lists into one ordered set of
 * unique names. It filters each name by Android API level and by carrier through
 * ThirdSdkDispatcher, then records the remaining plugins in the init, offline, pay-type and tips
 * tables and in a dot-joined pay-type string. It then fills the share list and the ads tables,
 * whose name/ID maps and supported ad-type arrays come from AdsDispatcher. The getters return the
 * internal collections themselves, so a change made by one caller is seen by every other reader.
 */
package com.lannoria.platform.define;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.SparseArray;

import com.lannoria.platform.model.ZGSDKBaseInfo;
import com.lannoria.plugin.sdk.ThirdSdkDispatcher;
import com.lannoria.plugin.zgads.AdsDispatcher;
import com.melrevo.annotation.Keep;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Set;

@Keep
public class ZGSDKConfig {
	
	/**
	 * key = AdsPluginName, value = ZEN-type
	 */
	private HashMap<String, Integer> mAdsIdMap;
	/**
	 * key = ZEN-type(ADS), value = AdsPluginName;
	 */
	private SparseArray<String> mAdsIdAlias;
	
	private HashMap<Integer, int[]> mSupportAdTypeMap;
	
	private ArrayList<String> mInitSdkList;
	private ArrayList<String> mOfflineSdkList;
	private SparseArray<String> mPayTypeAlias;
	private SparseArray<String> mTipsTypeCustom;
	private String mPayTypeSupport;
	private String mAdsIdSupport;
	private ArrayList<String> mShareList;
	private boolean mSupportVerify;

	/**
	 * 根据配置信息构建相关参考信息
	 * 
	 * @param baseInfo SDK基础配置
	 */
	public ZGSDKConfig(Context context, ZGSDKBaseInfo baseInfo) {
		mAdsIdMap = new HashMap<String, Integer>();
		mSupportAdTypeMap = new HashMap<Integer, int[]>();
		
		
		Set<String> pluginNames = buildSDKNames(baseInfo);
		mInitSdkList = new ArrayList<String>(pluginNames.size());
		mOfflineSdkList = new ArrayList<String>(pluginNames.size());
		mPayTypeAlias = new SparseArray<String>(pluginNames.size());
		mTipsTypeCustom = new SparseArray<String>();
		// 根据条件初始化插件名,支付类型支持,sdk类型支持
		StringBuilder paytype = new StringBuilder();
		StringBuilder sdktype = new StringBuilder();
		StringBuilder sdkName = new StringBuilder();
		for (String pluginName : pluginNames) {
			ThirdSdkDispatcher dispatcher = new ThirdSdkDispatcher(pluginName);
			// 判断是否在最高版本之内
			int maxSdkVer = dispatcher.getMaxSDKVersion();
			// A plugin whose maximum SDK version is below the running API level is skipped before
			// any table or builder is touched.
			if (Build.VERSION.SDK_INT > maxSdkVer)
				continue;
			// 判断是否为相应运营商提供
			CarrierType carrierType = dispatcher.getCarrier();
			// A plugin tied to a different carrier is still appended to sdktype and sdkName, but
			// it is left out of the init, offline, pay-type and tips tables.
			if (carrierType != null && carrierType != CarrierType.getType(context)) {
				sdktype.append(dispatcher.getType()).append(".");
				sdkName.append(pluginName).append(".");
				continue;
			}

			int type = dispatcher.getType();
			// 自定义提示类型
			String tipsType = dispatcher.getTipsType();
			if (!TextUtils.isEmpty(tipsType)) {
				mTipsTypeCustom.append(type, tipsType);
			}
			mInitSdkList.add(pluginName);
			if (!dispatcher.isPayOnline()) {
				mOfflineSdkList.add(pluginName);
			}
			mPayTypeAlias.put(type, pluginName);
			sdktype.append(type).append(".");
			// 包含在支持与默认列表内
			boolean isInPaySupport = !TextUtils.isEmpty(baseInfo.getPaySupport()) && Arrays.asList(baseInfo.getPaySupport().split(",")).contains(pluginName);
			boolean isInPayDefault = !TextUtils.isEmpty(baseInfo.getPayDefault()) && Arrays.asList(baseInfo.getPayDefault().split(",")).contains(pluginName);
			if (isInPaySupport || isInPayDefault) {
				if (paytype.toString().length() > 0) {
					paytype.append('.');
				}
				paytype.append(type);
			}
			sdkName.append(pluginName).append(".");
		}
		mPayTypeSupport = paytype.toString();
		// The whole sdkDefault string goes to one dispatcher, even if it holds several
		// comma-separated names or is null. Only a return value of exactly 1 enables verification.
		mSupportVerify = new ThirdSdkDispatcher(baseInfo.getSdkDefault()).isSupportVerify() == 1;
		buildShare(baseInfo);
		buildAds(baseInfo);
	}
	
	/**
	 * 返回所有支持的SDK的插件名称
	 * 
	 * @param baseInfo SDK基础配置
	 * @return 去重后的插件名称集合
	 */
	private Set<String> buildSDKNames(ZGSDKBaseInfo baseInfo) {
		// The four lists are joined in this order, so the LinkedHashSet keeps first-seen order. A
		// null getter appends the text "null", which is why that token is filtered below. For
		// example, "a", "a,b", null and "b" become "a,a,b,null,b" and then the set [a, b].
		StringBuilder init = new StringBuilder();
		init.append(baseInfo.getSdkDefault()).append(",");
		init.append(baseInfo.getSdkSupport()).append(",");
		init.append(baseInfo.getPayDefault()).append(",");
		init.append(baseInfo.getPaySupport());
		String[] stringInits = init.toString().split(",");
		Set<String> initNames = new LinkedHashSet<String>();
		for (int i = 0; i < stringInits.length; i++) {
			if (!TextUtils.isEmpty(stringInits[i]) && !stringInits[i].equals("null")) {
				initNames.add(stringInits[i]);
			}
		}
		return initNames;
	}
	
	
	/**
	 * When adsPlugin is empty, mAdsIdAlias and mAdsIdSupport stay null. getAdsName guards against
	 * this, but getAdsIdAlias and getAdsIdSupport return null as is. Calling this again replaces
	 * mAdsIdAlias but adds to mAdsIdMap and mSupportAdTypeMap without clearing them.
	 */
	public void buildAds(ZGSDKBaseInfo adsInfo) {
		String adsPlugin = adsInfo.getAdsPlugin();
		if (!TextUtils.isEmpty(adsPlugin)) {
			StringBuilder adsSupport = new StringBuilder();
			String[] strSupport = adsPlugin.split(",");
			mAdsIdAlias = new SparseArray<String>();
			for (int i = 0; i < strSupport.length; i++) {
				if (!TextUtils.isEmpty(strSupport[i]) && !strSupport[i].equals("null")) {
					AdsDispatcher dispatcher = new AdsDispatcher(strSupport[i]);
					int adsType = dispatcher.getAdsId();
					// If two plugins report the same ads ID, the later plugin replaces the earlier
					// one in the alias and support maps, while both names stay in mAdsIdMap.
					mAdsIdAlias.append(adsType, strSupport[i]);
					mAdsIdMap.put(strSupport[i], adsType);
					if (adsSupport.toString().length() > 0) 
						adsSupport.append('.');
					adsSupport.append(adsType);
					//广告类型支持列表
					int[] supportAdType = dispatcher.getSupportAdType();
					mSupportAdTypeMap.put(adsType, supportAdType);
				}
			}
			mAdsIdSupport = adsSupport.toString();
		}
	}

	/**
	 * 处理分享平台
	 * 
	 * @param shareInfo SDK基础配置
	 */
	public void buildShare(ZGSDKBaseInfo shareInfo) {
		// The list is recreated on each call, so after construction mShareList is never null, only
		// possibly empty.
		mShareList = new ArrayList<String>();
		String share = shareInfo.getShare();
		if (!TextUtils.isEmpty(share)) {
			String[] strShares = share.split(",");
			for (int i = 0; i < strShares.length; i++) {
				if (!TextUtils.isEmpty(strShares[i]) && !strShares[i].equals("null")) {
					mShareList.add(strShares[i]);
				}
			}
		}
	}
	
	
	/**
	 * A plugin name that was never registered by buildAds gives 0.
	 */
	public int getAdsId(String pluginName) {
		if (!mAdsIdMap.containsKey(pluginName)) {
			return 0;
		} else {
			return mAdsIdMap.get(pluginName);
		}
	}
	
	/**
	 * 获取广告类型对应的插件名称
	 */
	public SparseArray<String> getAdsIdAlias() {
		return mAdsIdAlias;
	}

	public String getAdsIdSupport() {
		return mAdsIdSupport;
	}

	/**
	 * 获取对应广告平台类型的名称
	 * @param type 广告平台ID
	 */
	public String getAdsName(int type) {
		if (mAdsIdAlias != null) {
			return mAdsIdAlias.get(type);
		}
		return null;
	}

	public ArrayList<String> getInitSdkList() {
		return mInitSdkList;
	}
	
	public ArrayList<String> getOfflineSdkList() {
		return mOfflineSdkList;
	}
	
	public SparseArray<String> getPayTypeAlias() {
		return mPayTypeAlias;
	}

	public String getPayTypeSupport() {
		return mPayTypeSupport;
	}

	public ArrayList<String> getShareList() {
		return mShareList;
	}

	/**
	 * 返回广告类型支持
	 * @param adsId 广告平台ID
	 */
	public int[] getSupportAdType(int adsId) {
		// An unknown ID gives a new empty array. A known ID gives the stored array as returned by
		// AdsDispatcher.
		if (!mSupportAdTypeMap.containsKey(adsId)) {
			return new int[0];
		} else {
			return mSupportAdTypeMap.get(adsId);
		}
	}
	/**
	 * 广告类型对应支持列表
	 */
	public HashMap<Integer, int[]> getSupportAdTypeMap() {
		return mSupportAdTypeMap;
	}
	
	public boolean getSupportVerify() {
		return mSupportVerify;
	}

	public String getTipsTypeCustom(int payType) {
		// Returns null when the pay type has no custom tips type.
		return mTipsTypeCustom != null ? mTipsTypeCustom.get(payType) : null;
	}

}
