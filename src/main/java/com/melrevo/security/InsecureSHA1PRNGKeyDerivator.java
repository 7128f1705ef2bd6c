package com.melrevo.security;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 由口令(种子)确定性地派生密钥:SHA-1(种子 || 计数器) 依次拼接,截取所需长度。
 * 同一种子总得到同一密钥;种子强度即密钥强度,故称 insecure,只用于本地数据的混淆保存。
 */
public class InsecureSHA1PRNGKeyDerivator {

	private InsecureSHA1PRNGKeyDerivator() {
	}

	/**
	 * @param seed       种子
	 * @param keySizeInBits 密钥长度(位),如 128
	 * @return keySizeInBits / 8 字节的密钥
	 */
	public static byte[] deriveInsecureKey(byte[] seed, int keySizeInBits) {
		int keyLen = keySizeInBits / 8;
		byte[] key = new byte[keyLen];
		try {
			MessageDigest sha1 = MessageDigest.getInstance("SHA-1");
			int filled = 0;
			for (int counter = 0; filled < keyLen; counter++) {
				sha1.reset();
				sha1.update(seed);
				sha1.update(new byte[]{(byte) (counter >> 24), (byte) (counter >> 16), (byte) (counter >> 8), (byte) counter});
				byte[] block = sha1.digest();
				int n = Math.min(block.length, keyLen - filled);
				System.arraycopy(block, 0, key, filled, n);
				filled += n;
			}
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException("SHA-1 not available", e);
		}
		return key;
	}
}
