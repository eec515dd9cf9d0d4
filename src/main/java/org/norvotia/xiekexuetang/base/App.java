/*
 * Starts the app's services when the process is created. It keeps itself in a static field, then
 * sets up logging, push, the WeChat API, a local HTTP server, FileDownloader and the X5 web core,
 * and trims the saved offline-course data. The static instance must be assigned before anything
 * reads Constants, because Constants builds its paths through getRootDir(), which reads instance.
 * initServer serves files from one folder per operatorId, and DownloadManager later adds newly
 * downloaded files to the same fHttpManager.
 */
package org.norvotia.xiekexuetang.base;

import android.app.Application;
import android.text.TextUtils;
import android.util.Log;

import cn.hotapk.fhttpserver.FHttpManager;
import cn.jpush.android.api.JPushInterface;

import com.alibaba.fastjson.JSON;
import com.liulishuo.filedownloader.FileDownloader;
import com.orhanobut.logger.AndroidLogAdapter;
import com.orhanobut.logger.Logger;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.smtt.sdk.QbSdk;

import java.io.File;
import java.util.Objects;

import org.norvotia.xiekexuetang.bean.JSDownLoadBean;
import org.norvotia.xiekexuetang.manager.jsbridge.JsApi;
import org.norvotia.xiekexuetang.network.ServerController;
import org.norvotia.xiekexuetang.utils.SharePreUtil;
import org.norvotia.xiekexuetang.utils.Utils;

public class App extends Application {

    /**
     * Null until onCreate runs; getInstance and getRootDir both depend on it.
     */
    private static App instance;
    public static IWXAPI api;
    /**
     * Created by initServer; DownloadManager adds downloaded files to its file list.
     */
    public FHttpManager fHttpManager;

    @Override
    public void onCreate() {
        super.onCreate();
        // Must come before initServer, whose first use of Constants calls getRootDir and so reads
        // instance.
        instance = this;
        initLogger();
        initJPush();
        initBaiduMap();
        initWebView();
        registToWX();
        initServer();
        Utils.init(this);
        FileDownloader.setup(this);
        checkOfflineVideo();
        initTBS();
    }

    public static App getInstance() {
        return instance;
    }

    private void initLogger() {
        Logger.addLogAdapter(new AndroidLogAdapter());
    }

    private void initJPush() {
        JPushInterface.init(this);
    }

    private void initBaiduMap() {
    }

    public void initServer() {
        // mkdirs also creates any missing parent folders of the Resource folder.
        File file = new File(Constants.filePath);
        if (!file.exists()){
            file.mkdirs();
        }
        String operatorId = SharePreUtil.getInstance().getString("operatorId");
        // A missing operatorId makes the web root the Resource folder plus "/", for example
        // ".../Resource//"; with operatorId 7 it becomes ".../Resource/7/".
        if (TextUtils.isEmpty(operatorId)){
            operatorId = "";
        }
        //1.配置Http服务器类
        fHttpManager = FHttpManager.init(this, ServerController.class);
        //设置端口号
        fHttpManager.setPort(9999);
        //setResdir(path)配置web资源文件路径
        fHttpManager.setResdir(Constants.filePath + operatorId +"/");
        //服务器支持跨域访问
        fHttpManager.setAllowCross(true);
        fHttpManager.startServer();
    }

    public void initWebView() {
    }

    //将应用注册到微信
    private void registToWX() {
        //微信开放平台上注册的应用id
        api = WXAPIFactory.createWXAPI(this, Constants.WX_APPID, true);
        //将应用的appId注册到微信
        api.registerApp(Constants.WX_APPID);
    }

    public static String getRootDir() {
        // Throws NullPointerException if called before onCreate sets instance, or if
        // getExternalFilesDir returns null, as it can when shared storage is unavailable.
        return Objects.requireNonNull(instance.getExternalFilesDir(null)).getPath();
    }

    private void checkOfflineVideo(){
        //读取离线课程信息，未下载完成的课程从已选列表中移除
        String str = SharePreUtil.getInstance().getString(JsApi.keyCourse());
        // If parsing gives no object, or the object lacks courseData or checkedCourse, the saved
        // data is left as it is.
        JSDownLoadBean bean = JSON.parseObject(str, JSDownLoadBean.class);
        if (bean == null || bean.getCourseData() == null){
            return;
        }
        if (bean.getCheckedCourse() == null){
            return;
        }
        for (JSDownLoadBean.CourseDataBean courseDataBean : bean.getCourseData()){
            // Each isDown entry whose flag is not "2" loses its offDownId from checkedCourse; for
            // example, checkedCourse [33, 44] with entry 44 at flag "1" becomes [33].
            if (courseDataBean.isIsDown() && !courseDataBean.getDownFlag().equals("2")){
                bean.getCheckedCourse().remove(courseDataBean.getOffDownId());
            }
        }
        // Written back even when nothing was removed.
        SharePreUtil.getInstance().putString(JsApi.keyCourse(), JSON.toJSONString(bean));
    }

    private void initTBS() {
        // Both callbacks only log the outcome of X5 core setup.
        QbSdk.PreInitCallback cb = new QbSdk.PreInitCallback() {

            @Override
            public void onViewInitFinished(boolean isX5Core) {
                // x5内核初始化完成的回调，true表示x5内核加载成功
                Log.d("app"," onViewInitFinished is " + isX5Core);

            }

            @Override
            public void onCoreInitFinished() {
                Log.d("app"," X5内核初始化完成接口回调 is ");
            }
        };
        //x5内核初始化接口
        QbSdk.initX5Environment(this, cb);
    }


}
