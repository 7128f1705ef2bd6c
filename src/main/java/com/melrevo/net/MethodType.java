/*
 * Only two request methods exist, and no other verb can be chosen.
 */
package com.melrevo.net;

import com.melrevo.annotation.Keep;

/**
 * http请求方式
 */
@Keep
public enum MethodType {
	GET, POST
}
