package com.melrevo.net.webproxy.bean;

import com.melrevo.net.webproxy.buff.IoBuffer;

import java.io.UnsupportedEncodingException;

/**
 * 二进制协议对象的基类:字段按顺序读写。
 * 字符串为 short 长度 + UTF-8 字节,长度 -1 表示 null。
 */
public abstract class Bean {

	public abstract boolean read(IoBuffer buff);

	public abstract boolean write(IoBuffer buff);

	protected short readShort(IoBuffer buff) {
		return buff.getShort();
	}

	protected int readInt(IoBuffer buff) {
		return buff.getInt();
	}

	protected int readByte(IoBuffer buff) {
		return buff.get();
	}

	protected String readString(IoBuffer buff) {
		short len = buff.getShort();
		if (len < 0) {
			return null;
		}
		byte[] bytes = new byte[len];
		buff.get(bytes);
		try {
			return new String(bytes, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return new String(bytes);
		}
	}

	protected Bean readBean(IoBuffer buff, Class<? extends Bean> cls) {
		try {
			Bean bean = cls.newInstance();
			bean.read(buff);
			return bean;
		} catch (InstantiationException e) {
			throw new IllegalArgumentException(cls.getName(), e);
		} catch (IllegalAccessException e) {
			throw new IllegalArgumentException(cls.getName(), e);
		}
	}

	protected void writeShort(IoBuffer buff, int value) {
		buff.putShort((short) value);
	}

	protected void writeInt(IoBuffer buff, int value) {
		buff.putInt(value);
	}

	protected void writeByte(IoBuffer buff, byte value) {
		buff.put(value);
	}

	protected void writeString(IoBuffer buff, String value) {
		if (value == null) {
			buff.putShort((short) -1);
			return;
		}
		byte[] bytes;
		try {
			bytes = value.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			bytes = value.getBytes();
		}
		if (bytes.length > Short.MAX_VALUE) {
			throw new IllegalArgumentException("string too long: " + bytes.length);
		}
		buff.putShort((short) bytes.length);
		buff.put(bytes);
	}

	protected void writeBean(IoBuffer buff, Bean bean) {
		bean.write(buff);
	}
}
