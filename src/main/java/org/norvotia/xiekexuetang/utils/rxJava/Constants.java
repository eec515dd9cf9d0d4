/*
 * Static network settings: timeout in milliseconds, success code and base URLs.
 */
package org.norvotia.xiekexuetang.utils.rxJava;

public class Constants {

    /**
     * 超时时间
     */
    public static int DEFAULT_TIMEOUT = 20000;
    /**
     * 成功请求
     */
    public static int ResponseSuccess = 200;


    public static String IP = "api.example:8002";

    public static String SERVER_HOST = "80";
    /**
     * Built once at class load, so later changes to IP do not alter it.
     */
    public static String API_SERVER_URL = "https://" + IP + "/elearning2/";

    /**
     * 微信开放平台接口地址
     */
    public static String WX_API_URL = "https://api.weixin.qq.com/";
}
