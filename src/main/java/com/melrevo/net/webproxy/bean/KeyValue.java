package com.melrevo.net.webproxy.bean;

import com.melrevo.net.webproxy.buff.IoBuffer;

/**
 * 键值对:key、value 两个字符串
 */
public class KeyValue extends Bean {

	private String key;

	private String value;

	public KeyValue() {
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	@Override
	public boolean read(IoBuffer buff) {
		key = readString(buff);
		value = readString(buff);
		return true;
	}

	@Override
	public boolean write(IoBuffer buff) {
		writeString(buff, key);
		writeString(buff, value);
		return true;
	}
}
