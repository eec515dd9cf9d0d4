/*
 * App-wide constants; the two path fields call App.getRootDir() when the class initializes, so
 * App.instance must already be set.
 */
package org.norvotia.xiekexuetang.base;

public class Constants {

    /**
     * 调试模式
     */
    public static final boolean DEBUG = false;
    /**
     * 日志tag
     */
    public static final String AppTag = "xiekexuetang";

    public static final String WX_APPID = "WX_APP_ID_PLACEHOLDER";

    public static final String WX_APPSecret = "WX_APP_SECRET_PLACEHOLDER";

    public static final String filePath = App.getRootDir() + "/xiekexuetang/Resource/";

    public static final String BasePath = App.getRootDir()+"/xiekexuetang/";
}
