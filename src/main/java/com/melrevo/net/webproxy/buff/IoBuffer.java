package com.melrevo.net.webproxy.buff;

import java.nio.BufferUnderflowException;
import java.nio.BufferOverflowException;

/**
 * 字节缓冲(大端):写入端自动或按容量增长,读出端从头顺序读取。
 * {@link #array()} 返回已写入的字节。
 */
public class IoBuffer {

	private byte[] mData;
	private int mWritePos;
	private int mReadPos;
	private boolean mAutoExpand;

	private IoBuffer(byte[] data, int writePos) {
		mData = data;
		mWritePos = writePos;
	}

	public static IoBuffer allocate(int capacity) {
		return new IoBuffer(new byte[Math.max(capacity, 0)], 0);
	}

	/**
	 * 包装已有数据,用于读取
	 */
	public static IoBuffer wrap(byte[] data) {
		return new IoBuffer(data, data.length);
	}

	public IoBuffer setAutoExpand(boolean autoExpand) {
		mAutoExpand = autoExpand;
		return this;
	}

	public boolean isAutoExpand() {
		return mAutoExpand;
	}

	/**
	 * 已写入的字节
	 */
	public byte[] array() {
		byte[] out = new byte[mWritePos];
		System.arraycopy(mData, 0, out, 0, mWritePos);
		return out;
	}

	public int remaining() {
		return mWritePos - mReadPos;
	}

	public IoBuffer put(byte b) {
		ensure(1);
		mData[mWritePos++] = b;
		return this;
	}

	public IoBuffer put(byte[] src) {
		ensure(src.length);
		System.arraycopy(src, 0, mData, mWritePos, src.length);
		mWritePos += src.length;
		return this;
	}

	public IoBuffer putShort(short value) {
		ensure(2);
		mData[mWritePos++] = (byte) (value >> 8);
		mData[mWritePos++] = (byte) value;
		return this;
	}

	public IoBuffer putInt(int value) {
		ensure(4);
		mData[mWritePos++] = (byte) (value >> 24);
		mData[mWritePos++] = (byte) (value >> 16);
		mData[mWritePos++] = (byte) (value >> 8);
		mData[mWritePos++] = (byte) value;
		return this;
	}

	public byte get() {
		need(1);
		return mData[mReadPos++];
	}

	public IoBuffer get(byte[] dst) {
		need(dst.length);
		System.arraycopy(mData, mReadPos, dst, 0, dst.length);
		mReadPos += dst.length;
		return this;
	}

	public short getShort() {
		need(2);
		int v = ((mData[mReadPos] & 0xff) << 8) | (mData[mReadPos + 1] & 0xff);
		mReadPos += 2;
		return (short) v;
	}

	public int getInt() {
		need(4);
		int v = ((mData[mReadPos] & 0xff) << 24) | ((mData[mReadPos + 1] & 0xff) << 16)
				| ((mData[mReadPos + 2] & 0xff) << 8) | (mData[mReadPos + 3] & 0xff);
		mReadPos += 4;
		return v;
	}

	private void ensure(int more) {
		if (mWritePos + more <= mData.length) {
			return;
		}
		if (!mAutoExpand) {
			throw new BufferOverflowException();
		}
		int size = Math.max(mData.length * 2, mWritePos + more);
		byte[] bigger = new byte[Math.max(size, 8)];
		System.arraycopy(mData, 0, bigger, 0, mWritePos);
		mData = bigger;
	}

	private void need(int count) {
		if (mReadPos + count > mWritePos) {
			throw new BufferUnderflowException();
		}
	}
}
