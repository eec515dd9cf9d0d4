package org.norvotia.xiekexuetang.utils.jpush;

import cn.jpush.android.service.JCommonService;

/**
 * 用于接收极光发送过来的推送消息。
 */

public class JPushService extends JCommonService{

}
