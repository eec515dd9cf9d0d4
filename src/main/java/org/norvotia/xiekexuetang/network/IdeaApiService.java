/*
 * Retrofit description of the app server's calls and the WeChat OAuth calls. Each method returns
 * an RxJava Observable that performs the request when subscribed. The base URL comes from whoever
 * builds the service.
 */
package org.norvotia.xiekexuetang.network;

import io.reactivex.Observable;

import java.util.List;
import java.util.Map;

import okhttp3.MultipartBody;

import org.norvotia.xiekexuetang.bean.BranchCastBean;
import org.norvotia.xiekexuetang.bean.BranchLoginBean;
import org.norvotia.xiekexuetang.bean.UploadImageResponse;
import org.norvotia.xiekexuetang.bean.WXAuthTokenResponse;
import org.norvotia.xiekexuetang.bean.WXAuthUserInfoResponse;

import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

public interface IdeaApiService {

    /**
     * The session cookie is supplied by the caller on each call, as a header rather than stored.
     */
    @POST("branchLogin.do")
    Observable<List<BranchLoginBean>> branchLogin(@Header("Cookie") String cookie, @Query("code") String code, @Query("operatorId") String operatorId);

    @GET("branchCastStudy.do")
    Observable<List<BranchCastBean>> branchCastStudy(@Header("Cookie") String cookie, @Query("openid") String openid);


    /**
     * Sends the single multipart part as the body of a multipart POST.
     */
    @Multipart
    @POST("uploadprofile.do")
    Observable<List<UploadImageResponse>> uploadprofile(@Header("Cookie") String cookie, @Part MultipartBody.Part body);

    @GET("sns/oauth2/access_token")
    Observable<WXAuthTokenResponse> authWXAccessToken(@QueryMap Map<String, String> options);

    /**
     * The leading slash makes Retrofit resolve this path from the host root, ignoring any path in
     * the base URL.
     */
    @GET("/sns/userinfo")
    Observable<WXAuthUserInfoResponse> getUserInfo(@Query("access_token") String access_token, @Query("openid") String openid);

}
