/*
 * Holds one list of map items and cuts it into size-limited string chunks, moving a position
 * cursor forward after each chunk. Alongside the chunk it keeps the ids it contains and counters
 * for retries and send attempts, which the sender consults. Each item map supplies a string under
 * "value" and a numeric "ID".
 */
package com.up.ads.analysis.net.request;

import java.util.List;
import java.util.Map;

/**
 * 上报请求打包
 */
public class RequestBatch {
	/**
	 * 上报数据个数
	 */
	private int batchSize;
	/**
	 * 由于失败会尝试重发
	 */
	private int tryTimes;
	/**
	 * 上报请求ID
	 */
	public int requestId;
	/**
	 * Items after position have not been put into a chunk yet. The sender may append other
	 * batches' items here while position is still 0.
	 */
	public List dataList;

	private int position;

	private String idString;
	private String dataString;
	private int chunkCount;
	private int totalLength;
	private int itemCount;
	private boolean truncated; //是否因为一次上报超过字节数限制而被截断
	private int sendAttempts;

	public RequestBatch(List dataList){
		this.dataList = dataList;
	}

	public int getTryTimes() {
    	return this.tryTimes;
    }
	
	public void resetTryTimes() {
		this.tryTimes = 0;
	}
	
	/**
	 * Allows retries while the count is 0, 1 or 2.
	 */
	public boolean canRetry() {
		return this.tryTimes < 3;
	}
	
	public void incrementTryTimes() {
		this.tryTimes += 1;
	}

	public void incrementSendAttempts() {
		this.sendAttempts += 1;
	}

	public boolean hasExceededAttempts() {
		return this.sendAttempts > 128;
	}

	public String getDataString() {
		return dataString;
	}

	public String getIdString(){return idString;}

	public int getPosition() {return position;}

	public boolean hasMoreData() {
		if (dataList == null) return false;

		return position < dataList.size();
	}

	public int getChunkCount() {
		return chunkCount;
	}

	public int getBatchSize() {
		return batchSize;
	}
	/**
	 * Clears the previous chunk's text, ids and counters, so buildChunk starts a new chunk at the
	 * current position instead of appending to the old one.
	 */
	public String rebuildChunk() {
		itemCount = 0;
		totalLength = 0;
		batchSize = 0;
		idString = null;
		dataString = null;
		return this.buildChunk();
	}

	public String buildChunk() {
		if (this.hasMoreData() == false) return dataString;

		int i;
		int end = position;
		int lengthShadow = totalLength;
		truncated = false;

		StringBuilder ob = new StringBuilder();
		StringBuilder idb = new StringBuilder();
		if (idString != null) {
			idb.append(idString);
			idString = null;
		}
		if (dataString != null) {
			ob.append(dataString);
			dataString = null;
		}
		String item;
		// Items that are not maps or have no string value are skipped, but they still count toward
		// the chunk size and advance position.
		for (i=end; i< dataList.size(); i++) {
			final Object o = dataList.get(i);
			if (o instanceof Map) {
				Map map = ((Map) o);
				item = parseValue(map);
				if (item == null) continue;
				// The first 100 items are accepted while the total stays under 49152 characters,
				// and the first item is always accepted. After that, an item is accepted only
				// while the total stays under 16384. Example: items of 20000 characters give a
				// chunk of 2, because the third would reach 60000.
				if (itemCount++ >= 100) { //已经拼接了100个值
					if ((item.length() + lengthShadow) < 16384) { //长度很短，可以拼上
						lengthShadow = lengthShadow + item.length();
						ob.append(item);
						idb.append(parseId(map)).append(",");
						continue;
					}
				}else{
					if (((item.length() + lengthShadow) < 49152)
							|| (itemCount < 2)) { //长度很短，可以拼上
						lengthShadow = lengthShadow + item.length();
						ob.append(item);
						idb.append(parseId(map)).append(",");
						continue;
					}
				}
				truncated = true; //触发拼接长度限制
				break;
			}
		}
		chunkCount++;
		// Counts from the start position up to the first rejected item, so the rejected item
		// begins the next chunk.
		int currentChunkSize = (i - end);
		position = position + currentChunkSize;
		totalLength = lengthShadow;
		batchSize = currentChunkSize;
		// Each id is followed by a comma, including the last one.
		idString = idb.toString();
		dataString = ob.toString();
		return dataString;
	}

	/**
	 * Lists the ids of every item not yet chunked, placed after any stored id string, and clears
	 * the stored string.
	 */
	public String buildIdString() {
		StringBuilder idb = new StringBuilder();
		if (idString != null) {
			idb.append(idString);
			if (!idString.endsWith(",")) {
				idb.append(",");
			}
			idString = null;
		}
		for (int i=position; i< dataList.size(); i++) {
			final Object o = dataList.get(i);
			if (o instanceof Map) {
				Map map = ((Map) o);

				idb.append(parseId(map));
				if (i < dataList.size()-1) {
					idb.append(",");
				}
			}
		}
		return idb.toString();
	}

	private String parseValue(Map<String, Object> wrappedData) {
		if (wrappedData == null) return null;
		final String key= "value";
		if (wrappedData.containsKey(key)) {
			Object value = wrappedData.get(key);
			if (value instanceof String) return (String)value;
		}

		return null;
	}

	/**
	 * A missing or non-numeric id gives -1, and Long ids are narrowed to int.
	 */
	private int parseId(Map<String, Object> wrappedData) {
		if (wrappedData == null) return -1;
		final String key= "ID";
		if (wrappedData.containsKey(key)) {
			Object value = wrappedData.get(key);
			if (value instanceof Integer) return (Integer)value;
			if (value instanceof Long) return (int)((Long)value).longValue();
		}

		return -1;
	}
}
