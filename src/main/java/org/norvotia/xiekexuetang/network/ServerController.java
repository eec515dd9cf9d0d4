/*
 * Request handlers for the embedded fhttpserver that return a local file named by the filePath
 * parameter. Each handler checks that the file exists and lies inside Constants.filePath, using
 * DownloadManager.isInsideDir. It then streams the file as a chunked octet-stream with range and
 * attachment headers.
 */
package org.norvotia.xiekexuetang.network;

import cn.hotapk.fhttpserver.NanoHTTPD;
import cn.hotapk.fhttpserver.annotation.RequestMapping;
import cn.hotapk.fhttpserver.annotation.RequestParam;

import com.orhanobut.logger.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

import org.norvotia.xiekexuetang.base.Constants;
import org.norvotia.xiekexuetang.manager.jsbridge.DownloadManager;

public class ServerController {
    @RequestMapping("/")

    public NanoHTTPD.Response asses(@RequestParam("filePath")String filePath) {
        Logger.e("收到数据请求："+filePath);
        File file = new File(filePath);
        // A refusal still answers with status OK and a plain-text body, so clients must tell a
        // refusal apart by content type or body.
        if (!file.exists() || !DownloadManager.isInsideDir(Constants.filePath, filePath)) {
            return NanoHTTPD.newFixedLengthResponse(NanoHTTPD.Response.Status.OK, "application/text", "文件不存在");
        }
        NanoHTTPD.Response response=null;
        try {
            // NanoHTTPD reads the FileInputStream in chunks while sending, so the file is not
            // loaded into memory first.
            response = NanoHTTPD.newChunkedResponse(NanoHTTPD.Response.Status.OK, "application/octet-stream", new FileInputStream(file));

        } catch (FileNotFoundException e) {
            e.printStackTrace();
            // Reached if the file disappears or cannot be opened between the check and the open.
            return NanoHTTPD.newFixedLengthResponse(NanoHTTPD.Response.Status.OK, "application/text", "文件不存在");
        }
        response.addHeader("Accept-Ranges", "bytes");
        // The filename header carries the whole path as the request gave it.
        response.addHeader("Content-Disposition", "attachment; filename=" + filePath);
        return response;
    }



    /**
     * RequestMapping注解中的参数为请求的路径
     */
    @RequestMapping("videoFile")
    public NanoHTTPD.Response videoFile(@RequestParam("filePath")String filePath) {
        Logger.e("收到数据请求："+filePath);
        File file = new File(filePath);
        if (!file.exists() || !DownloadManager.isInsideDir(Constants.filePath, filePath)) {
            return NanoHTTPD.newFixedLengthResponse(NanoHTTPD.Response.Status.OK, "application/text", "文件不存在");
        }
        NanoHTTPD.Response response=null;
        try {
            response = NanoHTTPD.newChunkedResponse(NanoHTTPD.Response.Status.OK, "application/octet-stream", new FileInputStream(file));

        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return NanoHTTPD.newFixedLengthResponse(NanoHTTPD.Response.Status.OK, "application/text", "文件不存在");
        }
        response.addHeader("Accept-Ranges", "bytes");
        response.addHeader("Content-Disposition", "attachment; filename=" + filePath);
        return response;
    }

}
