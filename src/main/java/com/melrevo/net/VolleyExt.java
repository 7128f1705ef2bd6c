package com.melrevo.net;

import com.melrevo.annotation.Keep;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 请求失败时换域名重发的配置:
 * mRetryList 中任一项出现在请求地址里时才换域名;mDomainList 为可替换的备用域名(按顺序尝试)。
 * 两个列表由域名更新接口填充,默认为空。
 */
@Keep
public class VolleyExt {

	public static List<String> mRetryList = new CopyOnWriteArrayList<String>();

	public static List<String> mDomainList = new CopyOnWriteArrayList<String>();
}
