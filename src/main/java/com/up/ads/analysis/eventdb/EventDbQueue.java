/*
 * Runs a polling loop that moves pending event rows from the SQLite table EventTable2 into an
 * HttpSession for upload, then deletes or re-marks those rows when the upload reports back.
 * scheduleQuery adds a QueueItem to the inherited requestList and, if no poll is running or
 * scheduled, posts pollTask on the handler. pollTask drains that list and has the DbSession run
 * queryEvents with a database. queryEvents prunes rows, marks up to 200 sendable rows with
 * sendState '2', submits them, and schedules itself again while more remain. onRequestComplete
 * deletes the batch's rows on success or makes them sendable again on failure, then may schedule
 * another poll. setSession must be called first; while the session is null, polls do no database
 * work.
 */
package com.up.ads.analysis.eventdb;

import android.database.sqlite.SQLiteDatabase;

import com.up.ads.analysis.core.DbSession;
import com.up.ads.analysis.core.QueueController;
import com.up.ads.analysis.core.queue.BaseQueue;
import com.up.ads.analysis.net.request.HttpSession;
import com.up.ads.analysis.net.request.RequestBatch;
import com.up.ads.analysis.net.request.RequestListener;
import com.up.ads.analysis.storage.CursorReader;
import com.up.ads.analysis.db.task.DbCallback;
import com.up.ads.analysis.db.task.DbOrder;
import com.up.ads.analysis.sdk.api.SdkConfig;
import com.up.ads.analysis.device.Logger;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 数据库事件请求队列.
 * Client数据访问对象
 */
public class EventDbQueue extends BaseQueue<QueueItem> implements RequestListener, QueueController {

	/**
	 * 上次执行轮询请求的时间
	 */
	private long lastRequestTime;

	/**
	 * 当前查询的次数
	 */
	private int queryCount;

	/**
	 * 是否已存在未完成的数据轮询.
	 * <li>
	 * 在完成一次请求并成功删除数据后, 如果发现当前状态, 说明还有未提交的数据轮询, 则继续进行数据轮询.
	 */
	private boolean hasPendingData;

	/**
	 * 是否已获取到USERID
	 */
	private boolean userIdFetched;

	/**
	 * 是否已发起USERID请求
	 */
	private boolean userIdRequested;
	/**
	 * 数据库工具类
	 */
	private DbSession session;

	/**
	 * 实现轮询请求任务
	 */
	private Runnable pollTask = new Runnable() {
		@Override
		public void run() {
			// The flags are changed under the lock so that scheduleQuery sees this pass as running
			// and does not post a second pollTask.
			lock();
			scheduled = false;
			running = true;
			unlock();
			boolean readyRequest = true;
			// User-id gate: hasUserId is checked only when no user-id request is outstanding. If
			// the id is still missing, userIdRequested is set and the drain loop is skipped;
			// resume clears the flag and schedules again.
			if ( null != session && !userIdFetched ) {
				/*
				 * 没有获取过userid，去获取
				 */
				if (!userIdRequested) {
					userIdFetched = session.hasUserId();
				}
				
				if (!userIdFetched) {
					userIdRequested = true;
					readyRequest = false;
					
					if( SdkConfig.debug ){
						Logger.log( "tryExeQueryRequest, userid，未获取" );
					}
				}
			}
			
			// Each pass takes one queued item. When the list is empty, running is cleared under
			// the same lock that guards the list.
			while (readyRequest) {
				lock();
				QueueItem request = null;
				
				/**
				 * 取出一个待执行的轮询请求
				 */
				if (requestList.size() > 0) {
					request = requestList.remove(0);
				} else {
					readyRequest = false;
					running = false;
				}
				unlock();

				if ( null != request) {
				
					// The first run, or an item with no time, always goes ahead. Otherwise, items
					// less than 20 apart from the last run are dropped. Example: lastRequestTime
					// 1000 and item time 1015 give dxtime 15, which is skipped; an item time of
					// 1025 proceeds.
					boolean firstRequest = lastRequestTime <= 0
							|| request.time <= 0;
					long dxtime = request.time - lastRequestTime;
					if ( ( !firstRequest ) && Math.abs(dxtime) < 20) {
						/*
						 * 两次执行时间较近, 调过此次轮获DB询轮询
						 */
						if( SdkConfig.verbose ){
							Logger.log("tryExeQueryRequest, 两次请求的间隔时间太短, dxtime: " + dxtime);
						}
						continue;
					}
					if (null != session) {
						lastRequestTime = System.currentTimeMillis();
						
						// Only onDatabaseReady does any work. Anything queryEvents throws is
						// caught and printed, so the failure does not propagate out of the
						// callback.
						DbCallback callback = new DbCallback() {
							@Override
							public void onDatabaseReady(DbOrder key, SQLiteDatabase database) {
								try {
									queryEvents(database);
								} catch (Throwable e) {
									e.printStackTrace();
								}
							}

							@Override
							public void onQueryResult(DbOrder key,
									CursorReader reader) {
								// do nothing
							}

							@Override
							public void onFinished(DbOrder key, boolean inserted) {
								// do nothing
							}
						};
						// The key value is null here; onRequestComplete uses the key to carry its
						// id string.
						session.execute(callback, null);
					}else{
						if( SdkConfig.debug ){
							Logger.log( "tryExeQueryRequest, 未设置_dbSessionCallback，无法查询发送数据" );
						}
					}
					
				}
			}
			// This also clears running on the path where the user-id gate left readyRequest false
			// before the loop started.
			lock();
			
			/*
			 * 轮询请求执行完成
			 */
			running = false;
			unlock();
		}
	};

	/**
	 * 事件请求队列对象
	 */
	private HttpSession requestQueue;

	/**
	 * Create the queue and register it as the request listener.
	 */
	public EventDbQueue() {
		// The queue registers itself, so every upload result comes back through onRequestComplete.
		requestQueue = new HttpSession();
		requestQueue.setListener(this);
	}

	private void resetEventsByCondition(SQLiteDatabase database, String condition){
		if( SdkConfig.verbose ){
			Logger.log("doResetEventInDBGcd， 更新条件: " + condition);
		}

		// Conditions shorter than 3 characters are ignored, so an empty condition can never reset
		// every row.
		if (condition == null || condition.length() < 3) {
			return;
		}
		// Failure path: extra_int counts failures, sendState '1' makes the row sendable again, and
		// the new failtime holds it back for 20 seconds under the condition used in queryEvents.
		database.execSQL("UPDATE  EventTable2 set extra_int = extra_int + 1, sendState='1',failtime= "
				+ System.currentTimeMillis() + condition);

		if( SdkConfig.verbose ){
			Logger.log("doResetEventInDBGcd, 更新 sendState = 1 完成" );
		}
		
	}
	private void deleteEventsByCondition( SQLiteDatabase database, String condition ) {
		if( SdkConfig.verbose ){
			Logger.log( "doDeleteEventInDBGcd， 删除条件：" + condition );
		}
		// The condition is appended as-is; callers pass " WHERE ID IN (...)".
		database.execSQL("DELETE FROM  EventTable2" + condition);
		
		if( SdkConfig.verbose ){
			Logger.log("doDeleteEventInDBGcd, 删除 完成" );
		}
	}
	
	/**
	 * 执行数据库查询, 提取待发送的日志数据
	 */
	void queryEvents(SQLiteDatabase database) {

		if (null == database) {
			return;
		}

		if( SdkConfig.verbose ){
			Logger.log("doQueryEventInDBThread callback");
		}
		
		/**
		 * 数据库维护<br/>
		 * 1. 每5次查询轮询执行一次失败次数过多的事件清理
		 * 2. 每10次查询轮询执行一次数据控制
		 */
		boolean updateDb = false;
		// queryCount is incremented only after the count query, so the first call (count 0) runs
		// both maintenance steps. Example: counts 0, 5 and 10 purge failed rows; counts 0, 10 and
		// 20 apply the 6000-row cap.
		if ((queryCount % 10) == 0) {
			updateDb = true;
		}
		
		if ((queryCount % 5) == 0) {
			/*
			 * 删除失败次数超过16的数据
			 */
			String deleteRelativeCondition = " WHERE extra_int > 16";
			String deleteEventsSql = "Delete from EventTable2" + deleteRelativeCondition;
			database.execSQL(deleteEventsSql);
			
			if( SdkConfig.verbose ){
				Logger.log("doQueryEventInDBGcd, 删除数据，delSql: " + deleteEventsSql );
			}
		}

		/**
		 * 更新条件
		 * 总条件(sendState='1' AND (failtime=0 OR CURRENTTIME-failtime> 20S ));
		 */
		String condition = " WHERE sendState='1' AND (failtime=0 OR "
				+ System.currentTimeMillis() + "-failtime>20*1000)";


		String countEventsSql = "SELECT count(*) FROM EventTable2" + condition;
		CursorReader reader = new CursorReader();
		int allCount = 0;
		reader.setCursor(database.rawQuery(countEventsSql, null));

		// An empty cursor is treated as zero sendable rows, so nothing is sent this round.
		if (!reader.isNotAtEnd()) {
			if( SdkConfig.verbose ){
				Logger.log("doQueryEventInDBGcd, 检查统计表当前可发送的数据总量失败: "
						+ countEventsSql );
			}
			allCount = 0;
		} else {
			reader.moveToFirst();
			allCount = reader.getIntAt(0, 0);

			if( SdkConfig.debug ){
				Logger.log("doQueryEventInDBGcd, 当前表中总可发送的数据: " + allCount);
			}
			
		}
			
		reader.close();
		/*
		 * 当前查询的次数
		 */
		queryCount += 1;
		
		// Sendable rows are capped at 6000. Example: allCount 6500 gives deleteLimit 500, and the
		// 500 rows with the lowest level and oldest date are removed through the id subquery.
		// allCount is then re-read over the whole table, without the sendable condition.
		if ( updateDb && allCount > 6 * 1000) { /* 最大值 */
			// 删除
			int deleteLimit = allCount - 6 * 1000;
			
			if( SdkConfig.verbose ){
				Logger.log("doQueryEventInDBGcd, 准备删除 " + deleteLimit + " 条数据");
			}
			
			String deleteCondition = condition
					+ " ORDER  BY level ASC, date ASC" + " LIMIT " + deleteLimit
					+ " OFFSET 0 ";

			String deleteSql = "SELECT id FROM EventTable2" + deleteCondition;
			String deleteEventsSql = "Delete from EventTable2 WHERE ID in ("
					+ deleteSql + ")";
			/*
			 * 删除旧数据, 将待删除的ID先提取出来
			 */
			database.execSQL(deleteEventsSql);
			if( SdkConfig.verbose ){
				Logger.log("doQueryEventInDBGcd, 删除数据，delSql: " + deleteEventsSql);
			}

			String checkEventsSql = "SELECT count(*) FROM EventTable2";
			reader = new CursorReader();
			reader.setCursor(database.rawQuery(checkEventsSql, null));
			if (!reader.isNotAtEnd()) {
				if( SdkConfig.verbose ){
					Logger.log("doQueryEventInDBGcd, 执行删除后查询语句失败: "+ checkEventsSql);
				}
			} else {
				reader.moveToFirst();
				allCount = reader.getIntAt(0, 0);
				reader.close();
				if( SdkConfig.verbose ){
					Logger.log("doQueryEventInDBGcd, 删除后，剩余数: " + allCount );
				}
			}
		}

		if (allCount > 0) {

			if ( updateDb && SdkConfig.verbose ) {
				Logger.log("doQueryEventInDBGcd, 当前表中有数据: " + allCount);
			}

			/* 查询条件 */
			String orderCondition = condition
					+ " ORDER  BY level DESC, date DESC, failtime ASC"
					+ " LIMIT 200  OFFSET 0 ";

			String eventsSql = "SELECT ID,key,value FROM EventTable2"
					+ orderCondition;
			reader = new CursorReader();
			reader.setCursor(database.rawQuery(eventsSql, null));

			if (reader.isNotAtEnd()) {
				reader.moveToFirst();
				
				ArrayList<HashMap<String, Object>> records = new ArrayList<HashMap<String, Object>>();
				StringBuilder builder = new StringBuilder();
				reader.moveToFirst();
				// The ids are collected as " ( 4,7,9," and the trailing comma is swapped for " )
				// ", giving " ( 4,7,9 ) ".
				builder.append(" ( ");
				while (reader.isNotAtEnd()) {
					HashMap<String, Object> record = new HashMap<String, Object>();
					record.put("ID", reader.getIntByNameOrDefault("ID"));
					record.put("key", reader.getStringByName("key"));
					record.put("value", reader.getStringByName("value"));
					records.add(record);
					builder.append(reader.getIntByNameOrDefault("ID")).append(",");
					reader.moveToNext();
				}

				reader.close();
				if( records.size() > 0 ){
					/*
					 * 更新sendState
					 */
					builder.deleteCharAt(builder.length() - 1);
					builder.append(" ) ");

					if( SdkConfig.verbose ){
						Logger.log("doQueryEventInDBGcd, 当前表中有数据: " + records.size());
						Logger.log("doQueryEventInDBGcd, 更新条件：" + builder);
					}
					// Marking rows '2' before submitting keeps later polls from selecting the same
					// rows while the upload is pending.
					database.execSQL("UPDATE EventTable2 set sendState='2' WHERE ID IN " + builder.toString());
					if( SdkConfig.verbose ){
						Logger.log("doQueryEventInDBGcd, 更新 sendState = 2 成功");
					}

					// This estimates what remains: 350 sendable rows minus a batch of 200 leaves
					// 150, so hasPendingData becomes true.
					allCount = ( allCount - records.size() );
					
					/*
					 * 将数据交给请求队列提交
					 */
					requestQueue.submitData(records);
				}else{
					if( SdkConfig.verbose ){
						Logger.log("doQueryEventInDBGcd, 当前表中没有符合条件的数据: ");
					}
				}
				
				if (SdkConfig.verbose) {
					Logger.log("doQueryEventInDBGcd, 第 " + queryCount + " 次执行查询完毕.");
				}
			} else {
				return;
			}

			// If rows remain and the HttpSession is idle with the network up, another poll is
			// queued after 10 ms. If the session is busy, hasPendingData lets onRequestComplete
			// reschedule instead.
			if(allCount > 0){
				// 仍有待发送的数据, 请求队列空闲时继续轮询
				hasPendingData = true;
				if (!requestQueue.isBusy()) {
					if (!session.isNetworkAvailable()) {
						if( SdkConfig.debug ){
							Logger.log("网络未连接，放弃本次数据库轮循");
						}
						return;
					}
					handler.postDelayed( new Runnable(){
						@Override
						public void run() {
							scheduleQuery();
						}
					}, 10);
				}
			}else{
				hasPendingData = false;
			}
		}
	}

	/**
	 * The database work runs through the session. The batch's id string travels as the key value,
	 * and a failed batch rebuilds its ids with buildIdString. A trailing comma is stripped, then
	 * rows are deleted on success or reset on failure. Afterwards a poll is scheduled if data is
	 * pending and the HttpSession is idle, or if its queue is empty.
	 */
	@Override
	public void onRequestComplete( RequestBatch batch, boolean succeed) {
		
		if( SdkConfig.verbose ){
			Logger.log("requestComplete, [Request-" + batch.requestId + "-P" + batch.getChunkCount() + "] 等待异步执行, success: " + succeed );
		}

		/*
		 * 数据库操作交由session执行
		 */
		if (null != session) {
			
			DbCallback callback = new DbCallback() {
				@Override
				public void onDatabaseReady(DbOrder key, SQLiteDatabase database) {
					RequestBatch completed = batch;
					// Cast back from the value passed to session.execute below.
					String idString = (String) key.value;
					boolean result = succeed;
					if (null != completed && null != idString) {
						if (!result) {
							idString = completed.buildIdString();
						}
						/* 删除或重置数据 */
						idString = idString.endsWith(",") ? idString.substring(
								0, idString.length() - 1) : idString;
						String condition = " WHERE ID IN (" + idString + ")";
						if (result) {
							deleteEventsByCondition(database, condition);
						} else {
							resetEventsByCondition(database, condition);
						}
					}
					if( SdkConfig.verbose ){
						Logger.log("requestComplete, 是否需要轮询数据："
								+ (!hasPendingData ? "NO" : "YES"));
					}
					/**
					 * 如有可以继续查询的数据, 且HttpSession不忙
					 * or HttpSession的队列为空
					 */
					if ((hasPendingData && !requestQueue.isBusy()) || requestQueue.getQueueSize() == 0) {
						if( SdkConfig.verbose ){
							Logger.log("requestComplete, httpSession不是很繁忙，仍然偿试轮询");
						}
						/*
						 * 定时执行轮循
						 */
						scheduleQuery();
					}
				}

				@Override
				public void onQueryResult(DbOrder key, CursorReader reader) {
				}

				@Override
				public void onFinished(DbOrder key, boolean inserted) {
				}
			};
			session.execute(callback, batch.getIdString());
		}
	}

	/**
	 * 设置数据库访问对象
	 * @param callback 数据库访问支持对象
	 */
	@Override
	public void setSession(DbSession callback) {
		// Required before polling can query the database or check the network.
		this.session = callback;
	}
	
	/**
	 * 获取当前网络状态
	 * @return 网络是否可用
	 */
	@Override
	public boolean isNetworkAvailable(){
		// Delegates to the session, so setSession must come first.
		return session.isNetworkAvailable();
	}

	@Override
	public boolean isNetworkConnected() {
		return isNetworkAvailable();
	}

	@Override
	public void scheduleQuery() {
		/**
		 * 请求队列积压不多时, 加入轮询请求
		 */
		if (null == requestQueue || requestQueue.getPendingCount() <= 16 ) {
			// A poll is queued only when the HttpSession has at most 16 pending items. Otherwise
			// the call is dropped, and later upload completions schedule polls again.
			lock();
			trimQueue();
			requestList.add(QueueItem.create());
			// The flags are read under the lock, so only the caller that sets scheduled posts
			// pollTask. notifyRunner is called either way.
			boolean running1 = running;
			boolean scheduled1 = scheduled;
			if (!running1 && !scheduled1) {
				scheduled = true;
			}
			unlock();
			notifyRunner();
			if (!running1 && !scheduled1) {
                // 异步回调 loop
				handler.postDelayed( pollTask, 10 );
			}
		}
	}
	
	@Override
	public void resume() {
		/**
		 * 如果UserId请求等待完成, 回执提交事件队列
		 */
		if( userIdRequested ){
			// Re-runs a poll the user-id gate held back, and clears the flag so pollTask checks
			// hasUserId again.
			userIdRequested = false;
			scheduleQuery();
		}
	}
	
}
