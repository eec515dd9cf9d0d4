package org.norvotia.xiekexuetang.utils.jpush;

import cn.jpush.android.service.JPushMessageReceiver;

/**
 * 用于接收自定义消息、通知等数据，包括自定义透传消息、通知点击及删除、TAG、别名等相关操作回调
 */
public class JPushMyMessageReceiver extends JPushMessageReceiver {

}
