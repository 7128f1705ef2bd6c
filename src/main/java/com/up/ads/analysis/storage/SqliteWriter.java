/*
 * Runs database orders one after another on a dedicated HandlerThread, so callers only enqueue and
 * never touch SQLite themselves. open must run first, because it creates the helper, the locks,
 * the pending list and the handler. enqueue stores an order and posts flushTask if no flush is
 * running or scheduled. flushTask runs consecutive insert orders in one transaction and then
 * notifies key callbacks. Every other order runs on its own as a query, void call or plain SQL
 * statement, and its result goes to the order's own callback.
 */
package com.up.ads.analysis.storage;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;

import com.up.ads.analysis.db.core.DbCallback;
import com.up.ads.analysis.db.core.DbHelper;
import com.up.ads.analysis.db.order.DbOrder;
import com.up.ads.analysis.db.order.DbOrderType;
import com.up.ads.analysis.device.Logger;
import com.up.ads.analysis.sdk.api.SdkConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class SqliteWriter implements DbOperations {

	private boolean opened;
	private List<DbOrder> pending;
	/**
	 * Maps a key to a single listener. It is told after a committed insert batch that contained an
	 * order with that key.
	 */
	private Map<String, DbCallback> callbacks;
	private ReadWriteLock lock;
	private Lock readLock;
	private Lock writeLock;
	private boolean flushing;
	private boolean scheduled;
	private DbHelper dbHelper;
	private SQLiteDatabase database;
	private Handler handler;
	
	private Runnable flushTask = new Runnable() {
		@Override
		public void run() {
			// Cleared first so that orders enqueued while this flush runs are left to the running
			// loop, not to a second task.
			scheduled = false;
            if (!opened) {
    			try {
    				database = dbHelper.getWritableDatabase();
    				opened = database != null && database.isOpen();
                } catch (Exception e) {
                	e.printStackTrace();
                }
            }
            // If the database cannot be opened, pending orders stay queued until a later enqueue
            // posts another flush.
            if (!opened) return;

            ArrayList<DbOrder> array = new ArrayList<DbOrder>();
        	DbOrder notSample = null;
        	boolean more = true;
            flushing = true;
            
        	while (more) {
        		array.clear();
        		readLock.lock();
        		more = pending.size() > 0;
				if (pending.size() > 0) {
	        		DbOrder temp = pending.get(0);
					// Takes the leading run of insert orders. If the head is not an insert, that
					// single order is removed and handled alone on this pass.
					while (temp.type == DbOrderType.ALYDBOrderTypeInsertData) {
	        			array.add(temp);
	        			pending.remove(temp);
	        			if (pending.size() <= 0) {  	
	        				temp = null;
	        				break;
	        			}
	        			temp = pending.get(0);
					}
					if (array.size() == 0) {
						pending.remove(temp);
					}
					notSample = temp;
				}else{
					more = false;
					flushing = false;
				}
				readLock.unlock();
				if (!more) break;
				try {
					if (array.size() > 0) {
						ArrayList<String> changed = new ArrayList<String>();
		    			
		    			database.beginTransaction();
						boolean success = false;
						try {
							if (SdkConfig.verbose)
								Logger.log("开始插入数据："+array.size());
					    	for (DbOrder order : array) {
					    		if (!TextUtils.isEmpty(order.sql)) {
						    		database.execSQL(order.sql, order.args);
					    		}
		    					if (callbacks != null) {
		    						if (!TextUtils.isEmpty(order.key)) {
	    								if (changed != null) {
	    									if (!changed.contains(order.key)) {
	    										changed.add(order.key);
	    									}
	    								}
		    						}
		    					}
					    	}
					    	// The batch is marked successful only after every insert has executed.
					    	// If an insert throws, the catch ends the transaction without that
					    	// mark, which rolls the batch back, and no key callbacks fire.
					    	database.setTransactionSuccessful();
					    	database.endTransaction();
					    	success = true;

							if (SdkConfig.verbose)
								Logger.log("完成插入数据："+array.size());
					    	// Each changed key is notified once per batch, however many of its
					    	// orders the batch held.
					    	if (callbacks != null && changed.size() > 0) {
				    			DbCallback callback;
				    			for (String key : changed) {
			            			callback = callbacks.get(key);
			            			if (callback != null) {
			            				callback.onKeyChanged(key);
			            			}
				    			}
		    				}
							if (SdkConfig.verbose)
								Logger.log("====数据插入运行完成===");
					    	
				    	} catch (Throwable e) {
				    		if (!success)
							try {
								database.endTransaction();
							} catch (Throwable ee) {}
							e.printStackTrace();
				    	} finally {
				    		array.clear();
				    	}
					}else if (notSample != null) {
						if (!TextUtils.isEmpty(notSample.sql) && notSample.type == DbOrderType.ALYDBOrderTypeQueryData) {
							Cursor cursor = null;
							try {
								cursor = database.rawQuery(notSample.sql, null);
								CursorReader readerHelper = new CursorReader();
								readerHelper.setCursor(cursor);
								// A callback that receives the reader owns the cursor and must
								// close it. Without a callback, the cursor is closed here.
								if (notSample.callback != null) {
									notSample.callback.onQueryResult(notSample, readerHelper);
								}else{
									if (cursor != null) {
										cursor.close();
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
								if (cursor != null) {
									cursor.close();
								}
							}
						}else if (notSample.type == DbOrderType.ALYDBOrderTypeExeVoidCall) {
							if (notSample.callback != null) {
								notSample.callback.onVoidResult(notSample, database);
							}
						}else if (!TextUtils.isEmpty(notSample.sql)) {
							// These statements run without bind arguments, and their callback
							// reports whether execSQL threw. Other order types with SQL are
							// dropped without running.
							if (notSample.type == DbOrderType.ALYDBOrderTypeUpdateData ||
									notSample.type == DbOrderType.ALYDBOrderTypeResetSendState ||
									notSample.type == DbOrderType.ALYDBOrderTypeDeleteData) {
								boolean success = false;
								try {
						    		database.execSQL(notSample.sql);
						    		success = true;
						    	} catch (Exception e) {}
								if (notSample.callback != null) {
									notSample.callback.onSqlResult(notSample, success);
								}
							}
						}
					}
				} catch (Throwable e) {
					e.printStackTrace();
				}
			}
        	flushing = false;
        }
	};
	
	@Override
	public void open(Context context, String name, int version) {
		dbHelper = new DbHelper(context, name, null, version);
		lock = new ReentrantReadWriteLock(true);
		readLock = lock.readLock();
		writeLock = lock.writeLock();
		pending = new ArrayList<DbOrder>();
		HandlerThread thread = new HandlerThread("channelSDK");
		thread.start();
		handler = new Handler(thread.getLooper());
	}

	@Override
	public void enqueue(DbOrder order) {
		writeLock.lock();
		// An order that is already pending, compared with equals, is not added a second time.
		if (!pending.contains(order)) {
			pending.add(order);
		}
		boolean localBusy = flushing;
		boolean localDelay = scheduled;
		writeLock.unlock();
		if (!localBusy && !localDelay) {
			scheduled = true;
			handler.postDelayed(flushTask, 50);
		}
	}
	
	@Override
	public void registerCallback(String key, DbCallback callback) {
		// A later registration for the same key replaces the earlier callback.
		if (key != null && callback != null) {
			if (callbacks == null) {
				callbacks = new ConcurrentHashMap<String, DbCallback>();
			}
			callbacks.put(key, callback);
		}
	}
}
