/*
 * Finds and parses the APK Signing Block of a zip file read through a FileChannel.
 * findApkSigningBlock gets the central directory offset by scanning back from the end of the file
 * for the end-of-central-directory record. It then reads the 24-byte footer just before that
 * offset, checks the magic and both size fields, and returns the whole block with its file offset.
 * findIdValues then walks that block's ID-value pairs. Every read uses positional FileChannel
 * reads into little-endian buffers, so the channel's own position is left alone.
 */
package com.melrevo.utils.apkmessage;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.FileChannel;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 按 APK 文件格式读取签名块(APK Signing Block):
 * 中央目录之前的一段,以 8 字节长度开头,以 8 字节长度 + 16 字节魔数 "APK Sig Block 42" 结尾,
 * 中间为若干 (8 字节长度, 4 字节 ID, 值) 的 ID-值 对。所有整数为小端。
 */
final class ApkTools {

	/**
	 * The EOCD record is matched by this signature, and EOCD_MIN_SIZE is the record's length when
	 * its comment is empty.
	 */
	private static final int EOCD_SIG = 0x06054b50;
	private static final int EOCD_MIN_SIZE = 22;
	private static final long MAGIC_LO = 0x20676953204b5041L; // "APK Sig "
	private static final long MAGIC_HI = 0x3234206b636f6c42L; // "Block 42"

	private ApkTools() {
	}

	/**
	 * @return 签名块的全部内容(含首尾的长度与魔数)及其在文件中的偏移
	 */
	static Pair<ByteBuffer, Long> findApkSigningBlock(FileChannel channel) throws IOException,
			SignatureNotFoundException {
		long cdOffset = findCentralDirectoryOffset(channel);
		// The footer takes 24 bytes and the leading length 8 more, so a smaller offset cannot hold
		// a block.
		if (cdOffset < 32) {
			throw new SignatureNotFoundException("central directory too close to the start");
		}
		ByteBuffer footer = read(channel, cdOffset - 24, 24);
		long sizeInFooter = footer.getLong(0);
		if (footer.getLong(8) != MAGIC_LO || footer.getLong(16) != MAGIC_HI) {
			throw new SignatureNotFoundException("no APK Signing Block before the central directory");
		}
		// The size counts everything after the leading 8-byte length. For example, 4088 gives a
		// 4096-byte block starting at cdOffset - 4096.
		long totalSize = sizeInFooter + 8;
		// The size must at least cover the footer itself, fit an int buffer, and not reach back
		// past the file start.
		if (sizeInFooter < 24 || totalSize > Integer.MAX_VALUE || totalSize > cdOffset) {
			throw new SignatureNotFoundException("bad APK Signing Block size " + sizeInFooter);
		}
		long blockOffset = cdOffset - totalSize;
		ByteBuffer block = read(channel, blockOffset, (int) totalSize);
		if (block.getLong(0) != sizeInFooter) {
			throw new SignatureNotFoundException("APK Signing Block sizes differ");
		}
		return new Pair<ByteBuffer, Long>(block, blockOffset);
	}

	/**
	 * @param block findApkSigningBlock 返回的签名块
	 * @return ID 到值的映射(值共享 block 的数组)
	 */
	static Map<Integer, ByteBuffer> findIdValues(ByteBuffer block) throws SignatureNotFoundException {
		// Both duplicate and slice reset byte order to big-endian, so the order is set here. The
		// returned value slices stay big-endian.
		ByteBuffer buf = block.duplicate().order(ByteOrder.LITTLE_ENDIAN);
		// Parsing runs from after the leading length up to the footer, and capacity equals the
		// block size because read allocates exactly that.
		int end = buf.capacity() - 24;
		buf.position(8);
		Map<Integer, ByteBuffer> values = new LinkedHashMap<Integer, ByteBuffer>();
		while (buf.position() < end) {
			if (end - buf.position() < 8) {
				throw new SignatureNotFoundException("truncated ID-value pair");
			}
			long len = buf.getLong();
			// len covers the 4-byte ID plus the value, so it must be at least 4 and end before the
			// footer.
			if (len < 4 || len > end - buf.position()) {
				throw new SignatureNotFoundException("bad ID-value pair length " + len);
			}
			int id = buf.getInt();
			int valueLen = (int) (len - 4);
			ByteBuffer value = buf.slice();
			value.limit(valueLen);
			// With a duplicate ID, the later value replaces the earlier one but keeps the first
			// one's iteration position.
			values.put(id, value);
			buf.position(buf.position() + valueLen);
		}
		return values;
	}

	private static long findCentralDirectoryOffset(FileChannel channel) throws IOException,
			SignatureNotFoundException {
		long fileSize = channel.size();
		if (fileSize < EOCD_MIN_SIZE) {
			throw new SignatureNotFoundException("not a zip file");
		}
		// A zip comment is at most 0xffff bytes, so the record lies in the last 22 + 0xffff bytes,
		// or in the whole file if shorter.
		int maxComment = (int) Math.min(0xffff, fileSize - EOCD_MIN_SIZE);
		ByteBuffer tail = read(channel, fileSize - EOCD_MIN_SIZE - maxComment, EOCD_MIN_SIZE + maxComment);
		// The scan goes backward from the latest possible start. A match also needs the
		// comment-length field to equal the bytes after the record: with a 10-byte comment the
		// record sits at maxComment - 10 and the field reads 10.
		for (int comment = 0; comment <= maxComment; comment++) {
			int pos = maxComment - comment;
			if (tail.getInt(pos) == EOCD_SIG && (tail.getShort(pos + 20) & 0xffff) == comment) {
				return tail.getInt(pos + 16) & 0xffffffffL;
			}
		}
		throw new SignatureNotFoundException("no end of central directory");
	}

	private static ByteBuffer read(FileChannel channel, long offset, int size) throws IOException {
		ByteBuffer buf = ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN);
		// A read may fill only part of the buffer, so each read continues at offset plus bytes
		// read so far.
		while (buf.hasRemaining()) {
			if (channel.read(buf, offset + buf.position()) < 0) {
				throw new IOException("unexpected end of file");
			}
		}
		buf.flip();
		return buf;
	}
}
