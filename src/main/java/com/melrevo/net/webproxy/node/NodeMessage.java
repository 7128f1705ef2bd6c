/*
 * Represents one node message: a 16-byte header of four ints (length, sequence, option flags,
 * command id) followed by an optional payload. Bit 0x0001 of option marks the payload as
 * gzip-compressed. The sender sets the payload with setDataAndCompress or compressData and then
 * calls writeBuffer. The receiver must set option from the header before calling setDataOnDecoder,
 * because that call reads the bit to decide whether to inflate.
 */
package com.melrevo.net.webproxy.node;

import com.melrevo.net.webproxy.buff.IoBuffer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.concurrent.atomic.AtomicLong;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class NodeMessage implements Serializable{

	private static final long serialVersionUID = -7968764550870002183L;
	
	/**
	 * Header size in bytes, four 4-byte ints; writeBuffer adds this to the payload length.
	 */
	public static final int PACKAGE_HEAD_LEN = 16;
	
	private int len;
	
	private int seq;
	
	private int option;
	
	private int cmdId;
	
	private byte[] data;
	
	//请求序号
	private long svrReqID;
	/**
	 * Shared by all instances, so ids rise across the process: the first message gets 10000, the
	 * next 10001, and so on.
	 */
	private static AtomicLong svrAL = new AtomicLong(10000);
	
	public NodeMessage() {
		this.svrReqID = svrAL.getAndIncrement();
	}
	
	/**
	 * 压缩
	 * @param data
	 * @return
	 */
	public static byte[] cmpress(byte[] data) {  
		// Stays null if gzip writing throws, so callers can receive null instead of bytes.
		byte[] output = null;  
		GZIPOutputStream gzip;  
		ByteArrayOutputStream out = new ByteArrayOutputStream();  
		  
		try {  
			gzip = new GZIPOutputStream(out);  
			gzip.write(data);  
			// finish writes the gzip trailer; toByteArray must come after it or the output would
			// be incomplete.
			gzip.finish();  
			gzip.flush();  
			gzip.close();  
			output = out.toByteArray();  
		} catch (IOException e) {  
			e.printStackTrace();  
		}
		return output;  
	}  
	
	/**
	 * 解压缩
	 * @param data
	 * @return
	 */
	public static byte[] uncompress(byte[] data) {  
		// Null or empty input is returned as is rather than being run through the gzip reader.
		if( data==null || data.length==0 )
			return data;
		byte[] output = null;  
		GZIPInputStream newGzip = null;  
		ByteArrayOutputStream out = new ByteArrayOutputStream();  
		ByteArrayInputStream in = new ByteArrayInputStream(data);  
		  
		try {  
			newGzip = new GZIPInputStream(in);  
			byte[] buf = new byte[256]; 
			int num = 0;
			// Copies in 256-byte chunks until read returns -1; on non-gzip or truncated input the
			// IOException is printed and null is returned.
			while ((num = newGzip.read(buf)) >= 0) {
				out.write(buf, 0, num);
			}
			output = out.toByteArray();
		} catch (IOException e) {  
			e.printStackTrace();  
		} finally {
			if( newGzip!=null ) {
				try {
					newGzip.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return output;  
	}
	
	/**
	 * 此方法不会验证option，调用后总会设置压缩标示
	 */
	public void compressData() {
		this.data = cmpress(this.data);
		option = option|0x0001;
	}
	
	public int getCmdId() {
		return cmdId;
	}

	public byte[] getData() {
		return data;
	}

	public int getLen() {
		return len;
	}

	public int getOption() {
		return option;
	}

	public int getSeq() {
		return seq;
	}
	
	public long getSvrReqID() {
		return svrReqID;
	}

	public void setCmdId(int cmdId) {
		this.cmdId = cmdId;
	}

	public void setData(byte[] data) {
		this.data = data;
	}

	/**
	 * 此方法下，option的压缩标示自动维护，所以可以反复调用
	 * @param dataOri
	 */
	public void setDataAndCompress(byte[] dataOri) {
		this.data = cmpress(dataOri);
		option = option|0x0001;
	}

	/**
	 * 此方法不可重复调用
	 * @param data
	 */
	public void setDataOnDecoder(byte[] data) {
		// Raw payload when the bit is clear. Otherwise it is inflated and the bit is cleared, so
		// option then describes the stored data.
		if( (option&0x0001)==0 )
			this.data = data;
		else {
			this.data = uncompress(data);
			option = option&(~0x0001);
		}
	}
	
	public void setLen(int len) {
		this.len = len;
	}

	public void setOption(int option) {
		this.option = option;
	}

	public void setSeq(int seq) {
		this.seq = seq;
	}
	
	public IoBuffer writeBuffer( IoBuffer buffer ) {
		// Recomputed on every write: for example, a 100-byte payload gives 16 + 100 = 116, and a
		// null payload gives 16.
		len = PACKAGE_HEAD_LEN;
		if( data!=null )
			len += data.length;
		
		buffer.putInt(len);
		buffer.putInt(seq);
		buffer.putInt(option);
		buffer.putInt(cmdId);
		if( data!=null )
			buffer.put(data);
		return buffer;
	}

	
}
