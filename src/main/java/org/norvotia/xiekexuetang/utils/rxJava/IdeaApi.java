/*
 * Creates a Retrofit service proxy of the given interface type against the given base URL.
 */
package org.norvotia.xiekexuetang.utils.rxJava;

import retrofit2.Retrofit;

/**
 * IDD 请求api接口
 *
 */
public class IdeaApi{

    /**
     * 获取api请求接口
     */
    public static <T> T getApiService(Class<T> clazz, String url) {
        Retrofit retrofit = RetrofitManager.getRetrofitBuilder(url).build();
        return retrofit.create(clazz);
    }

}
