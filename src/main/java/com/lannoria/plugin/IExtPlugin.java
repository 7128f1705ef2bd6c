package com.lannoria.plugin;

import com.lannoria.zgsdk.IActivity;
import com.lannoria.zgsdk.IApplication;

/**
 * 外部扩展插件：接收Application初始化和Activity生命周期
 */
public interface IExtPlugin extends IApplication, IActivity {
}
