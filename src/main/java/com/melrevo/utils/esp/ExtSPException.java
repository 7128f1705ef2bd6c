/*
 * Checked exception that carries only a message string.
 */
package com.melrevo.utils.esp;

/**
 * ExtSP 使用错误(如未初始化)
 */
public class ExtSPException extends Exception {

	public ExtSPException(String message) {
		super(message);
	}
}
