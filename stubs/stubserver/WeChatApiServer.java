/*
 * Stand-in for WeChat's sign-in API (it can't be had here), run on 127.0.0.1 by the start and the tests:
 * - sns/oauth2/access_token?appid=&secret=&code=&grant_type=: a new access token for the user "openid-" + code;
 * - sns/userinfo?access_token=&openid=: that user's info, for a token it gave out.
 * A request it can't serve gets WeChat's {errcode, errmsg}.
 */
package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import fi.iki.elonen.NanoHTTPD;

public class WeChatApiServer extends NanoHTTPD {
    private final Map<String, String> tokens = new ConcurrentHashMap<>();

    public WeChatApiServer(int port) {
        super("127.0.0.1", port);
    }

    @Override
    public Response serve(IHTTPSession session) {
        Map<String, String> query = session.getParms();
        JSONObject body;
        if (session.getUri().endsWith("sns/oauth2/access_token")) {
            String code = query.get("code");
            // Any appid and secret pass once present, and a code can be used again, whereas WeChat
            // checks both and takes each code only once.
            if (code == null || code.isEmpty() || query.get("appid") == null || query.get("secret") == null) {
                body = error(40029, "invalid code");
            } else {
                String token = UUID.randomUUID().toString();
                tokens.put(token, "openid-" + code);
                body = new JSONObject().fluentPut("access_token", token).fluentPut("expires_in", 7200)
                        .fluentPut("refresh_token", UUID.randomUUID().toString())
                        .fluentPut("openid", tokens.get(token)).fluentPut("scope", "snsapi_userinfo");
            }
        } else if (session.getUri().endsWith("sns/userinfo")) {
            String openid = query.get("openid");
            // Tokens stay valid for the server's whole life, although the answer claims 7200
            // seconds.
            if (openid == null || !openid.equals(tokens.get(query.get("access_token")))) {
                body = error(40001, "invalid credential, access_token is invalid");
            } else {
                body = new JSONObject().fluentPut("openid", openid).fluentPut("nickname", "user " + openid)
                        .fluentPut("sex", 0).fluentPut("province", "").fluentPut("city", "").fluentPut("country", "CN")
                        .fluentPut("headimgurl", "http://127.0.0.1:" + getListeningPort() + "/head/" + openid + ".png")
                        .fluentPut("privilege", new JSONArray()).fluentPut("unionid", "union-" + openid);
            }
        } else {
            return newFixedLengthResponse(Response.Status.NOT_FOUND, MIME_PLAINTEXT, "Not Found");
        }
        return newFixedLengthResponse(Response.Status.OK, "application/json", body.toJSONString());
    }

    private static JSONObject error(int code, String msg) {
        return new JSONObject().fluentPut("errcode", code).fluentPut("errmsg", msg);
    }
}
