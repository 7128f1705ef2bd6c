/*
 * Started service that turns intent extras into report requests through RequestApi; onBind returns
 * null. With no reportType, or with sdk_report, it sends commonReport with gameId and CoZgsdkVer
 * params, but only when eventId, subEventId and CoZgsdkVer are all non-zero. With game_report it
 * sends report with the data extra instead.
 */
package com.lannoria.zgsdk;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

import com.lannoria.service.RequestApi;
import com.melrevo.log.ZGLog;

import java.util.HashMap;
import java.util.Map;

public class ZGSDKService extends Service {
	private static final String TAG = "ZGSDKService";
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * onCreate开始调用相关的操作
	 */
	@Override
	public void onCreate() {
		ZGLog.e(TAG, "onCreate");
		super.onCreate();
	}

	/**
	 * onDestroy调用相关的操作
	 */
	@Override
	public void onDestroy() {
		ZGLog.e(TAG, "onDestroy");		
		super.onDestroy();
		
	}
	
	@Override
	public void onStart(Intent intent, int startId) {
		ZGLog.e(TAG, "onStart");		
		super.onStart(intent, startId);
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {	
		ZGLog.e(TAG, "onStartCommand");
		// A null intent is skipped; in every case the return value comes from the Service default.
		if(intent != null) {
			String reportType = intent.getStringExtra("reportType");
			//未指定reportType时按sdk上报处理
			if(TextUtils.isEmpty(reportType)){
				int eventId = intent.getIntExtra("eventId", 0);
				int subEventId = intent.getIntExtra("subEventId", 0);
				String bills = intent.getStringExtra("bills");
				// isReport defaults to true when the extra is missing.
				boolean isReport = intent.getBooleanExtra("isReport", true);
				String gameId = intent.getStringExtra("gameId");
				int CoZgsdkVer = intent.getIntExtra("CoZgsdkVer", 0);
				Map<String, Object> param = new HashMap<String, Object>();
				param.put("gameId", gameId);
				param.put("CoZgsdkVer", CoZgsdkVer);
				// Missing int extras default to 0, so leaving out eventId, subEventId or
				// CoZgsdkVer drops the report without any log.
				if(eventId != 0 && subEventId != 0 && CoZgsdkVer != 0)
				new RequestApi().commonReport(param,eventId, subEventId, bills,isReport);
			}else{
				//合作游戏的上报
				if(reportType.equals("game_report")){
					// isPlat defaults to true. Unlike the sdk branches, this report is sent
					// without any check on CoZgsdkVer or the ids.
					boolean isPlat = intent.getBooleanExtra("isPlat", true);
					String param = intent.getStringExtra("data");
					String gameId = intent.getStringExtra("gameId");
					int CoZgsdkVer = intent.getIntExtra("CoZgsdkVer", 0);
					Map<String, Object> gameParam = new HashMap<String, Object>();
					gameParam.put("gameId", gameId);
					gameParam.put("CoZgsdkVer", CoZgsdkVer);
					new RequestApi().report(gameParam, isPlat, param);
				}
				if(reportType.equals("sdk_report")){
					int eventId = intent.getIntExtra("eventId", 0);
					int subEventId = intent.getIntExtra("subEventId", 0);
					String bills = intent.getStringExtra("bills");
					boolean isReport = intent.getBooleanExtra("isReport", true);
					String gameId = intent.getStringExtra("gameId");
					int CoZgsdkVer = intent.getIntExtra("CoZgsdkVer", 0);
					Map<String, Object> param = new HashMap<String, Object>();
					param.put("gameId", gameId);
					param.put("CoZgsdkVer", CoZgsdkVer);
					// Same rule as the branch without a reportType: all three values must be
					// non-zero.
					if(eventId != 0 && subEventId != 0 && CoZgsdkVer != 0)
					new RequestApi().commonReport(param,eventId, subEventId, bills,isReport);
				}
				
			}
			
		}
		return super.onStartCommand(intent, flags, startId);	
	}
}
