package org.norvotia.xiekexuetang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.norvotia.xiekexuetang.base.App;
import org.norvotia.xiekexuetang.launch.Host;
import org.norvotia.xiekexuetang.wxapi.WXEntryActivity;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class WeChatJobsTest {
    private final List<BaseReq> sentToWeChat = new CopyOnWriteArrayList<>();

    /** WeChat's side: it receives what the SDK sends. */
    private void weChatReceivesRequests() {
        final IWXAPI sdk = App.api;
        App.api = (IWXAPI) Proxy.newProxyInstance(IWXAPI.class.getClassLoader(), new Class<?>[]{IWXAPI.class},
                (proxy, method, args) -> {
                    if (method.getName().equals("sendReq")) {
                        sentToWeChat.add((BaseReq) args[0]);
                    }
                    return method.invoke(sdk, args);
                });
    }

    /** WeChat's answer, as it starts WXEntryActivity with it. */
    private static void weChatAnswers(Host host, BaseResp resp) throws Exception {
        Bundle extras = new Bundle();
        resp.toBundle(extras);
        String content = "weixin://sendresp?appid=WX_APP_ID_PLACEHOLDER";
        Intent answer = new Intent(host.app, WXEntryActivity.class).putExtras(extras)
                .putExtra("wx_token_key", "com.tencent.mm.openapi.token")
                .putExtra("_mmessage_content", content)
                .putExtra("_mmessage_sdkVersion", 0x27000D00)
                .putExtra("_mmessage_appPackage", "com.tencent.mm")
                .putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.a.a(content, 0x27000D00, "com.tencent.mm"));
        Robolectric.buildActivity(WXEntryActivity.class, answer).setup();
    }

    @Test
    public void shareWeChatSendsTheWebPageWithAThumbnail() throws Exception {
        File site = Files.createTempDirectory("img").toFile();
        try (FileOutputStream out = new FileOutputStream(new File(site, "t.png"))) {
            Bitmap.createBitmap(240, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        String image = Host.serveFolder(site) + "t.png";
        Host host = new Host();
        weChatReceivesRequests();

        host.call("shareWeChat", "{\"webpageUrl\":\"http://e.example/c/1\",\"title\":\"课程\",\"description\":\"简介\",\"imageUrl\":\""
                + image + "\",\"type\":1}", false);
        assertTrue(Host.runUntil(() -> !sentToWeChat.isEmpty(), 5000));
        SendMessageToWX.Req req = (SendMessageToWX.Req) sentToWeChat.get(0);
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, req.scene);
        assertEquals("http://e.example/c/1", ((WXWebpageObject) req.message.mediaObject).webpageUrl);
        assertEquals("课程", req.message.title);
        assertEquals("简介", req.message.description);
        Bitmap thumb = BitmapFactory.decodeByteArray(req.message.thumbData, 0, req.message.thumbData.length);
        assertEquals(120, thumb.getWidth());
        assertEquals(150, thumb.getHeight());

        SendMessageToWX.Resp shared = new SendMessageToWX.Resp();
        weChatAnswers(host, shared);
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
        shared.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        weChatAnswers(host, shared);
        assertEquals("取消分享", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void authWeChatLoginGetsTheUsersInfo() throws Exception {
        Host host = new Host();
        weChatReceivesRequests();
        host.call("authWeChatLogin", "{}", true);
        assertEquals("snsapi_userinfo", ((SendAuth.Req) sentToWeChat.get(0)).scope);

        SendAuth.Resp resp = new SendAuth.Resp();
        resp.code = "wxc1";
        weChatAnswers(host, resp);
        JSONObject user = JSON.parseObject(host.awaitCompletion(5000));
        assertEquals("openid-wxc1", user.getString("openid"));
        assertEquals("user openid-wxc1", user.getString("nickname"));

        resp.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        weChatAnswers(host, resp);
        assertEquals("取消登录", ShadowToast.getTextOfLatestToast());
        resp.errCode = BaseResp.ErrCode.ERR_AUTH_DENIED;
        weChatAnswers(host, resp);
        assertEquals("拒绝授权", ShadowToast.getTextOfLatestToast());
    }
}
