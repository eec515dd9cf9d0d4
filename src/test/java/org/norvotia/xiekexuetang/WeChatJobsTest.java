/*
 * Robolectric tests of the WeChat calls. Host records each request sent to WeChat in sentToWeChat,
 * and weChatAnswers feeds a response back so that the app's handling of it shows in toasts or in
 * the page's answer. Sharing fetches a served image and sends it as a thumbnail. Login sends an
 * auth request whose returned code the stub server turns into user info.
 */
package org.norvotia.xiekexuetang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.norvotia.xiekexuetang.launch.Host;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class WeChatJobsTest {
    @Test
    public void shareWeChatSendsTheWebPageWithAThumbnail() throws Exception {
        // The served image is 240x300, so the test can check that the thumbnail is scaled to
        // 120x150, half of each side with the 4:5 ratio kept.
        File site = Files.createTempDirectory("img").toFile();
        try (FileOutputStream out = new FileOutputStream(new File(site, "t.png"))) {
            Bitmap.createBitmap(240, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        String image = Host.serveFolder(site) + "t.png";
        Host host = new Host();

        // "type":1 selects the timeline scene, as the assertion on req.scene shows.
        host.call("shareWeChat", "{\"webpageUrl\":\"http://e.example/c/1\",\"title\":\"课程\",\"description\":\"简介\",\"imageUrl\":\""
                + image + "\",\"type\":1}", false);
        // The request is sent only after the image has been downloaded, so the test polls for up
        // to 5000 ms.
        assertTrue(Host.runUntil(() -> !host.sentToWeChat.isEmpty(), 5000));
        SendMessageToWX.Req req = (SendMessageToWX.Req) host.sentToWeChat.get(0);
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, req.scene);
        assertEquals("http://e.example/c/1", ((WXWebpageObject) req.message.mediaObject).webpageUrl);
        assertEquals("课程", req.message.title);
        assertEquals("简介", req.message.description);
        Bitmap thumb = BitmapFactory.decodeByteArray(req.message.thumbData, 0, req.message.thumbData.length);
        assertEquals(120, thumb.getWidth());
        assertEquals(150, thumb.getHeight());

        // A new Resp keeps errCode at its default 0, which counts as a successful share.
        SendMessageToWX.Resp shared = new SendMessageToWX.Resp();
        host.weChatAnswers(shared);
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
        // The same response object is reused: setting the cancel code turns the answer into the
        // cancelled-share toast.
        shared.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        host.weChatAnswers(shared);
        assertEquals("取消分享", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void authWeChatLoginGetsTheUsersInfo() throws Exception {
        Host host = new Host();
        host.call("authWeChatLogin", "{}", true);
        assertEquals("snsapi_userinfo", ((SendAuth.Req) host.sentToWeChat.get(0)).scope);

        SendAuth.Resp resp = new SendAuth.Resp();
        // The stub server maps code wxc1 to openid "openid-wxc1" and nickname "user openid-wxc1",
        // and the app answers the page with that user JSON.
        resp.code = "wxc1";
        host.weChatAnswers(resp);
        JSONObject user = JSON.parseObject(host.awaitCompletion(5000));
        assertEquals("openid-wxc1", user.getString("openid"));
        assertEquals("user openid-wxc1", user.getString("nickname"));

        // The cancel and denied codes each give their own toast, and the page gets no further
        // answer.
        resp.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        host.weChatAnswers(resp);
        assertEquals("取消登录", ShadowToast.getTextOfLatestToast());
        resp.errCode = BaseResp.ErrCode.ERR_AUTH_DENIED;
        host.weChatAnswers(resp);
        assertEquals("拒绝授权", ShadowToast.getTextOfLatestToast());
    }
}
