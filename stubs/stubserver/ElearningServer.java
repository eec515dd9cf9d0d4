/*
 * Stand-in for the e-learning server behind Constants.API_SERVER_URL (it can't be had here), run on
 * 127.0.0.1 by the start and the tests. A plain sign-in service whose answers are worked out from
 * each request:
 * - branchLogin.do?code=&operatorId=: the partner app's code gives the openid "openid-" + code and a ticket;
 * - branchCastStudy.do?openid=: a ticket for an openid it knows;
 * - uploadprofile.do: the multipart part "file" is stored in the upload folder, answered with its path.
 * Each answers a JSON array of one {r, ...}; r is 0 with a msg when the request can't be served,
 * also when it has no JSESSIONID cookie.
 */
package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import fi.iki.elonen.NanoHTTPD;

public class ElearningServer extends NanoHTTPD {
    private final Set<String> openids = ConcurrentHashMap.newKeySet();
    private final File uploadDir;

    /**
     * @param openids the accounts already bound to the partner app
     */
    public ElearningServer(int port, File uploadDir, String... openids) {
        super("127.0.0.1", port);
        this.uploadDir = uploadDir;
        this.openids.addAll(Arrays.asList(openids));
    }

    @Override
    public Response serve(IHTTPSession session) {
        String uri = session.getUri();
        String endpoint = uri.substring(uri.lastIndexOf('/') + 1);
        Map<String, String> files = new HashMap<>();
        try {
            session.parseBody(files);
        } catch (Exception e) {
            return answer(fail("请求无法读取：" + e.getMessage()));
        }
        Map<String, String> query = session.getParms();
        String sessionId = session.getCookies().read("JSESSIONID");
        if (sessionId == null || sessionId.isEmpty()) {
            return answer(fail("未登录"));
        }
        switch (endpoint) {
            case "branchLogin.do":
                String code = query.get("code");
                if (code == null || code.isEmpty()) {
                    return answer(fail("code不能为空"));
                }
                String openid = "openid-" + code;
                openids.add(openid);
                return answer(ok().fluentPut("ticket", UUID.randomUUID().toString()).fluentPut("openid", openid));
            case "branchCastStudy.do":
                if (!openids.contains(query.get("openid"))) {
                    return answer(fail("openid无效，请重新登录"));
                }
                return answer(ok().fluentPut("ticket", UUID.randomUUID().toString()));
            case "uploadprofile.do":
                String upload = files.get("file");
                if (upload == null) {
                    return answer(fail("没有上传文件"));
                }
                try {
                    File stored = new File(uploadDir, sessionId + "_" + query.get("file"));
                    uploadDir.mkdirs();
                    Files.copy(new File(upload).toPath(), stored.toPath(), StandardCopyOption.REPLACE_EXISTING);
                    return answer(ok().fluentPut("path", stored.getPath()));
                } catch (Exception e) {
                    return answer(fail("保存失败：" + e.getMessage()));
                }
            default:
                return newFixedLengthResponse(Response.Status.NOT_FOUND, MIME_PLAINTEXT, "Not Found");
        }
    }

    private static JSONObject ok() {
        return new JSONObject().fluentPut("r", 1).fluentPut("msg", "成功");
    }

    private static JSONObject fail(String msg) {
        return new JSONObject().fluentPut("r", 0).fluentPut("msg", msg);
    }

    private static Response answer(JSONObject body) {
        return newFixedLengthResponse(Response.Status.OK, "application/json", new JSONArray().fluentAdd(body).toJSONString());
    }
}
