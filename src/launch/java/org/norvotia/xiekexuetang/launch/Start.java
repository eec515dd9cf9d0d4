package org.norvotia.xiekexuetang.launch;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * The app's start under Robolectric: creates App from the manifest, then MainActivity, and plays the
 * page: each line `METHOD ARGUMENT` of standard input is a call through the bridge. It prints what
 * comes back to the page, each toast, each activity started and each broadcast sent.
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
        private int broadcasts;

        @Test
        public void run() throws Exception {
            host = new Host();
            System.out.println("started: " + host.activity.getClass().getSimpleName() + " showing "
                    + shadowOf(host.activity.dWebView).getLastLoadedUrl());
            report();
            BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
            for (String line; (line = in.readLine()) != null; ) {
                if (line.trim().isEmpty()) {
                    continue;
                }
                int space = line.indexOf(' ');
                String method = space < 0 ? line : line.substring(0, space);
                String argument = space < 0 ? "" : line.substring(space + 1);
                JSONObject returned = new JSONObject(host.call(method, argument, true));
                if (returned.has("data")) {
                    System.out.println("return: " + returned.get("data"));
                }
                report();
            }
        }

        /** Runs the looper until nothing has happened for a second, printing what did. */
        private void report() throws InterruptedException {
            long quietSince = System.currentTimeMillis();
            while (System.currentTimeMillis() - quietSince < 1000) {
                Host.runUntil(() -> false, 50);
                boolean happened = false;
                for (String message : host.pageMessages()) {
                    System.out.println("page: " + message);
                    happened = true;
                }
                if (ShadowToast.shownToastCount() > toasts) {
                    toasts = ShadowToast.shownToastCount();
                    System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
                    happened = true;
                }
                for (Intent intent; (intent = shadowOf(host.app).getNextStartedActivity()) != null; ) {
                    System.out.println("activity started: " + intent.toUri(0));
                    happened = true;
                }
                List<Intent> sent = shadowOf(host.app).getBroadcastIntents();
                for (Intent intent : sent.subList(broadcasts, sent.size())) {
                    System.out.println("broadcast: " + intent.toUri(0));
                    happened = true;
                }
                broadcasts = sent.size();
                if (happened) {
                    quietSince = System.currentTimeMillis();
                }
            }
            System.out.flush();
        }
    }
}
