/*
 * Logging backend contract: six level methods, one named z, each take a tag and message with an
 * optional Throwable, plus openDebug, which takes nothing.
 */
package com.melrevo.log;

/**
 * 日志实现接口
 */
public interface ILog {

	void d(String tag, String msg);

	void d(String tag, String msg, Throwable thr);

	void e(String tag, String msg);

	void e(String tag, String msg, Throwable thr);

	void i(String tag, String msg);

	void i(String tag, String msg, Throwable thr);

	void v(String tag, String msg);

	void v(String tag, String msg, Throwable thr);

	void w(String tag, String msg);

	void w(String tag, String msg, Throwable thr);

	void z(String tag, String msg);

	void z(String tag, String msg, Throwable thr);

	void openDebug();
}
