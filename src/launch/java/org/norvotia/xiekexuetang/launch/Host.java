package org.norvotia.xiekexuetang.launch;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.os.Looper;
import android.webkit.WebView;

import com.liulishuo.filedownloader.services.FileDownloadService;
import com.luck.picture.lib.PictureSelectorActivity;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import org.json.JSONObject;
import org.json.JSONTokener;
import org.norvotia.xiekexuetang.base.App;
import org.norvotia.xiekexuetang.ui.MainActivity;
import org.norvotia.xiekexuetang.utils.rxJava.Constants;
import org.norvotia.xiekexuetang.wxapi.WXEntryActivity;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.lang.management.ManagementFactory;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import fi.iki.elonen.NanoHTTPD;
import stubserver.ElearningServer;
import stubserver.WeChatApiServer;

/**
 * The Android host under Robolectric, as the start and the tests use it: starts the server stand-ins on
 * 127.0.0.1 and points the app's settings at them, gives the device this machine's disk (as one storage
 * volume) and memory, lets FileDownloader bind its service, shows MainActivity, plays the page's calls
 * through the bridge and keeps the main looper running. It also plays the other programs: the picker,
 * WeChat (it receives what the SDK sends, and answers), an app that MainActivity started for a result.
 */
public class Host {
    public static ElearningServer elearningServer;
    public static WeChatApiServer weChatServer;

    public final Application app = RuntimeEnvironment.getApplication();
    public final MainActivity activity;
    /** What the WeChat SDK sent to WeChat. */
    public final List<BaseReq> sentToWeChat = new CopyOnWriteArrayList<>();
    private int pageMessagesRead;
    private int callbacks;

    public Host() throws Exception {
        startServers();
        File disk = new File("/");
        ShadowStatFs.registerStats(disk, (int) (disk.getTotalSpace() / 4096), (int) (disk.getFreeSpace() / 4096),
                (int) (disk.getUsableSpace() / 4096));
        com.sun.management.OperatingSystemMXBean machine =
                (com.sun.management.OperatingSystemMXBean) ManagementFactory.getOperatingSystemMXBean();
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        memory.totalMem = machine.getTotalMemorySize();
        memory.availMem = machine.getFreeMemorySize();
        shadowOf(app.getSystemService(ActivityManager.class)).setMemoryInfo(memory);
        // one storage volume, as on a device: the public folders lie in it
        ShadowEnvironment.setExternalStorageDirectory(
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getParentFile().toPath());
        IBinder binder = Robolectric.buildService(FileDownloadService.SeparateProcessService.class).create().get().onBind(new Intent());
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, FileDownloadService.SeparateProcessService.class), binder);
        final IWXAPI sdk = App.api;
        App.api = (IWXAPI) Proxy.newProxyInstance(IWXAPI.class.getClassLoader(), new Class<?>[]{IWXAPI.class},
                (proxy, method, args) -> {
                    if (method.getName().equals("sendReq")) {
                        sentToWeChat.add((BaseReq) args[0]);
                    }
                    return method.invoke(sdk, args);
                });
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        pageMessagesRead = ShadowLog.getLogsForTag("DWebView").size();
    }

    /**
     * Starts the server stand-ins once in this process and points Constants.API_SERVER_URL and
     * Constants.WX_API_URL at them.
     */
    private static synchronized void startServers() throws Exception {
        if (elearningServer != null) {
            return;
        }
        elearningServer = new ElearningServer(0, Files.createTempDirectory("uploads").toFile(), "o1");
        elearningServer.start();
        weChatServer = new WeChatApiServer(0);
        weChatServer.start();
        Constants.API_SERVER_URL = "http://127.0.0.1:" + elearningServer.getListeningPort() + "/elearning2/";
        Constants.WX_API_URL = "http://127.0.0.1:" + weChatServer.getListeningPort() + "/";
    }

    /**
     * The page's call of method with its argument (a JSON text or a plain string, as the page passes it),
     * with a callback when async.
     *
     * @return what the call returns at once: {"code":0,"data":...}
     */
    public String call(String method, String argument, boolean async) throws Exception {
        Object bridge = shadowOf((WebView) activity.dWebView).getJavascriptInterface("_dsbridge");
        Method call = bridge.getClass().getMethod("call", String.class, String.class);
        call.setAccessible(true);
        String trimmed = argument.trim();
        Object data = trimmed.startsWith("{") || trimmed.startsWith("[") ? new JSONTokener(trimmed).nextValue() : argument;
        JSONObject args = new JSONObject().put("data", data);
        if (async) {
            args.put("_dscbstub", "dscb" + callbacks++);
        }
        return (String) call.invoke(bridge, method, args.toString());
    }

    /** The scripts sent to the page since the last look. */
    public List<String> pageMessages() {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("DWebView");
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : logs.subList(pageMessagesRead, logs.size())) {
            messages.add(item.msg);
        }
        pageMessagesRead = logs.size();
        return messages;
    }

    /** The next script sent to the page within timeoutMs, or null. */
    public String awaitPageMessage(long timeoutMs) throws InterruptedException {
        runUntil(() -> ShadowLog.getLogsForTag("DWebView").size() > pageMessagesRead, timeoutMs);
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("DWebView");
        return logs.size() > pageMessagesRead ? logs.get(pageMessagesRead++).msg : null;
    }

    /** The value that the next completion within timeoutMs hands to the page's callback, or null. */
    public String awaitCompletion(long timeoutMs) throws Exception {
        String message = awaitPageMessage(timeoutMs);
        return message == null ? null
                : (String) new JSONTokener(message.substring(message.indexOf('(') + 1, message.length() - 1)).nextValue();
    }

    /** Runs the main looper, with background work going on, until done holds or timeoutMs has passed. */
    public static boolean runUntil(BooleanSupplier done, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        return true;
    }

    public void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    /** The activity that MainActivity last started for a result ends with RESULT_OK and data. */
    public void returnResult(Intent data) {
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_OK, data);
    }

    /** The system's picker, asked by the picture selector that was just started, answers with image. */
    public void pick(File image) {
        PictureSelectorActivity picker = Robolectric.buildActivity(PictureSelectorActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        Intent pick = shadowOf(picker).getNextStartedActivityForResult().intent;
        shadowOf(picker).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
    }

    /** WeChat's answer, as WeChat starts WXEntryActivity with it. */
    public void weChatAnswers(BaseResp resp) {
        Bundle extras = new Bundle();
        resp.toBundle(extras);
        String content = "weixin://sendresp?appid=" + org.norvotia.xiekexuetang.base.Constants.WX_APPID;
        int sdkVersion = 0x27000D00;
        Intent answer = new Intent(app, WXEntryActivity.class).putExtras(extras)
                .putExtra("wx_token_key", "com.tencent.mm.openapi.token")
                .putExtra("_mmessage_content", content)
                .putExtra("_mmessage_sdkVersion", sdkVersion)
                .putExtra("_mmessage_appPackage", "com.tencent.mm")
                .putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.a.a(content, sdkVersion, "com.tencent.mm"));
        Robolectric.buildActivity(WXEntryActivity.class, answer).setup();
    }

    /**
     * Serves the files of folder on 127.0.0.1, as a web site with downloads would.
     *
     * @return the base URL, ending in /
     */
    public static String serveFolder(final File folder) throws Exception {
        NanoHTTPD server = new NanoHTTPD("127.0.0.1", 0) {
            @Override
            public Response serve(IHTTPSession session) {
                File file = new File(folder, session.getUri());
                try {
                    return newFixedLengthResponse(Response.Status.OK, "application/octet-stream",
                            new FileInputStream(file), file.length());
                } catch (FileNotFoundException e) {
                    return newFixedLengthResponse(Response.Status.NOT_FOUND, MIME_PLAINTEXT, "Not Found");
                }
            }
        };
        server.start();
        return "http://127.0.0.1:" + server.getListeningPort() + "/";
    }
}
