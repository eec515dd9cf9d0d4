package org.norvotia.xiekexuetang.launch;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.AbstractMap;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * The app's start under Robolectric: creates App from the manifest, then MainActivity, and plays the
 * page: each line `METHOD ARGUMENT` of standard input is a call through the bridge. The main looper
 * keeps turning while no line has come; lines that were already waiting run once the app has been quiet
 * for a second, a line typed later at once. It prints as it happens what comes back to the page, each
 * toast, each dialog shown (with its texts), each activity started, each screen of the app that opens
 * (with its texts) or closes, and each broadcast sent. The user has allowed the app's permissions; the
 * device's id comes from this machine's name. Lines starting with ! play the
 * device and the other programs: `!location LAT LNG [COUNTRY PROVINCE CITY CITYCODE DISTRICT ROAD
 * [BUILDING]]` (a GPS fix, and the address that the geocoder knows there), `!camera TEXT` (the QR scan
 * screen's camera sees a QR code of TEXT), `!install PACKAGE`, `!result KEY VALUE` (the other app last
 * started for a result returns that extra), `!pick FILE` (the picker's answer), `!wechat ERRCODE [CODE]`
 * (WeChat answers the last request, with the sign-in code).
 */
public class Start {

    public static void main(String[] args) {
        Result result = new JUnitCore().run(Session.class);
        result.getFailures().forEach(failure -> System.err.println(failure.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    public static class Session {
        private Host host;
        private int toasts;
        private int dialogs;
        private int broadcasts;
        private int weChatRequests;

        @Test
        public void run() throws Exception {
            BlockingQueue<Map.Entry<Long, String>> lines = readInput();
            host = new Host();
            shadowOf(host.app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CAMERA);
            Settings.Secure.putString(host.app.getContentResolver(), Settings.Secure.ANDROID_ID,
                    String.format("%016x", InetAddress.getLocalHost().getHostName().hashCode()));
            System.out.println("started: " + host.activity.getClass().getSimpleName() + " showing "
                    + shadowOf(host.activity.dWebView).getLastLoadedUrl());
            long lastTaken = System.currentTimeMillis();
            long quietSince = lastTaken;
            while (true) {
                Map.Entry<Long, String> next = lines.peek();
                long now = System.currentTimeMillis();
                // a line that was waiting when the last one was taken runs once the app is quiet, one typed since at once
                if (next != null && (now - quietSince >= 1000 || next.getValue() != null && next.getKey() > lastTaken)) {
                    lines.remove();
                    if (next.getValue() == null) {
                        break;
                    }
                    lastTaken = now;
                    quietSince = now;
                    call(next.getValue());
                }
                if (report()) {
                    quietSince = System.currentTimeMillis();
                }
            }
        }

        /** Reads standard input on a thread of its own, each line with the time it came; null at its end. */
        private static BlockingQueue<Map.Entry<Long, String>> readInput() {
            BlockingQueue<Map.Entry<Long, String>> lines = new LinkedBlockingQueue<>();
            Thread reader = new Thread(() -> {
                try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
                    for (String line; (line = in.readLine()) != null; ) {
                        lines.add(new AbstractMap.SimpleEntry<>(System.currentTimeMillis(), line));
                    }
                } catch (IOException ignored) {
                    // the end of input, as below
                }
                lines.add(new AbstractMap.SimpleEntry<>(System.currentTimeMillis(), null));
            });
            reader.setDaemon(true);
            reader.start();
            return lines;
        }

        private void call(String line) {
            if (line.trim().isEmpty()) {
                return;
            }
            int space = line.indexOf(' ');
            String method = space < 0 ? line : line.substring(0, space);
            String argument = space < 0 ? "" : line.substring(space + 1);
            try {
                if (method.startsWith("!")) {
                    outside(method, argument.split(" "));
                } else {
                    JSONObject returned = new JSONObject(host.call(method, argument, true));
                    if (returned.has("data")) {
                        System.out.println("return: " + returned.get("data"));
                    }
                }
            } catch (Exception e) {
                Throwable cause = e;
                while (cause.getCause() != null) {
                    cause = cause.getCause();
                }
                System.out.println("failed: " + cause);
            }
        }

        private void outside(String what, String[] args) throws Exception {
            if (what.equals("!location")) {
                if (args.length > 2) {
                    Host.knowPlace(Double.parseDouble(args[0]), Double.parseDouble(args[1]),
                            Arrays.copyOfRange(args, 2, args.length));
                }
                Location fix = new Location(LocationManager.GPS_PROVIDER);
                fix.setLatitude(Double.parseDouble(args[0]));
                fix.setLongitude(Double.parseDouble(args[1]));
                fix.setTime(System.currentTimeMillis());
                shadowOf(host.app.getSystemService(LocationManager.class)).simulateLocation(fix);
            } else if (what.equals("!camera")) {
                host.camera(String.join(" ", args));
            } else if (what.equals("!install")) {
                host.install(args[0]);
            } else if (what.equals("!result")) {
                host.returnResult(new Intent().putExtra(args[0], args.length > 1 ? args[1] : ""));
            } else if (what.equals("!pick")) {
                host.pick(new File(args[0]));
            } else if (what.equals("!wechat")) {
                BaseResp resp = host.sentToWeChat.get(host.sentToWeChat.size() - 1) instanceof SendAuth.Req ? new SendAuth.Resp() : new SendMessageToWX.Resp();
                resp.errCode = Integer.parseInt(args[0]);
                if (resp instanceof SendAuth.Resp && args.length > 1) {
                    ((SendAuth.Resp) resp).code = args[1];
                }
                host.weChatAnswers(resp);
            } else {
                System.out.println("unknown: " + what);
            }
        }

        private static String describe(BaseReq req) {
            if (req instanceof SendMessageToWX.Req) {
                SendMessageToWX.Req share = (SendMessageToWX.Req) req;
                return "share scene " + share.scene + ": " + ((WXWebpageObject) share.message.mediaObject).webpageUrl + " \""
                        + share.message.title + "\" \"" + share.message.description + "\", thumbnail of "
                        + (share.message.thumbData == null ? 0 : share.message.thumbData.length) + " bytes";
            }
            return "sign-in, scope " + ((SendAuth.Req) req).scope;
        }

        /** Turns the looper for 50 ms, printing what happened; says whether anything did. */
        private boolean report() throws Exception {
            Host.runUntil(() -> false, 50);
            boolean happened = false;
            List<Dialog> shown = ShadowDialog.getShownDialogs();
            for (Dialog dialog : shown.subList(dialogs, shown.size())) {
                System.out.println("dialog: " + Host.texts(dialog.getWindow()));
                happened = true;
            }
            dialogs = shown.size();
            for (String message : host.pageMessages()) {
                System.out.println("page: " + message);
                happened = true;
            }
            if (ShadowToast.shownToastCount() > toasts) {
                toasts = ShadowToast.shownToastCount();
                System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
                happened = true;
            }
            for (String line : host.followActivities()) {
                System.out.println(line);
                happened = true;
            }
            List<Intent> sent = shadowOf(host.app).getBroadcastIntents();
            for (Intent intent : sent.subList(broadcasts, sent.size())) {
                System.out.println("broadcast: " + intent.toUri(0));
                happened = true;
            }
            broadcasts = sent.size();
            for (BaseReq req : host.sentToWeChat.subList(weChatRequests, host.sentToWeChat.size())) {
                System.out.println("to WeChat: " + describe(req));
                happened = true;
            }
            weChatRequests = host.sentToWeChat.size();
            System.out.flush();
            return happened;
        }
    }
}
