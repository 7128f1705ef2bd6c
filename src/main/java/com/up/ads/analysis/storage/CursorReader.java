/*
 * Wraps an Android Cursor so that reads on a missing cursor, an unknown column name or an
 * out-of-range index return a default instead of failing.
 */
package com.up.ads.analysis.storage;

import android.database.Cursor;

public class CursorReader {
	private Cursor cursor;
	
	public int getIntAt(int index, int defaultValue) {
		if (cursor != null && index >= 0 && index < cursor.getColumnCount()) {
			return cursor.getInt(index);
		}
		
		return defaultValue;
	}
	public int getIntByName(String key, int defaultValue) {
		if (cursor != null && key != null) {
			int index = cursor.getColumnIndex(key);
			
			if (index >= 0) {
				return cursor.getInt(index);
			}
		}
		
		return defaultValue;
	}
	
	public String getStringByName(String key) {
		if (cursor != null && key != null) {
			int index = cursor.getColumnIndex(key);
			
			if (index >= 0) {
				return cursor.getString(index);
			}
		}
		
		return null;
	}

	
	public int getIntByNameOrDefault(String key) {
		return getIntByName(key, -1);
	}

	/**
	 * A null or closed cursor counts as not at the end. If the check throws, the cursor is closed
	 * and the error is rethrown unchecked.
	 */
	public boolean isNotAtEnd() {
		boolean rt = true;
		try {
			rt = cursor == null || cursor.isClosed() || !cursor.isAfterLast();
		}catch (Throwable e) {
			close();
			throw new RuntimeException(e);
		}
		return rt;
	}

	public void setCursor(Cursor cursor) {
		this.cursor = cursor;
	}
	
	public void moveToFirst() {
		if (cursor != null) {
			cursor.moveToFirst();
		}
	}
	public void moveToNext() {
		if (cursor != null) {
			cursor.moveToNext();
		}
	}
	/**
	 * Close errors are swallowed and the field is always cleared, so later reads return their
	 * defaults.
	 */
	public void close() {
		if (cursor != null) {
			try {
				if (!cursor.isClosed()) {
					cursor.close();
				}
			}catch (Exception e) {}
			finally {
				cursor = null;
			}
		}
	}
}
