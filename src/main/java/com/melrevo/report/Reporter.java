/*
 * Reports billing strings for an event/sub-event pair through a lazily created single instance.
 * commonReportEvent merges the new bill with any stored for the pair, Base64-encodes a form-style
 * body into the caller's map under "zgBills" and posts it. When offline, when needEncrypt is false
 * or when the request fails, it saves the merged bills in DBManager instead. commonReportPackage
 * sends every stored row. On success it deletes the id range kept in the "report_msg" preferences,
 * then either resets the primary key or calls itself again for the next batch.
 */
package com.melrevo.report;

import android.content.Context;
import android.text.TextUtils;

import com.melrevo.database.DBManager;
import com.melrevo.log.ZGLog;
import com.melrevo.net.HttpParamBuilder;
import com.melrevo.net.HttpParamUtils;
import com.melrevo.net.INetworkListener;
import com.melrevo.net.MethodType;
import com.melrevo.net.NetHosts;
import com.melrevo.net.NetworkManager;
import com.melrevo.utils.AndroidUtils;
import com.melrevo.utils.CommonUtils;

import java.util.Map;

import org.json.JSONObject;

/**
 * <br>类描述:上报模块
 */
public class Reporter {

	/**
	 * Created on first use by getInstance and never replaced afterwards.
	 */
	private static Reporter sReporter;
	
	private Reporter(){}
	
	
	/**
	 * Synchronized so that two threads calling at once cannot each create their own instance.
	 */
	public synchronized static Reporter getInstance(){
		if (sReporter == null) {
			sReporter = new Reporter();
		}
		return sReporter;
	}
	
	
	
	/** 收集账单并借口上报数据
	 * @param context
	 * @param eventId
	 * @param subEventId
	 * @param billInfo
	 */
	public void commonReportEvent(final Context context,final int eventId,final int subEventId,String billInfo,Map<String,Object> publicMap) {
		// An empty moduleName makes the full overload leave the moduleName field out of the body.
		commonReportEvent(context, eventId, subEventId, billInfo,publicMap,"");
	}
	
	/** 收集账单并借口上报数据
	 * @param context
	 * @param eventId
	 * @param subEventId
	 * @param billInfo
	 */
	public void commonReportEvent(final Context context,final int eventId,final int subEventId,String billInfo,Map<String,Object> publicMap,String moduleName) {
		// needEncrypt defaults to true, so a connected device sends the request instead of storing
		// it.
		commonReportEvent(context, eventId, subEventId, billInfo, publicMap, moduleName, true);
	}

	/**
	 * Merges the bill with the stored ones and sends it; stores it in the database
	 * when offline, when needEncrypt is false or when the request fails.
	 */
	public void commonReportEvent(final Context context,final int eventId,final int subEventId,String billInfo,final Map<String,Object> publicMap,String moduleName,final boolean needEncrypt){
		final String bills;
		// The result is dereferenced at once, so queryData must return a non-null string, possibly
		// empty.
		String oldStr = DBManager.getInstance(context).queryData(eventId, subEventId);
		// strip the stored marker before merging
		if (oldStr.contains("hasrecord")) {
			oldStr = oldStr.replace("hasrecord", "");
		}
		if (!TextUtils.isEmpty(oldStr)) {
			// For example, stored "a|b" and billInfo "c" give bills "a|b|c".
			bills = oldStr + "|" + billInfo;
		}else {
			bills = billInfo;
		}
		String bodyParam = "";
		if (!TextUtils.isEmpty(moduleName)) {
			// For example, eventId 3, subEventId 1, bills "x" and moduleName "m" give
			// "eventId=3&subEventId=1&bills=x&moduleName=m".
			bodyParam = "eventId=" + eventId + "&subEventId="
					+ subEventId + "&bills=" + bills + "&moduleName="
					+ moduleName;
		}else {
			bodyParam = "eventId=" + eventId + "&subEventId="
					+ subEventId + "&bills=" + bills;
		}
		
		// Both conditions must hold to send; if either fails, control goes to the else branch,
		// which stores the bills locally.
		if (AndroidUtils.isConnected(context) && needEncrypt) {
			// NetworkManager is initialised lazily on the first send.
			if (!NetworkManager.getInstance().isHadInitNetwork()) {
				NetworkManager.getInstance().init(context);
			}
			ZGLog.e("zgBills", "commonReport:"+bodyParam);
			String keyString = CommonUtils.base64Encode(bodyParam);
			// The caller's map is modified, so a reused map carries this entry into later
			// requests.
			publicMap.put("zgBills", keyString);
			INetworkListener listener = new INetworkListener() {
				
				@Override
				public void onFinished(JSONObject obj) {
				}
				
				@Override
				public void onError(String error) {
					// The merged string is stored, not just billInfo, so the earlier stored bills
					// travel with the new one.
					DBManager.getInstance(context).addData(eventId, subEventId, bills);
				}
			};
			HttpParamBuilder builder = new HttpParamBuilder();
			builder.setUri(String.format("http://%s/%s", NetHosts.resolve("collector.example"), "v3/report/commonReport"))
			.setMethodType(MethodType.POST)
			.setHttpType(true)
			.setEncrypt(0)
			.setHeaders(HttpParamUtils.getHeadersParam())
			.setUrlParams(null)
			.setBodyParams(HttpParamUtils.appendAllSign(publicMap))
			.setListener(listener);
			// The request is queued and runs asynchronously, and its outcome reaches only the
			// listener above.
			NetworkManager.getInstance().addJsonReq(builder.getHttpParam());
		}
		else {
			DBManager.getInstance(context).addData(eventId, subEventId, bills);
		}
	}
	
	
	
	/**
	 * 从数据库中获取数据并上报
	 * @param publicParam
	 */
	public void commonReportPackage(final Map<String,Object> publicParam,final Context context){
		// All stored bills come back as one string, and an empty string means there is nothing to
		// send.
		String params = DBManager.getInstance(context).getAllData();
		if (AndroidUtils.isConnected(context) && !TextUtils.isEmpty(params)) {
			if (!NetworkManager.getInstance().isHadInitNetwork()) {
				NetworkManager.getInstance().init(context);
			}
			if (!TextUtils.isEmpty(params)) {
				
				ZGLog.e("zgBills", "commonReport:"+params);
				String keyString = CommonUtils.base64Encode(params);
				publicParam.put("zgBills", keyString);
			}
			INetworkListener listener = new INetworkListener() {
				
				@Override
				public void onFinished(JSONObject obj) {
					// This class reads report_first, report_end and report_mount but never writes
					// them.
					int start =context.getSharedPreferences("report_msg", Context.MODE_PRIVATE).getInt("report_first", 0);
					int end = context.getSharedPreferences("report_msg", Context.MODE_PRIVATE).getInt("report_end", 0);
					int mountId = context.getSharedPreferences("report_msg", Context.MODE_PRIVATE).getInt("report_mount", 0);
					// A missing key reads as 0, so without a recorded range nothing is deleted and
					// no further batch is sent.
					if (start==0||end==0) {
						return;
					}
					DBManager.getInstance(context).deleteDataById(start, end);
					// The range keys are removed so that a later success without a fresh range
					// deletes nothing, and commit writes them synchronously.
					context.getSharedPreferences("report_msg", Context.MODE_PRIVATE).edit().remove("report_first").remove("report_end").commit();
					// For example, end 50 with mountId 120 leaves rows, so another batch is sent,
					// while end 120 resets the primary key.
					if (end>=mountId) {
						DBManager.getInstance(context).PrimaryKeyTo0();
					}else {
						commonReportPackage(publicParam, context);
					}
				}
				
				// Failure keeps the rows in the database for a later call.
				@Override
				public void onError(String error) {
				}
			};
			HttpParamBuilder builder = new HttpParamBuilder();
			builder.setUri(String.format("http://%s/%s", NetHosts.resolve("collector.example"), "v3/report/commonReport"))
			.setMethodType(MethodType.POST)
			.setHttpType(true)
			.setEncrypt(0)
			.setHeaders(HttpParamUtils.getHeadersParam())
			.setUrlParams(null)
			.setBodyParams(HttpParamUtils.appendAllSign(publicParam))
			.setListener(listener);
			NetworkManager.getInstance().addJsonReq(builder.getHttpParam());
		}
	}
}
