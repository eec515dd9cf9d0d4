/*
 * Robolectric tests of calls that reach the stub e-learning server held in Host.elearningServer,
 * or the partner app. branchCastStudy signs in to the partner app in one of two ways. With an
 * openid it gets a 36-character ticket from the server and starts the partner's evoke screen.
 * Without one it starts the partner's login screen for a result, and the returned code is
 * exchanged for an openid and a ticket that is broadcast to the partner's receiver.
 * replaceThePicture uploads a picked image and is also run while the server is stopped.
 */
package org.norvotia.xiekexuetang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.norvotia.xiekexuetang.launch.Host;
import org.norvotia.xiekexuetang.utils.SharePreUtil;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import stubserver.ElearningServer;

@RunWith(RobolectricTestRunner.class)
public class ServerJobsTest {
    /**
     * Package of the partner app; Host.install decides whether it counts as installed.
     */
    private static final String PARTNER = "com.tfkj.activitiesofthebranch";

    @Test
    public void branchCastStudyStartsThePartnerAppWithATicket() throws Exception {
        Host host = new Host();
        // Without the partner app, the call still stores operatorId and openid before showing the
        // not-installed toast.
        host.call("branchCastStudy", "{\"openid\":\"o1\",\"operatorId\":\"7\",\"sessionId\":\"s1\"}", true);
        Host.runUntil(() -> ShadowToast.shownToastCount() > 0, 3000);
        assertEquals("您尚未安装支部工作，请先安装", ShadowToast.getTextOfLatestToast());
        assertEquals("7", SharePreUtil.getInstance().getString("operatorId"));
        assertEquals("o1", SharePreUtil.getInstance().getString("openid"));

        host.install(PARTNER);
        host.call("branchCastStudy", "{\"openid\":\"o1\",\"operatorId\":\"7\",\"sessionId\":\"s1\"}", true);
        Host.runUntil(() -> shadowOf(host.app).peekNextStartedActivity() != null, 3000);
        Intent evoke = shadowOf(host.app).getNextStartedActivity();
        assertEquals(PARTNER, evoke.getComponent().getPackageName());
        assertEquals("com.tfkj.partybuildingcloud.login.InternalEvokeActivity", evoke.getComponent().getClassName());
        // The ticket is the string the server issued; only its length is checked.
        assertEquals(36, evoke.getStringExtra("ticket").length());

        // The server rejects an openid it does not know. The wait is for a second toast, because
        // the not-installed toast was already shown.
        host.call("branchCastStudy", "{\"openid\":\"unknown\",\"operatorId\":\"7\",\"sessionId\":\"s1\"}", true);
        Host.runUntil(() -> ShadowToast.shownToastCount() > 1, 3000);
        assertEquals("openid无效，请重新登录", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void withoutOpenidThePartnerAppsLoginCodeSignsIn() throws Exception {
        Host host = new Host();
        host.install(PARTNER);
        // With no openid in the call, the partner's login screen is started for a result instead
        // of the evoke screen.
        host.call("branchCastStudy", "{\"operatorId\":\"7\",\"sessionId\":\"s1\"}", true);
        ShadowActivity.IntentForResult login = shadowOf(host.activity).peekNextStartedActivityForResult();
        assertEquals("com.tfkj.partybuildingcloud.login.ThreePartyLoginActivity", login.intent.getComponent().getClassName());

        host.returnResult(new Intent().putExtra("code", "c9"));
        Host.runUntil(() -> !shadowOf(host.app).getBroadcastIntents().isEmpty(), 3000);
        Intent ticket = shadowOf(host.app).getBroadcastIntents().get(0);
        assertEquals("com.tfkj.partybuildingcloud.login.ThreePartyLoginReceiver", ticket.getComponent().getClassName());
        assertEquals(36, ticket.getStringExtra("ticket").length());
        // The stub server maps login code c9 to the openid "openid-c9", which the app stores.
        assertEquals("openid-c9", SharePreUtil.getInstance().getString("openid"));

        // An empty code in the login result is refused with a toast before any request is made.
        shadowOf(host.activity).receiveResult(login.intent, android.app.Activity.RESULT_OK, new Intent().putExtra("code", ""));
        Host.runUntil(() -> ShadowToast.shownToastCount() > 0, 3000);
        assertEquals("code不能为空", ShadowToast.getTextOfLatestToast());

        // another operator without an openid gets the partner app's login, not the last operator's openid
        host.call("branchCastStudy", "{\"operatorId\":\"8\",\"sessionId\":\"s1\"}", true);
        assertEquals("com.tfkj.partybuildingcloud.login.ThreePartyLoginActivity",
                shadowOf(host.activity).peekNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    @Test
    public void replaceThePictureUploadsThePickedImage() throws Exception {
        Host host = new Host();
        // With an empty session id nothing is started, so no picker opens.
        host.call("replaceThePicture", "", true);
        assertNull(shadowOf(host.app).getNextStartedActivity());

        File image = File.createTempFile("face", ".png");
        Files.write(image.toPath(), new byte[]{1, 2, 3});
        // The port is kept so that the second run can restart a server on the same address that
        // the app uses.
        int port = Host.elearningServer.getListeningPort();
        // Run 0 uploads with the server up and then stops it. Run 1 checks the network failure and
        // restarts the server, with the image's folder and openid "o1", so that the shared static
        // server is running again for other tests.
        for (int run = 0; run < 2; run++) {
            host.call("replaceThePicture", "s1", true);
            host.pick(image);
            String answer = host.awaitCompletion(5000);
            if (run == 0) {
                List<JSONObject> uploaded = JSON.parseArray(answer, JSONObject.class);
                assertEquals(1, uploaded.get(0).getIntValue("r"));
                File stored = new File(uploaded.get(0).getString("path"));
                // The stored name starts with the session id and "_", and the file keeps all 3
                // bytes that were written.
                assertTrue(stored.getName().startsWith("s1_"));
                assertEquals(3, stored.length());
                Host.elearningServer.stop();
            } else {
                assertEquals("", answer);
                assertTrue(ShadowToast.showedToast("网络出错，请检查网络"));
                Host.elearningServer = new ElearningServer(port, image.getParentFile(), "o1");
                Host.elearningServer.start();
            }
        }
    }
}
