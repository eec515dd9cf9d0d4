/*
 * Exposes native Android features to JavaScript running in the app's web page through DSBridge,
 * where each bridge method receives one argument (a plain string or JSON text) and usually answers
 * through a CompletionHandler once asynchronous work finishes. The features are location, dialing,
 * device and app info, APK download and install, push aliases, QR scanning, WeChat share and
 * login, image upload, offline course bookkeeping, file download and viewing, and a ticket login
 * with an external app. Network calls run on RxJava's io scheduler and deliver on the main thread;
 * downloads report back through library listeners. Shared state is the host activity, the cookie
 * field, and the SharedPreferences keys "operatorId" and "openid", which decide course storage
 * keys, file paths and the external login branch. That login goes branchCastStudy, then getCode,
 * then sendCode and branchLogin; or, when an openid is known, branchCastStudy then sendTicket.
 */
package org.norvotia.xiekexuetang.manager.jsbridge;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.baidu.location.BDLocation;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloader;
import com.luck.picture.lib.PictureSelectionModel;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.listener.OnResultCallbackListener;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.smtt.sdk.QbSdk;
import com.tencent.smtt.sdk.ValueCallback;

import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.norvotia.xiekexuetang.R;
import org.norvotia.xiekexuetang.base.App;
import org.norvotia.xiekexuetang.base.Constants;
import org.norvotia.xiekexuetang.bean.BranchCastBean;
import org.norvotia.xiekexuetang.bean.BranchLoginBean;
import org.norvotia.xiekexuetang.bean.JSDownLoadBean;
import org.norvotia.xiekexuetang.bean.JSDownloadProgressBean;
import org.norvotia.xiekexuetang.bean.JSFileDeleteBean;
import org.norvotia.xiekexuetang.bean.JSShareBean;
import org.norvotia.xiekexuetang.bean.JSUserInfoBean;
import org.norvotia.xiekexuetang.bean.PdfFileBean;
import org.norvotia.xiekexuetang.bean.UploadImageResponse;
import org.norvotia.xiekexuetang.bean.WXAuthTokenResponse;
import org.norvotia.xiekexuetang.bean.WXAuthUserInfoResponse;
import org.norvotia.xiekexuetang.event.SendCodeEvent;
import org.norvotia.xiekexuetang.manager.location.KXLocationListener;
import org.norvotia.xiekexuetang.manager.location.KXLocationManager;
import org.norvotia.xiekexuetang.network.IdeaApiService;
import org.norvotia.xiekexuetang.network.RetrofitHelper;
import org.norvotia.xiekexuetang.ui.FileDisplayActivity;
import org.norvotia.xiekexuetang.ui.MainActivity;
import org.norvotia.xiekexuetang.ui.QRScanActivity;
import org.norvotia.xiekexuetang.utils.DateUtils;
import org.norvotia.xiekexuetang.utils.GlideEngine;
import org.norvotia.xiekexuetang.utils.ImageSaveUtil;
import org.norvotia.xiekexuetang.utils.InstallUtil;
import org.norvotia.xiekexuetang.utils.JumpItent;
import org.norvotia.xiekexuetang.utils.LogUtils;
import org.norvotia.xiekexuetang.utils.PermissionsUtil;
import org.norvotia.xiekexuetang.utils.SharePreUtil;
import org.norvotia.xiekexuetang.utils.SystemUtil;
import org.norvotia.xiekexuetang.utils.TgSystem;
import org.norvotia.xiekexuetang.utils.Toastutils;
import org.norvotia.xiekexuetang.utils.Util;
import org.norvotia.xiekexuetang.utils.Utils;
import org.norvotia.xiekexuetang.utils.rxJava.DefaultObserver;
import org.norvotia.xiekexuetang.wxapi.WXEntryActivity;
import org.json.JSONException;

import wendu.dsbridge.CompletionHandler;

import zlc.season.rxdownload4.Progress;
import zlc.season.rxdownload4.RxDownloadKt;

/**
 * @Description: JavaScript交互类
 */
public class JsApi implements QbSdk.PreInitCallback, ValueCallback {
    /**
     * Host activity used for intents, permission checks, dialogs, toasts and UI-thread posting; it
     * stays null with the no-argument constructor, so most bridge methods need the one-argument
     * constructor.
     */
    private MainActivity activity;
    /**
     * Session value last supplied by JavaScript; branchCastStudy stores it here so that
     * branchLogin, triggered later through sendCode, can send the same session with the code.
     */
    private String cookie = "";  //网络请求需要用到的cookie

    /**
     * Sent as "appid" in the OAuth code-for-token exchange in requestUserAccessToken.
     */
    private static final String APP_ID = "YOUR_WECHAT_APP_ID";

    /**
     * Sent as the "client_id" extra when getCode starts the external login screen.
     */
    String CLIENT_ID = "YOUR_CLIENT_ID";
    /**
     * Sent as the "scopes" extra next to CLIENT_ID in getCode.
     */
    String USER_LOGIN = "userlogin";
    /**
     * Package of the external app; getCode and sendTicket check it is installed, and every
     * explicit component built below lives in this package.
     */
    private String packageName = "com.tfkj.activitiesofthebranch";
    /**
     * Prefix for the external app's class names and broadcast action, e.g. classPath +
     * ".login.ThreePartyLoginActivity" inside package packageName.
     */
    private String classPath = "com.tfkj.partybuildingcloud";


    /**
     * Leaves activity null and skips X5 initialisation, so methods that touch the activity cannot
     * run on an instance built this way.
     */
    public JsApi() {

    }

    /**
     * Besides storing the activity, forces the system WebView and starts X5 initialisation with
     * this object as the callback, so onCoreInitFinished and onViewInitFinished are delivered
     * here.
     */
    public JsApi(MainActivity activity) {
        this.activity = activity;
        QbSdk.forceSysWebView();
        QbSdk.initX5Environment(activity, this);//x5内核初始化接口
    }

    /**
     * Builds the SharedPreferences key for the offline course list, scoped per operator:
     * operatorId "42" gives "web_course_42". setDdownloadCourse writes and getOffCourseList reads
     * through it, so both see the same list only while the stored operatorId is unchanged.
     */
    public static String keyCourse() {
        String operatorId = SharePreUtil.getInstance().getString("operatorId");
        return "web_course_" + operatorId;
    }

    /**
     * Asks for coarse and fine location; on grant it starts the location manager and answers with
     * the first fix as a JSON object of strings. On denial it only shows a toast and the handler
     * is never completed, so the JavaScript callback does not fire.
     */
    @JavascriptInterface
    public void getLocation(Object msg, final CompletionHandler<String> handler) {

        PermissionsUtil.getInstance().chekPermissions(activity, false, new String[]{
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION}, new PermissionsUtil.IPermissionsResult() {
            @Override
            public void success() {
                KXLocationManager.getInstance().install(activity);
                KXLocationManager.getInstance().startLocation(new KXLocationListener() {
                    @Override
                    public void onReceiveLocation(BDLocation location) {
                        // Location is stopped on the first callback, so one bridge call yields
                        // exactly one fix and one completion.
                        KXLocationManager.getInstance().closeLocation();
                        Map<String, String> map = new HashMap<>();
                        // Appending "" turns the double coordinates into strings so the whole map
                        // stays Map<String, String>.
                        map.put("latitude", location.getLatitude() + "");//纬度
                        map.put("longitude", location.getLongitude() + ""); //经度
                        map.put("country", location.getCountry());//国家
                        map.put("province", location.getProvince());//省
                        map.put("city", location.getCity());//市
                        map.put("citycode", location.getCityCode());//城市city编号
                        map.put("district", location.getDistrict());//区
                        map.put("road", location.getAddrStr());//详细地址
                        // The fix time text is parsed with the given pattern into a timestamp,
                        // then stored as text.
                        map.put("ctime", DateUtils.strToTimeStamp(location.getTime(), "yyyy-MM-dd HH:mm:ss") + "");//时间戳
                        // Null building fields become empty strings; "bldg" and "bldgname" both
                        // carry the building name.
                        map.put("bldg", location.getBuildingName() == null ? "" : location.getBuildingName());//楼宇，这一个不经常有
                        map.put("bldgid", location.getBuildingID() == null ? "" : location.getBuildingID());
                        map.put("bldgname", location.getBuildingName() == null ? "" : location.getBuildingName());
                        // fastjson turns the map into a JSON object whose keys are the names put
                        // above.
                        handler.complete(JSON.toJSONString(map));
                    }
                });
            }

            @Override
            public void fail() {
                Toastutils.show("请检查位置权限是否已打开");
            }
        });
    }


    /**
     * 打电话
     *
     * @param obj
     * @param handler
     */
    @JavascriptInterface
    public void callPhone(Object obj, CompletionHandler<String> handler) {
        // The argument is cast straight to String; ACTION_DIAL opens the dialer with the number
        // filled in rather than placing the call, and the handler is not completed.
        String phoneNum = (String) obj;
        Uri uri = Uri.parse("tel:" + phoneNum);
        Intent intent = new Intent(Intent.ACTION_DIAL);
        intent.setData(uri);
        activity.startActivity(intent);
    }


    /**
     * 获取手机imei
     *
     * @param obj
     * @param handler
     */
    @JavascriptInterface
    public void getDevice(Object obj, final CompletionHandler<String> handler) {
        // Answers with the device id, or "1" when the helper returns null, so JavaScript gets a
        // reply in both cases.
        String imei = SystemUtil.getDeviceId();
        if (imei != null) {
            handler.complete(imei);
            LogUtils.d("JsApi获取手机唯一标识" + imei);
        } else {
            handler.complete("1");
        }
    }

    /**
     * 获取软件版本
     *
     * @param msg
     * @return
     */
    @JavascriptInterface
    public String getVersions(Object msg) {
        // Unlike most bridge methods this one returns its JSON synchronously instead of using a
        // handler; JavaScript receives the string as the call's return value.
        PackageInfo packageInfo = getPackageInfo(activity);
        // versionCode is an int, so it is turned into text to fit the all-string map.
        String app_Version = packageInfo.versionCode + "";//应用程序版本
        String app_version_name = packageInfo.versionName;
        String displayName = activity.getResources().getString(R.string.app_name);
        String systemVersion = SystemUtil.getSystemVersion();
        String systemName = SystemUtil.getDeviceBrand();
        String systemModel = SystemUtil.getSystemModel();

        Map<String, String> appInfo = new HashMap<>();
        appInfo.put("app_Version", app_Version);
        appInfo.put("app_version_name", app_version_name);
        appInfo.put("displayName", displayName);
        appInfo.put("systemVersion", systemVersion);
        appInfo.put("systemName", systemName);
        appInfo.put("systemModel", systemModel);
        // Disk and memory figures are whatever text the SystemUtil helpers produce; they are
        // passed through unchanged.
        appInfo.put("diskSpace", SystemUtil.getSDTotalSize(activity));
        appInfo.put("diskSpaceFree", SystemUtil.getSDAvailableSize(activity));
        appInfo.put("memoryTotal", SystemUtil.getSysteTotalMemorySize(activity));
        appInfo.put("memoryUsed", SystemUtil.getSystemUsedMemorySize(activity));
        return JSON.toJSONString(appInfo);
    }

    /**
     * 安装APK
     *
     * @param msg
     * @param handler
     */
    @JavascriptInterface
    public void installUpdate(Object msg, final CompletionHandler<String> handler) {
        //下载
        final String apkUrl = (String) msg;
        // Downloads the APK with RxDownload and observes on the main thread; progress events are
        // ignored. On error it answers {"code":"1","msg":...}; on completion it answers
        // {"code":"0","data":path} and then launches the installer, so JavaScript gets the path
        // before the install screen appears.
        RxDownloadKt.download(apkUrl).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Progress>() {
            @Override
            public void accept(Progress progress) {

            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable ex) throws Exception {
                // Shows the failure toast on the UI thread, then builds the error reply.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(activity, "下载失败，请确保网络连接正常", Toast.LENGTH_SHORT).show();
                    }
                });
                Map<String, String> failResult = new HashMap<>();
                failResult.put("code", "1");
                failResult.put("msg", ex.getMessage());
                handler.complete(JSON.toJSONString(failResult));
            }
        }, new Action() {
            @Override
            public void run() throws Exception {
                //获取存储卡apk文件地址
                String apkFile = RxDownloadKt.file(apkUrl).getPath();
                Map<String, String> result = new HashMap<>();
                result.put("code", "0");
                result.put("data", apkFile);
                handler.complete(JSON.toJSONString(result));
                InstallUtil.installNormal(activity, apkFile);
            }
        });
    }

    /**
     * 设置JPush别名
     *
     * @param obj
     */
    @JavascriptInterface
    public void setJPushAlias(Object obj) {
        // A null or empty user id is ignored; sequence number 1 is used here and in
        // deleteJPushAlias.
        String userId = (String) obj;
        if (!TextUtils.isEmpty(userId)) {
            JPushInterface.setAlias(activity, 1, userId);
        }
    }

    /**
     * 删除JPush别名
     *
     * @param obj
     */
    @JavascriptInterface
    public void deleteJPushAlias(Object obj) {
        // The argument is ignored; the alias set under sequence 1 is removed.
        JPushInterface.deleteAlias(activity, 1);
    }


    /**
     * 打开二维码扫描界面
     *
     * @param obj
     * @param handler
     */
    @JavascriptInterface
    public void openScanQRCode(Object obj, final CompletionHandler<String> handler) {
        // Needs camera permission; on grant it opens the scanner with request code 1000 and
        // registers a listener on the activity, which passes the scanned text back. An empty
        // result does not complete the handler, and a denied permission only shows a toast.
        PermissionsUtil.getInstance().chekPermissions(activity, false, new String[]{Manifest.permission.CAMERA}, new PermissionsUtil.IPermissionsResult() {
            @Override
            public void success() {
                JumpItent.jump(activity, QRScanActivity.class, 1000);
                activity.setOnRespListener(new MainActivity.
                        OnRespListener() {
                    @Override
                    public void onResp(String code) {
                        if (!TextUtils.isEmpty(code)) {
                            handler.complete(code);
                        }
                    }
                });
            }

            @Override
            public void fail() {
                Toastutils.show("请检查相机权限是否已打开");
            }
        });

    }

    @JavascriptInterface
    public void shareWeChat(Object obj) {
        // Parses the share payload, shows a dialog, then builds and sends a WeChat web-page
        // message on a new thread, because the thumbnail is fetched over the network. If the image
        // cannot be loaded, the message is sent without a thumbnail.
        final JSShareBean jsShareBean = JSON.parseObject(obj.toString(), JSShareBean.class);
        if (jsShareBean == null) {
            return;
        }
        // Arguments after the message are indeterminate=false and cancelable=true, so the user can
        // dismiss the dialog while the share is prepared.
        final ProgressDialog dialog = ProgressDialog.show(activity, null, "资源加载中,请稍后...", false, true);
        new Thread(new Runnable() {
            public void run() {
                WXWebpageObject webpage = new WXWebpageObject();
                webpage.webpageUrl = jsShareBean.getWebpageUrl();
                WXMediaMessage msg = new WXMediaMessage(webpage);
                msg.title = jsShareBean.getTitle();
                msg.description = jsShareBean.getDescription();
                // try-with-resources closes the image stream even when decoding throws.
                try (InputStream in = new URL(jsShareBean.getImageUrl()).openStream()) {
                    Bitmap thumb = BitmapFactory.decodeStream(in);
                    if (thumb != null) {
                        // Scaling to 120x150 returns a new bitmap, so the full-size original is
                        // recycled at once to free its memory before compression.
                        Bitmap thumbBmp = Bitmap.createScaledBitmap(thumb, 120, 150, true);
                        thumb.recycle();
                        msg.thumbData = Util.bmpToByteArray(thumbBmp, true);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                SendMessageToWX.Req req = new SendMessageToWX.Req();
                // Produces "webpage" followed by the current millisecond count, a per-request id
                // the WeChat SDK echoes in its response.
                req.transaction = buildTransaction("webpage");
                req.message = msg;
                // The target scene comes straight from the JavaScript payload's type field.
                req.scene = jsShareBean.getType();
                App.api.sendReq(req);
                // Reached whether or not the thumbnail loaded, since the IOException is caught
                // above.
                dialog.dismiss();
            }
        }).start();
    }


    /**
     * 登录成功
     *
     * @param obj
     */
    @JavascriptInterface
    public void loginSuccess(Object obj) {
        // Clears the cached operator and openid; keyCourse and the cached-openid branch in
        // branchCastStudy then start fresh for the next account. The argument is not read.
        SharePreUtil.getInstance().remove("operatorId");
        SharePreUtil.getInstance().remove("openid");

    }

    @JavascriptInterface
    public void setIosData(Object obj) {
        // Clears the old login first, so a previous openid never survives a change of operator,
        // then stores the new operatorId taken from the parsed user info.
        loginSuccess(obj);
        JSUserInfoBean userInfoBean = JSON.parseObject(obj.toString(), JSUserInfoBean.class);
        SharePreUtil.getInstance().putString("operatorId", userInfoBean.getLogInDate().getOperatorId());
    }


    /**
     * 微信授权登录
     *
     * @param obj
     * @param handler
     */
    @JavascriptInterface
    public void authWeChatLogin(Object obj, final CompletionHandler<String> handler) {
        // Sends a WeChat auth request with scope snsapi_userinfo and registers a static listener
        // on WXEntryActivity; when WeChat returns the auth code there, the code is exchanged for
        // user info and handed to JavaScript.
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "wechat_sdk_org.norvotia.xiekexuetang";
        App.api.sendReq(req);
        WXEntryActivity.setOnRespListener(new WXEntryActivity.OnRespListener() {
            @Override
            public void onResp(SendAuth.Resp resp) {
                requestUserAccessToken(resp.code, handler);//获取用户的TOKEN
            }
        });
    }


    /**
     * 通过授权登录的code获取AccessToken
     *
     * @param code
     * @param handler
     */
    private void requestUserAccessToken(final String code, final CompletionHandler<String> handler) {
        // Shows a cancelable progress dialog, exchanges the code for an access token and openid,
        // then uses flatMap to chain the user-info request with them. Both requests run on io and
        // deliver on the main thread. Success completes with the user info as JSON; failure shows
        // a toast and leaves the handler uncompleted.
        final ProgressDialog mProgress = new ProgressDialog(activity);
        mProgress.setMessage("正在加载...");
        mProgress.setCancelable(true);
        mProgress.show();
        Map<String, String> map = new HashMap<>();
        map.put("appid", APP_ID);
        map.put("secret", "YOUR_WECHAT_APP_SECRET");
        map.put("code", code);
        // These four parameters are the standard OAuth 2.0 authorization-code exchange fields.
        map.put("grant_type", "authorization_code");
        final IdeaApiService authApi = RetrofitHelper.authApiService();
        authApi.authWXAccessToken(map)
                .flatMap(new Function<WXAuthTokenResponse, ObservableSource<WXAuthUserInfoResponse>>() {
                    @Override
                    public ObservableSource<WXAuthUserInfoResponse> apply(WXAuthTokenResponse wxLoginResponse) throws Exception {
                        return authApi.getUserInfo(wxLoginResponse.getAccess_token(), wxLoginResponse.getOpenid());
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DefaultObserver<WXAuthUserInfoResponse>() {
                    @Override
                    public void onSuccess(WXAuthUserInfoResponse response) {
                        mProgress.dismiss();
                        handler.complete(JSON.toJSONString(response));
                    }

                    @Override
                    public void onError(Throwable e) {
                        mProgress.dismiss();
                        Toast.makeText(activity, "网络出错，请检查网络", Toast.LENGTH_SHORT).show();
                        super.onError(e);
                    }
                });
    }


    /**
     * 换图
     *
     * @param obj
     * @param handler
     */
    @JavascriptInterface
    public void replaceThePicture(Object obj, final CompletionHandler<String> handler) {
        // The argument is the session cookie; when it is empty the method returns and no picker
        // opens. It opens a single-image gallery without cropping and uploads the first chosen
        // file. Cancelling does nothing and leaves the handler uncompleted.
        final String cookie = (String) obj;
        if (TextUtils.isEmpty(cookie)) {
            return;
        }
        this.cookie = cookie;
        PictureSelectionModel pictureSelectionModel = PictureSelector.create(activity)
                .openGallery(PictureMimeType.ofImage())
                .selectionMode(PictureConfig.SINGLE)
                .isEnableCrop(false);
        pictureSelectionModel.imageEngine(GlideEngine.createGlideEngine()).forResult(new OnResultCallbackListener<LocalMedia>() {
            @Override
            public void onResult(List<LocalMedia> result) {
                if (result.size() > 0) {
                    LocalMedia localMedia = result.get(0);
                    File file;
                    // On Android 10 (Q) and later the picker's Q copy path is used, since direct
                    // media paths may be unreadable there; older versions use the cropped path if
                    // the image was cut, else the original path.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        file = new File(localMedia.getAndroidQToPath());
                    } else {
                        if (localMedia.isCut()) {
                            file = new File(localMedia.getCutPath());
                        } else {
                            file = new File(localMedia.getPath());
                        }
                    }
                    // Runs chmod on the chosen file before it is read for upload.
                    setPermission(file.getAbsolutePath());
                    // Uploads with the local cookie captured above, which equals the value just
                    // stored in the field.
                    uploadFile(cookie, file, handler);
                }
            }

            @Override
            public void onCancel() {

            }
        });
    }

    /**
     * 上传文件
     *
     * @param cookie
     * @param file
     * @param handler
     */
    private void uploadFile(String cookie, File file, final CompletionHandler<String> handler) {
        // Sends the file as a multipart part named "file", carrying the original file name and the
        // session normalised by checkSession. Success completes with the response list as JSON;
        // failure completes with "" so JavaScript is not left waiting, then shows a toast.
        final ProgressDialog mProgress = new ProgressDialog(activity);
        mProgress.setMessage("正在上传...");
        mProgress.setCancelable(true);
        mProgress.show();
        // The part body is labelled multipart/form-data and streams the file contents.
        RequestBody requestBody = RequestBody.create(MediaType.parse("multipart/form-data"), file);
        MultipartBody.Part part = MultipartBody.Part.createFormData("file", file.getName(), requestBody);
        RetrofitHelper.getApiService().uploadprofile(checkSession(cookie), part).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DefaultObserver<List<UploadImageResponse>>() {
                    @Override
                    public void onSuccess(List<UploadImageResponse> response) {
                        mProgress.dismiss();
                        handler.complete(JSON.toJSONString(response));
                    }

                    @Override
                    public void onError(Throwable e) {
                        mProgress.dismiss();
                        handler.complete("");
                        Toast.makeText(activity, "网络出错，请检查网络", Toast.LENGTH_SHORT).show();
                        super.onError(e);
                    }
                });

    }


    /**
     * 设置课程下载
     *
     * @param obj
     * @param handler
     */
    @JavascriptInterface
    public void setDdownloadCourse(Object obj, CompletionHandler<String> handler) {
        // Saves the raw JSON under the current operator's key, replacing any earlier list, then
        // passes the parsed bean to DownloadManager; the handler is not completed.
        JSDownLoadBean downLoadBean = JSON.parseObject(obj.toString(), JSDownLoadBean.class);
        SharePreUtil.getInstance().putString(keyCourse(), obj.toString());
        DownloadManager.getInstance().downLoad(activity, downLoadBean);
    }

    /**
     * 获取离线课程列表
     *
     * @param obj
     * @param handler
     */
    @JavascriptInterface
    public void getOffCourseList(Object obj, CompletionHandler<String> handler) {
        // Returns the JSON saved by setDdownloadCourse for the current operator, or "" when
        // nothing is stored.
        String courseData = SharePreUtil.getInstance().getString(keyCourse());
        if (TextUtils.isEmpty(courseData)) {
            handler.complete("");
        } else {
            handler.complete(courseData);
        }
    }

    /**
     * 获取下载状态
     *
     * @param obj
     * @param handler
     */
    @JavascriptInterface
    public void getDownloadState(Object obj, CompletionHandler<String> handler) {
        // Serialises DownloadManager's state map as it is at this moment.
        handler.complete(JSON.toJSONString(DownloadManager.getInstance().map));
    }

    /**
     * 获取下载进度
     *
     * @param obj
     */
    @JavascriptInterface
    public void getDownloadProgress(Object obj) {
        // Forwards with a null handler; the two-argument version then returns at once, so this
        // overload has no effect.
        getDownloadProgress(obj, null);
    }

    /**
     * @param obj
     */
    @JavascriptInterface
    public void getDownloadProgress(Object obj, CompletionHandler<String> handler) {
        // Streams one JSON progress item per entry of DownloadManager's progress map: every entry
        // but the last goes through setProgressData and the last through complete, which ends the
        // JavaScript callback.
        Map<String, Integer> mapProgress = DownloadManager.getInstance().mapProgress;
        if (handler == null) {
            return;
        }
        // Countdown that finds the last entry: with 3 entries, --left gives 2 and 1 (progress) and
        // then 0 (complete). With an empty map the loop never runs and the handler is not
        // completed.
        int left = mapProgress.size();
        for (String key : mapProgress.keySet()) {
            // Pairs each download key with its progress value as text.
            JSDownloadProgressBean progressBean = new JSDownloadProgressBean(key, mapProgress.get(key) + "");
            if (--left > 0) {
                handler.setProgressData(JSON.toJSONString(progressBean));
            } else {
                handler.complete(JSON.toJSONString(progressBean));
            }
        }
    }

    /**
     * 删除课程
     *
     * @param obj
     */
    @JavascriptInterface
    public void deleteCourse(Object obj, CompletionHandler<String> handler) {
        // Builds each path as Constants.filePath + operatorId + "/" + id + "." + type and deletes
        // the file if it exists; missing files are skipped. Example: operator "42", id "7", type
        // "mp4" gives filePath + "42/7.mp4". Completes by echoing the request JSON back.
        JSFileDeleteBean fileDeleteBean = JSON.parseObject(obj.toString(), JSFileDeleteBean.class);
        String operatorId = SharePreUtil.getInstance().getString("operatorId");
        // A null operatorId would be concatenated as the text "null", so it is swapped for "",
        // which gives paths like filePath + "/7.mp4".
        if (TextUtils.isEmpty(operatorId)) {
            operatorId = "";
        }
        for (JSFileDeleteBean.SubsetBean subsetBean : fileDeleteBean.getSubset()) {
            File file = new File(Constants.filePath + operatorId + "/" + subsetBean.getOffDownId() + "." + subsetBean.getOffDownType());
            if (file.exists()) {
                file.delete();
            }
        }
        handler.complete(obj.toString());
    }

    /**
     * @param obj
     */
    @JavascriptInterface
    public void saveImageToGallery(Object obj) {
        // Glide loads the URL as a bitmap asynchronously; when it is ready it is saved to the
        // album as JPEG at quality 100 and a toast confirms. Only the ready callback is
        // overridden, so a failed load gives no message.
        String fileUrl = (String) obj;
        Glide.with(activity).asBitmap().load(fileUrl).into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                ImageSaveUtil.saveAlbum(activity, resource, Bitmap.CompressFormat.JPEG, 100, true);
                Toast.makeText(activity, "图片已经保存至相册", Toast.LENGTH_SHORT).show();
            }
        });

    }

    /**
     * Receives the code the external app returned and logs in with it; relies on the cookie and
     * operatorId saved by an earlier branchCastStudy call.
     */
    public void sendCode(SendCodeEvent event) {
        //拿到code
        branchLogin(event.code);
    }

    /**
     * Delegates with a null handler; the two-argument version never uses its handler, so both
     * overloads behave the same.
     */
    @JavascriptInterface
    public void branchCastStudy(Object openId) {
        branchCastStudy(openId, null);
    }

    /**
     * 用openid换取ticket；没有可用的openid时先进入三方应用获取code
     *
     * @param obj
     */
    @JavascriptInterface
    public void branchCastStudy(Object obj, CompletionHandler<String> handler) {
        // Reads openid, operatorId and sessionId from the JSON and stores the operator and
        // session. Without an openid it reuses the cached one only when the same operator is still
        // logged in; otherwise it starts the external login via getCode and stops. It then
        // exchanges the openid for a ticket and opens the external app with it, or shows the
        // server's message when r is not 1.
        JSONObject jsonObject = JSON.parseObject(obj.toString());
        String openId = jsonObject.getString("openid");
        String operatorId = jsonObject.getString("operatorId");
        // Read before the overwrite on the next line so the comparison below sees the previous
        // operator.
        String localOperatorId = SharePreUtil.getInstance().getString("operatorId");
        SharePreUtil.getInstance().putString("operatorId", operatorId);
        // Missing sessionId makes fastjson return null here; checkSession passes null or empty
        // sessions through unchanged.
        cookie = jsonObject.getString("sessionId");

        String localOpenId = SharePreUtil.getInstance().getString("openid");

        if (TextUtils.isEmpty(openId)) {
            // Example: JavaScript sends an empty openid with operator "42". If the cached operator
            // is also "42" and an openid "abc" is cached, "abc" is used; if the cached operator is
            // "41" or no openid is cached, getCode runs instead.
            if (TextUtils.isEmpty(localOperatorId) || !localOperatorId.equals(operatorId) || TextUtils.isEmpty(localOpenId)) {
                getCode();
                return;
            } else {
                openId = localOpenId;
            }
        }
        SharePreUtil.getInstance().putString("openid", openId);
        RetrofitHelper.getApiService().branchCastStudy(checkSession(cookie), openId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DefaultObserver<List<BranchCastBean>>() {
                    @Override
                    public void onSuccess(List<BranchCastBean> branchCastBeans) {
                        // Handling is wrapped so that an unexpected response shape is only logged
                        // and never crashes the observer.
                        try {
                            if (branchCastBeans.size() > 0) {
                                BranchCastBean response = branchCastBeans.get(0);
                                if (response.getR() == 1) {
                                    String ticket = response.getTicket();
                                    sendTicket(ticket);
                                } else {
                                    Toast.makeText(activity, response.getMsg(), Toast.LENGTH_SHORT).show();
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                    }
                });
    }

    /**
     * 用三方应用返回的code登录
     *
     * @param code 三方应用返回的code
     */
    private void branchLogin(String code) {
        // Sends the code with the stored session and operatorId. When r is 1 it saves the returned
        // openid for later branchCastStudy calls and broadcasts the ticket to the external app's
        // receiver; otherwise it brings this app back to the front and shows the server message.
        // Errors are left to DefaultObserver's default handling.
        RetrofitHelper.getApiService().branchLogin(checkSession(cookie), code, SharePreUtil.getInstance().getString("operatorId"))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DefaultObserver<List<BranchLoginBean>>() {
                    @Override
                    public void onSuccess(List<BranchLoginBean> response) {

                        if (response.size() > 0) {
                            BranchLoginBean loginBean = response.get(0);
                            if (loginBean.getR() == 1) {
                                String ticket = loginBean.getTicket();
                                String openid = loginBean.getOpenid();
                                //保存openid
                                SharePreUtil.getInstance().putString("openid", openid);
                                // The broadcast names an explicit component, so it reaches only
                                // that receiver in packageName, with action classPath +
                                // ".threepartylogin".
                                Intent intent = new Intent(classPath + ".threepartylogin");
                                intent.setComponent(new ComponentName(packageName, classPath + ".login.ThreePartyLoginReceiver"));
                                intent.putExtra("ticket", ticket);
                                activity.sendBroadcast(intent);
                            } else {
                                TgSystem.setTopApp(activity);
                                Toast.makeText(activity, loginBean.getMsg(), Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                });

    }


    /**
     * 进入三方应用，登录
     */
    public void getCode() {
        // Starts the external app's login screen with the client id and scope when the app is
        // installed, using request code 1 so the result returns to the host activity. A launch
        // failure or a missing app shows a toast instead.
        if (Utils.isAvilible(activity, packageName)) {
            Intent intent = new Intent();
            intent.setComponent(new ComponentName(packageName, classPath + ".login.ThreePartyLoginActivity"));
            intent.setAction(Intent.ACTION_MAIN);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("client_id", CLIENT_ID);
            intent.putExtra("scopes", USER_LOGIN);
            try {
                activity.startActivityForResult(intent, 1);
            } catch (Exception e) {
                Toast.makeText(activity, "登录失败", Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            }
        } else {
            Toast.makeText(activity, "您尚未安装支部工作，请先安装", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 授权登录
     *
     * @param ticket
     */
    private void sendTicket(String ticket) {
        // Starts the external app's evoke screen with the ticket; a launch failure or a missing
        // app shows a toast and the ticket is dropped.
        if (Utils.isAvilible(activity, packageName)) {
            Intent intent = new Intent();
            intent.setComponent(new ComponentName(packageName, classPath + ".login.InternalEvokeActivity"));
            intent.setAction(Intent.ACTION_MAIN);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("ticket", ticket);
            try {
                activity.startActivity(intent);
            } catch (Exception e) {
                Toast.makeText(activity, "登录失败", Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            }
        } else {
            Toast.makeText(activity, "您尚未安装支部工作，请先安装", Toast.LENGTH_SHORT).show();
        }
    }


    @Override
    public void onCoreInitFinished() {

    }

    /**
     * Called by QbSdk after initialisation; false means X5 failed to load and the system WebView
     * is used.
     */
    @Override
    public void onViewInitFinished(boolean isX5Core) {
        // x5內核初始化完成的回调，为true表示x5内核加载成功，否则表示x5内核加载失败，会自动切换到系统内核。
        Log.d("app", " onViewInitFinished is " + isX5Core);
    }

    /**
     * Required by the ValueCallback passed to openFileReader; the reader's result is ignored.
     */
    @Override
    public void onReceiveValue(Object o) {

    }


    /**
     * Example: "webpage" gives "webpage" followed by the current millisecond count; a null type
     * gives the count alone.
     */
    private String buildTransaction(final String type) {
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    /**
     * 获取当前应用的包信息
     *
     * @return 当前应用的包信息，获取失败时为null
     */
    private static PackageInfo getPackageInfo(Context context) {
        // Looks up this app's own package info; any exception is logged and null is returned.
        PackageInfo pi = null;
        try {
            PackageManager pm = context.getPackageManager();
            pi = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_CONFIGURATIONS);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return pi;
    }


    /**
     * 图片修改权限
     *
     * @param absolutePath 文件地址
     */
    public static void setPermission(String absolutePath) {
        // Runs "chmod 777 <path>" as a separate process; exec returns without waiting for the
        // command to finish, and only a failure to start it is caught and logged.
        String command = "chmod 777 " + absolutePath;
        Runtime runtime = Runtime.getRuntime();
        try {
            runtime.exec(command);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds the JSESSIONID= prefix when it is missing: "abc" becomes "JSESSIONID=abc",
     * "JSESSIONID=abc" is unchanged, and null or "" is returned as is.
     */
    private String checkSession(String session) {
        if (TextUtils.isEmpty(session)) {
            return session;
        }
        if (session.startsWith("JSESSIONID=")) {
            return session;
        } else {
            return "JSESSIONID=" + session;
        }
    }

    /**
     * Opens a local file in the X5 file reader, marking it local and passing this app's package
     * name as menu data; this object receives the reader's callback.
     */
    public void openFileReader(Context context, String pathName) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("local", "true");
        org.json.JSONObject pkgInfo = new org.json.JSONObject();
        try {
            pkgInfo.put("pkgName", context.getApplicationContext().getPackageName());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        params.put("menuData", pkgInfo.toString());
        QbSdk.getMiniQBVersion(context);
        QbSdk.openFileReader(context, pathName, params, this);
    }


    @JavascriptInterface
    public void openOfficeFile(Object obj) {
        openOfficeFile(obj, null);
    }

    /**
     * js调用打开已下载的文档
     *
     * @param obj
     */
    @JavascriptInterface
    public void openOfficeFile(Object obj, CompletionHandler<String> handler) {
        // Looks for the named document under the current operator's download folder and opens it
        // in FileDisplayActivity with the given title; when it is missing only a toast is shown.
        // The handler is not used.
        PdfFileBean bean = JSON.parseObject(obj.toString(), PdfFileBean.class);
        String operatorId = SharePreUtil.getInstance().getString("operatorId");
        if (TextUtils.isEmpty(operatorId)) {
            operatorId = "";
        }
        // Same layout as deleteCourse: Constants.filePath + operatorId + "/" + fileName.
        String path = Constants.filePath + operatorId + "/" + bean.getFileName();
        File file = new File(path);
        if (!file.exists()) {
            Toast.makeText(activity, "文档不存在，请重新下载", Toast.LENGTH_SHORT).show();
            return;
        }
        FileDisplayActivity.show(activity, path, bean.getTitle());
    }

    /**
     * @param obj
     */
    @JavascriptInterface
    public void openSystemBrowser(Object obj) {
        // Empty URLs are ignored. URLs ending in ".html" open in an external browser; any other
        // URL is downloaded into the public Downloads folder and, once finished, opened in the X5
        // file reader. Only completed and error act; the other listener callbacks are empty.
        final String url = (String) obj;
        if (TextUtils.isEmpty(url)) {
            return;
        }
        // Only the exact ".html" suffix picks the browser, so ".htm" or an HTML URL with a query
        // string goes down the download path.
        if (url.endsWith(".html")) {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            Uri content_url = Uri.parse(url);
            intent.setData(content_url);
            activity.startActivity(intent);
        } else {
            // The folder is created first so the download target set below exists.
            final File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            FileDownloader.getImpl().create(url)
                    .setPath(dir.getPath() + File.separator + new File(url).getName())
                    .setListener(new FileDownloadListener() {
                        @Override
                        protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {

                        }

                        @Override
                        protected void connected(BaseDownloadTask task, String etag, boolean isContinue, int soFarBytes, int totalBytes) {

                        }

                        @Override
                        protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                        }

                        @Override
                        protected void blockComplete(BaseDownloadTask task) {

                        }

                        @Override
                        protected void retry(final BaseDownloadTask task, final Throwable ex, final int retryingTimes, final int soFarBytes) {


                        }

                        // Opening is posted to the UI thread because the file reader starts UI.
                        @Override
                        protected void completed(BaseDownloadTask task) {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Recomputes the same path given to setPath: the text after
                                    // the URL's last "/", e.g. ".../docs/a.pdf" becomes
                                    // Downloads/a.pdf.
                                    File file = new File(dir.getPath() + File.separator + new File(url).getName());
                                    openFileReader(activity, file.getAbsolutePath());
                                }
                            });
                        }

                        @Override
                        protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {

                        }

                        // Download failure only shows a toast; nothing is returned to JavaScript.
                        @Override
                        protected void error(BaseDownloadTask task, Throwable e) {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toastutils.show("文件下载失败");
                                }
                            });
                        }

                        @Override
                        protected void warn(BaseDownloadTask task) {

                        }
                    }).start();
        }
    }

    /**
     * Same download-then-open flow as openSystemBrowser without the .html branch, so any file type
     * goes to the X5 reader; it also reports to JavaScript: "1" on completion, "0" on error.
     */
    @JavascriptInterface
    public void openPdf(Object obj, CompletionHandler<String> handler) {
        final String url = (String) obj;
        final File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        FileDownloader.getImpl().create(url)
                .setPath(dir.getPath() + File.separator + new File(url).getName())
                .setListener(new FileDownloadListener() {
                    @Override
                    protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {

                    }

                    @Override
                    protected void connected(BaseDownloadTask task, String etag, boolean isContinue, int soFarBytes, int totalBytes) {

                    }

                    @Override
                    protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                    }

                    @Override
                    protected void blockComplete(BaseDownloadTask task) {

                    }

                    @Override
                    protected void retry(final BaseDownloadTask task, final Throwable ex, final int retryingTimes, final int soFarBytes) {


                    }

                    @Override
                    protected void completed(BaseDownloadTask task) {
                        // Completes before opening, so JavaScript learns the download succeeded
                        // whatever the reader then does.
                        handler.complete("1");
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                File file = new File(dir.getPath() + File.separator + new File(url).getName());
                                openFileReader(activity, file.getAbsolutePath());
                            }
                        });
                    }

                    @Override
                    protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {

                    }

                    @Override
                    protected void error(BaseDownloadTask task, Throwable e) {
                        // Completes with "0" before the failure toast.
                        handler.complete("0");
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toastutils.show("文件下载失败");
                            }
                        });
                    }

                    @Override
                    protected void warn(BaseDownloadTask task) {

                    }
                }).start();
    }


    /**
     * @param obj
     */
    @JavascriptInterface
    public void saveFileToDisk(Object obj, CompletionHandler<String> handler) {
        // Downloads into the public Downloads folder under the URL's last path segment and leaves
        // the file there. It answers "1" with a long toast naming the folder on completion, or "0"
        // with a toast on error.
        final String url = (String) obj;
        final File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        FileDownloader.getImpl().create(url)
                .setPath(dir.getPath() + File.separator + new File(url).getName())
                .setListener(new FileDownloadListener() {
                    @Override
                    protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {

                    }

                    @Override
                    protected void connected(BaseDownloadTask task, String etag, boolean isContinue, int soFarBytes, int totalBytes) {

                    }

                    @Override
                    protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                    }

                    @Override
                    protected void blockComplete(BaseDownloadTask task) {

                    }

                    @Override
                    protected void retry(final BaseDownloadTask task, final Throwable ex, final int retryingTimes, final int soFarBytes) {


                    }

                    @Override
                    protected void completed(BaseDownloadTask task) {
                        handler.complete("1");
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The message shows the full Downloads directory path so the user
                                // can find the file.
                                Toast.makeText(activity, "文件已保存至" + dir.getPath() + "文件夹", Toast.LENGTH_LONG).show();
                            }
                        });
                    }

                    @Override
                    protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {

                    }

                    @Override
                    protected void error(BaseDownloadTask task, Throwable e) {
                        handler.complete("0");
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toastutils.show("文件下载失败");
                            }
                        });
                    }

                    @Override
                    protected void warn(BaseDownloadTask task) {

                    }
                }).start();
    }

}
