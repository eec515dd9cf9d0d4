package org.norvotia.xiekexuetang.launch;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.hardware.Camera;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.liulishuo.filedownloader.services.FileDownloadService;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.lang.management.ManagementFactory;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import fi.iki.elonen.NanoHTTPD;
import stubserver.ElearningServer;
import stubserver.WeChatApiServer;

/**
 * The Android host under Robolectric, as the start and the tests use it: starts the server stand-ins on
 * 127.0.0.1 and points the app's settings at them, gives the device this machine's disk (as one storage
 * volume) and memory, lets FileDownloader bind its service, shows MainActivity, plays the page's calls
 * through the bridge and keeps the main looper running. It opens the activities of this app that jobs
 * start, as Android does, and hands their results back. It also plays the device's camera and geocoder,
 * and the other programs: the picker, WeChat (it receives what the SDK sends, and answers), an app that
 * the app started for a result.
 */
public class Host {
    public static ElearningServer elearningServer;
    public static WeChatApiServer weChatServer;

    public final Application app = RuntimeEnvironment.getApplication();
    public final MainActivity activity;
    /** What the WeChat SDK sent to WeChat. */
    public final List<BaseReq> sentToWeChat = new CopyOnWriteArrayList<>();
    /** This app's screens that jobs opened and that are still open, the top last; MainActivity lies under them. */
    private final List<ActivityController<? extends Activity>> screens = new ArrayList<>();
    /** Each other program that was started for a result and hasn't answered, with the activity that waits for it. */
    private final Map<Intent.FilterComparison, Activity> waiting = new LinkedHashMap<>();
    /** Each open screen that was started for a result, with the activity that waits for it. */
    private final Map<Activity, Activity> resultTo = new HashMap<>();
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

    /** The texts that a window (a screen's or a dialog's) shows, in the order of its views. */
    public static List<String> texts(Window window) {
        List<String> texts = new ArrayList<>();
        for (View view : views(window.getDecorView())) {
            if (view instanceof TextView && view.getVisibility() == View.VISIBLE && ((TextView) view).length() > 0) {
                texts.add(((TextView) view).getText().toString());
            }
        }
        return texts;
    }

    /** view and the views within it, in order. */
    private static List<View> views(View view) {
        List<View> views = new ArrayList<>(Collections.singletonList(view));
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            views.addAll(views(((ViewGroup) view).getChildAt(i)));
        }
        return views;
    }

    public void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    private Activity top() {
        return screens.isEmpty() ? activity : screens.get(screens.size() - 1).get();
    }

    /**
     * Plays Android's part for the activities started since the last look: each one of this app's opens
     * (its surfaces are created), and a screen that finished closes, its result going back to the activity
     * that started it for one.
     *
     * @return what happened, a line each: an activity started, a screen opened (with its texts) or closed
     */
    public List<String> followActivities() throws ClassNotFoundException {
        List<String> happened = new ArrayList<>();
        for (int i = screens.size() - 1; i >= 0; i--) {
            Activity screen = screens.get(i).get();
            if (screen.isFinishing()) {
                screens.remove(i).pause().stop().destroy();
                Activity caller = resultTo.remove(screen);
                if (caller != null) {
                    shadowOf(caller).receiveResult(screen.getIntent(), shadowOf(screen).getResultCode(),
                            shadowOf(screen).getResultIntent());
                }
                happened.add("screen closed: " + screen.getClass().getSimpleName());
            }
        }
        for (Intent intent; (intent = shadowOf(app).getNextStartedActivity()) != null; ) {
            noteWaiting();
            happened.add("activity started: " + intent.toUri(0));
            ComponentName component = intent.getComponent();
            if (component != null && component.getPackageName().equals(app.getPackageName())) {
                ActivityController<? extends Activity> screen = Robolectric.buildActivity(
                        Class.forName(component.getClassName()).asSubclass(Activity.class), intent).setup();
                screens.add(screen);
                Activity caller = waiting.remove(new Intent.FilterComparison(intent));
                if (caller != null) {
                    resultTo.put(screen.get(), caller);
                }
                for (View view : views(screen.get().getWindow().getDecorView())) {
                    if (view instanceof SurfaceView) {
                        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) view).getFakeSurfaceHolder();
                        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
                            callback.surfaceCreated(holder);
                        }
                    }
                }
                happened.add("screen: " + screen.get().getClass().getSimpleName() + " " + texts(screen.get().getWindow()));
            }
        }
        noteWaiting();
        return happened;
    }

    /** Notes the activities that the top screen started for a result. */
    private void noteWaiting() {
        for (ShadowActivity.IntentForResult request; (request = shadowOf(top()).getNextStartedActivityForResult()) != null; ) {
            waiting.put(new Intent.FilterComparison(request.intent), top());
        }
    }

    /** The other program that the app last started for a result, and that hasn't answered, returns RESULT_OK and data. */
    public void returnResult(Intent data) throws ClassNotFoundException {
        followActivities();
        Intent.FilterComparison last = new ArrayList<>(waiting.keySet()).get(waiting.size() - 1);
        shadowOf(waiting.remove(last)).receiveResult(last.getIntent(), Activity.RESULT_OK, data);
    }

    /** The system's picker, asked by the picture selector, answers with image. */
    public void pick(File image) throws ClassNotFoundException {
        returnResult(new Intent().setData(Uri.fromFile(image)));
    }

    /** The camera of the QR scan screen on top sees a frame without a code, then a QR code of text. */
    public void camera(String text) throws WriterException {
        Camera camera = ReflectionHelpers.getField(top(), "camera");
        Camera.Size size = camera.getParameters().getPreviewSize();
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        Arrays.fill(frame, 0, size.width * size.height, (byte) 255);
        shadowOf(camera).invokePreviewCallback(frame.clone());
        BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size.width, size.height);
        for (int y = 0; y < size.height; y++) {
            for (int x = 0; x < size.width; x++) {
                frame[y * size.width + x] = (byte) (code.get(x, y) ? 0 : 255);
            }
        }
        shadowOf(camera).invokePreviewCallback(frame);
    }

    /** The device's geocoder (in robolectric.properties): it knows the places that {@link #knowPlace} gives it. */
    @Implements(Geocoder.class)
    public static class PlacesGeocoder {
        static final Map<String, Address> places = new HashMap<>();

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            Address address = places.get(latitude + "," + longitude);
            return address == null ? Collections.emptyList() : Collections.singletonList(address);
        }
    }

    /** The device's geocoder knows the place at latitude, longitude by its address: country, province, city, citycode, district, road [, building]. */
    public static void knowPlace(double latitude, double longitude, String... parts) {
        Address address = new Address(Locale.CHINA);
        address.setCountryName(parts[0]);
        address.setAdminArea(parts[1]);
        address.setLocality(parts[2]);
        address.setPostalCode(parts[3]);
        address.setSubLocality(parts[4]);
        address.setAddressLine(0, parts[5]);
        address.setPremises(parts.length > 6 ? parts[6] : null);
        PlacesGeocoder.places.put(latitude + "," + longitude, address);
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
