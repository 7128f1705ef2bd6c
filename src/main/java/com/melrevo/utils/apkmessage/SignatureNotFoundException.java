/*
 * Checked exception that carries only a message describing why no block was found.
 */
package com.melrevo.utils.apkmessage;

/**
 * APK 中没有签名块(v2 签名块)
 */
class SignatureNotFoundException extends Exception {

	SignatureNotFoundException(String message) {
		super(message);
	}
}
