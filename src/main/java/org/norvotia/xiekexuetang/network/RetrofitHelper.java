/*
 * Holds IdeaApiService instances built once when the class loads, each bound to its own base URL.
 * Callers choose between the app server and the WeChat auth host.
 */
package org.norvotia.xiekexuetang.network;

import org.norvotia.xiekexuetang.utils.rxJava.Constants;
import org.norvotia.xiekexuetang.utils.rxJava.IdeaApi;

public class RetrofitHelper {

    private static IdeaApiService mIdeaApiService = IdeaApi.getApiService(IdeaApiService.class, Constants.API_SERVER_URL);
    /**
     * Same interface as mIdeaApiService, aimed at the WeChat host for the OAuth calls.
     */
    private static IdeaApiService mAuthApiService = IdeaApi.getApiService(IdeaApiService.class, Constants.WX_API_URL);
    private static IdeaApiService mTestApiService = IdeaApi.getApiService(IdeaApiService.class, "http://192.168.124.7:9999/modules/authFile/");

    public static IdeaApiService authApiService() {
        return mAuthApiService;
    }


    public static IdeaApiService getApiService() {
        return mIdeaApiService;
    }


}
