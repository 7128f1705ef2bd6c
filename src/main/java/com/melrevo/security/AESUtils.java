/*
 * Wraps AES encryption of strings in two families that do not interoperate. encrypt and decrypt
 * derive a key from a password through deriveKeyInsecurely, use CBC with a block-size IV of zero
 * bytes and carry the ciphertext as uppercase hex. The encryptByKey and decryptByKey methods use
 * the key string's bytes directly with ECB and carry the result as Base64 through Base64Utils.
 * Each public method catches every exception and returns null, so a null result is the only
 * failure signal.
 */
package com.melrevo.security;

import android.text.TextUtils;

import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AESUtils {

	/**
	 * Each character's index equals the 4-bit value it encodes.
	 */
	private static final String HEX = "0123456789ABCDEF";


	/**
	 * Decrypts a hex string with a key derived from the given password.
	 * 
	 * @param hex
	 * @param strKey
	 * @return the plain text, or null on failure
	 */
	public static String decrypt(String hex, String strKey) {
		// Malformed hex, a wrong password or bad padding all end in the catch block and yield
		// null.
		try {
			byte[] cipherBytes = toByte(hex);
			byte[] clearBytes = decrypt(deriveKeyInsecurely(strKey, 128), cipherBytes);
			// The default charset decodes the bytes, matching the getBytes call in encrypt.
			String name = new String(clearBytes);

			return name;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public static String encrypt(String cleartext, String strKey) {
		try {
			/* Encrypt the message. */
			byte[] clearBytes = cleartext.getBytes();

			// The derivation matches decrypt's, so the same password decrypts this output.
			byte[] cipher = encrypt(deriveKeyInsecurely(strKey, 128), clearBytes);
			String hex = toHex(cipher);
			return hex;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	private static byte[] encrypt(byte[] raw, byte[] clear) throws Exception {
		SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		// The new array is all zeros, and decrypt builds the same one, so equal text and password
		// always give equal hex.
		AlgorithmParameterSpec paramSpec = new IvParameterSpec(new byte[cipher.getBlockSize()]);
		cipher.init(Cipher.ENCRYPT_MODE, skeySpec, paramSpec);
		byte[] encrypted = cipher.doFinal(clear);
		return encrypted;
	}

	private static byte[] decrypt(byte[] raw, byte[] encrypted) throws Exception {
		SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		AlgorithmParameterSpec paramSpec = new IvParameterSpec(new byte[cipher.getBlockSize()]);
		cipher.init(Cipher.DECRYPT_MODE, skeySpec, paramSpec);
		byte[] decrypted = cipher.doFinal(encrypted);
		return decrypted;
	}

	/**
	 * Null or empty data returns null without creating a cipher, and a key whose byte length AES
	 * rejects makes init throw, which also yields null.
	 */
	public static String encryptByKey(String data, String key) {
		if (!TextUtils.isEmpty(data)) {
			byte[] encrypted = null;
			try {
				SecretKeySpec skeySpec = new SecretKeySpec(key.getBytes(), "AES");
				Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
				cipher.init(Cipher.ENCRYPT_MODE, skeySpec);
				encrypted = cipher.doFinal(data.getBytes());
			} catch (Exception e) {
				e.printStackTrace();
			}

			if (encrypted == null) {
				return null;
			}
			String base64String = Base64Utils.encode(encrypted);
			return base64String;
		}
		return null;
	}

	/**
	 * Only null is rejected up front, and any failure while decoding or decrypting yields null.
	 */
	public static String decryptByKey(String data, String key) {
		if (data != null) {

			byte[] result = null;
			try {
				SecretKeySpec skeySpec = new SecretKeySpec(key.getBytes(), "AES");
				Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
				cipher.init(Cipher.DECRYPT_MODE, skeySpec);
				result = cipher.doFinal(Base64Utils.decode(data));
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (result == null) {
				return null;
			}
			return new String(result);
		}
		return null;

	}

	/**
	 * An empty array is still encrypted, giving a single padding block.
	 */
	public static String encryptByKey(byte[] data, String key) {
		if (data != null) {
			byte[] encrypted = null;
			try {
				SecretKeySpec skeySpec = new SecretKeySpec(key.getBytes(), "AES");
				Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
				cipher.init(Cipher.ENCRYPT_MODE, skeySpec);
				encrypted = cipher.doFinal(data);
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (encrypted == null) {
				return null;
			}
			String base64String = Base64Utils.encode(encrypted);
			return base64String;
		}
		return null;
	}

	private static void appendHex(StringBuffer sb, byte b) {
		// For example, byte -91 (0xA5) gives (b >> 4) & 0x0f = 10, 'A', and b & 0x0f = 5, '5', and
		// the mask removes sign extension.
		sb.append(HEX.charAt((b >> 4) & 0x0f)).append(HEX.charAt(b & 0x0f));
	}

	private static byte[] toByte(String hexString) {
		// An odd-length string loses its last character, so "A5F" gives one byte, Integer 165,
		// stored as -91.
		int len = hexString.length() / 2;
		byte[] result = new byte[len];
		for (int i = 0; i < len; i++)
			result[i] = Integer.valueOf(hexString.substring(2 * i, 2 * i + 2), 16).byteValue();
		return result;
	}

	private static String toHex(byte[] buf) {
		// A null buffer gives an empty string instead of throwing.
		if (buf == null)
			return "";
		StringBuffer result = new StringBuffer(2 * buf.length);
		for (int i = 0; i < buf.length; i++) {
			appendHex(result, buf[i]);
		}
		return result.toString();
	}

	public static byte[] deriveKeyInsecurely(String password, int key_length) {

		byte[] passwordBytes = password.getBytes();
		return InsecureSHA1PRNGKeyDerivator.deriveInsecureKey(passwordBytes, key_length);
	}
}
