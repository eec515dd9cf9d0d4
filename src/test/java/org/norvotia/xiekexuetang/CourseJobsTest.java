/*
 * Robolectric tests that drive the course download jobs through Host, which calls a named job with
 * a JSON argument and collects what is sent to the page. The first test serves files from a
 * temporary folder and from a throttled local NanoHTTPD server. It then checks, in order: progress
 * pushes during a held download, a second request that pushes nothing, success and failure
 * messages for each course, the stored list, the file server on port 9999, and deleteCourse. The
 * steps share one Host and one login, so their order matters. The second test seeds stored data
 * and reruns App start-up.
 */
package org.norvotia.xiekexuetang;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.norvotia.xiekexuetang.base.App;
import org.norvotia.xiekexuetang.base.Constants;
import org.norvotia.xiekexuetang.launch.Host;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import fi.iki.elonen.NanoHTTPD;

@RunWith(RobolectricTestRunner.class)
public class CourseJobsTest {

    /**
     * Builds one courseData entry as JSON text; downFlag is the stored download state passed to
     * the job, and isDown is always true.
     */
    private static String course(String id, String type, String url, String downFlag) {
        return "{\"offDownId\":\"" + id + "\",\"offDownType\":\"" + type + "\",\"isDown\":true,\"downFlag\":\""
                + downFlag + "\",\"mobilePlayAddress\":\"" + url + "\"}";
    }

    /**
     * Reads a whole response body; used to query the app's local file server on port 9999.
     */
    private static byte[] get(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        }
    }

    @Test
    public void setDdownloadCourseDownloadsEachCourseAndTellsThePage() throws Exception {
        // Two source files: a 300000-byte video with one nonzero byte, so a file of zeros would
        // not match it, and a tiny PDF.
        File site = Files.createTempDirectory("site").toFile();
        byte[] video = new byte[300000];
        video[7] = 7;
        Files.write(new File(site, "a.mp4").toPath(), video);
        Files.write(new File(site, "b.pdf").toPath(), "%PDF-1.4".getBytes());
        // File names are appended straight to the base URL this returns.
        String base = Host.serveFolder(site);
        Host host = new Host();
        // Logs in operator 7; later assertions find this operator's downloads under
        // Constants.filePath + "7/".
        host.call("setIosData", "{\"logInDate\":{\"operatorId\":\"7\"}}", false);

        // a download under way: the page is pushed its progress, and getDownloadProgress answers it
        final CountDownLatch release = new CountDownLatch(1);
        // This server answers a one-byte range probe with a total of 100000. It then sends the
        // body 1000 bytes per read with a 15 ms pause, and blocks at 50000 bytes until release is
        // counted down.
        NanoHTTPD slow = new NanoHTTPD("127.0.0.1", 0) {
            @Override
            public Response serve(IHTTPSession session) {
                // The range bytes=0-0 gets a partial response whose Content-Range gives the total
                // length, 100000.
                if ("bytes=0-0".equals(session.getHeaders().get("range"))) {
                    Response trial = newFixedLengthResponse(Response.Status.PARTIAL_CONTENT, "video/mp4", "\0");
                    trial.addHeader("Content-Range", "bytes 0-0/100000");
                    return trial;
                }
                InputStream halfSlowlyThenWait = new InputStream() {
                    int sent;

                    @Override
                    public int read() {
                        return -1;
                    }

                    @Override
                    public int read(byte[] buffer, int offset, int length) throws java.io.IOException {
                        try {
                            Thread.sleep(15);
                            // After 50 reads of 1000 bytes, sent is 50000, so the 51st read waits
                            // on the latch and holds the download at half.
                            if (sent == 50000) {
                                release.await();
                            }
                        } catch (InterruptedException e) {
                            throw new java.io.IOException(e);
                        }
                        int n = Math.min(1000, length);
                        sent += n;
                        return n;
                    }
                };
                // The declared length of 100000 ends the response after 100 reads of 1000 bytes.
                return newFixedLengthResponse(Response.Status.OK, "video/mp4", halfSlowlyThenWait, 100000);
            }
        };
        slow.start();
        String slowCourse = "http://127.0.0.1:" + slow.getListeningPort() + "/c.mp4";
        // Course 65 is a PDF from the folder server, and course 66 is the held video.
        host.call("setDdownloadCourse", "{\"operatorId\":\"7\",\"checkedCourse\":[\"65\",\"66\"],\"courseData\":["
                + course("65", "pdf", base + "b.pdf", "0") + "," + course("66", "mp4", slowCourse, "0") + "]}", true);
        // Pushes are drained until none arrives for 500 ms. The slow server is held at 50000 of
        // 100000 bytes by then, so the last push carries that course's progress.
        String lastPushed = host.awaitPageMessage(5000);
        for (String pushed; (pushed = host.awaitPageMessage(500)) != null; ) {
            lastPushed = pushed;
        }
        // The pushed text holds escaped JSON, so the pattern matches progress\": followed by
        // digits. Half of the file reads as 50, and at least 40 is required.
        String progress = lastPushed.replaceAll(".*progress\\\\\":(\\d+).*", "$1");
        assertTrue(lastPushed, Integer.parseInt(progress) >= 40);
        host.call("getDownloadProgress", "{}", true);
        // getDownloadProgress reports the held course with the same figure, as a string.
        assertEquals(JSON.parseObject("{\"offDownId\":\"66\",\"progress\":\"" + progress + "\"}"), JSON.parseObject(host.awaitCompletion(1000)));
        // while a queued course is still downloading, another request starts no second queue
        host.call("setDdownloadCourse", "{\"operatorId\":\"7\",\"checkedCourse\":[\"65\",\"66\",\"67\"],\"courseData\":["
                + course("65", "pdf", base + "b.pdf", "2") + "," + course("66", "mp4", slowCourse, "1") + ","
                + course("67", "pdf", base + "b.pdf", "0") + "]}", true);
        // The new request marks 65 as done (2) and 66 as under way (1); a push here would show it
        // had started work of its own.
        assertNull(host.awaitPageMessage(1000));
        // Freeing the server lets 66 finish, and pushes are read up to its downloadData message,
        // so the next request starts with the queue idle.
        release.countDown();
        for (String pushed = ""; !pushed.contains("kxxt.downloadData"); ) {
            pushed = host.awaitPageMessage(5000);
        }
        slow.stop();

        // three courses, the third failing
        host.call("setDdownloadCourse", "{\"operatorId\":\"7\",\"checkedCourse\":[\"33\",\"44\",\"55\"],\"courseData\":["
                + course("33", "mp4", base + "a.mp4", "0") + "," + course("44", "pdf", base + "b.pdf", "0") + ","
                + course("55", "mp4", base + "gone.mp4", "0") + "]}", true);
        // Reads pushes until three downloadData messages are seen or nothing arrives for 10 s, and
        // records whether any progress push came.
        List<String> data = new ArrayList<>();
        boolean progressed = false;
        for (String message; data.size() < 3 && (message = host.awaitPageMessage(10000)) != null; ) {
            progressed |= message.contains("kxxt.downloadProgress");
            if (message.contains("kxxt.downloadData")) {
                data.add(message);
            }
        }
        assertTrue(progressed);
        assertEquals(3, data.size());
        // The messages arrive in course order: 33 first with 下载成功, and 55 last with 下载失败, because
        // gone.mp4 is not in the served folder.
        assertTrue(data.get(0), data.get(0).contains("\\\"offDownId\\\":\\\"33\\\"") && data.get(0).contains("下载成功"));
        assertTrue(data.get(2), data.get(2).contains("\\\"offDownId\\\":\\\"55\\\"") && data.get(2).contains("下载失败"));
        File downloaded = new File(Constants.filePath + "7/33.mp4");
        // The saved file is named from the course id and type under the operator's folder, and it
        // matches the source byte for byte.
        assertArrayEquals(video, Files.readAllBytes(downloaded.toPath()));

        // the stored course, as getOffCourseList answers it
        host.call("getOffCourseList", "{}", true);
        // downFlag 2 marks a finished course and 3 a failed one. downSize is 300000 / 1024 =
        // 292.97KB, in the format of FileSizeUtil.
        JSONObject stored = JSON.parseObject(host.awaitCompletion(1000));
        assertEquals("2", stored.getJSONArray("courseData").getJSONObject(0).getString("downFlag"));
        assertEquals("292.97KB", stored.getJSONArray("courseData").getJSONObject(0).getString("downSize"));
        assertEquals("2", stored.getJSONArray("courseData").getJSONObject(1).getString("downFlag"));
        assertEquals("3", stored.getJSONArray("courseData").getJSONObject(2).getString("downFlag"));
        // Only the finished courses 33 and 44 stay checked; the failed course 55 is dropped.
        assertEquals(JSON.parseArray("[\"33\",\"44\"]"), stored.getJSONArray("checkedCourse"));
        host.call("getDownloadState", "{}", true);
        // getDownloadState reports course 55 with state 3, the failed flag.
        assertEquals(JSON.parseObject("{\"offDownId\":\"55\",\"state\":\"3\"}"), JSON.parseObject(host.awaitCompletion(1000)));

        // the local file server gives the downloaded file, and says when there is none
        String path = URLEncoder.encode(downloaded.getPath(), "UTF-8");
        // Both /videoFile and the root path return the file when given its full path under the
        // download folder.
        assertArrayEquals(video, get("http://127.0.0.1:9999/videoFile?filePath=" + path));
        assertArrayEquals(video, get("http://127.0.0.1:9999/?filePath=" + path));
        // A missing file gets the text 文件不存在, and so does an existing file outside the download
        // folder, such as the source PDF in the temporary folder.
        assertEquals("文件不存在", new String(get("http://127.0.0.1:9999/videoFile?filePath=%2Fnone.mp4"), "UTF-8"));
        String outside = URLEncoder.encode(new File(site, "b.pdf").getPath(), "UTF-8");
        assertEquals("文件不存在", new String(get("http://127.0.0.1:9999/?filePath=" + outside), "UTF-8"));
        assertEquals("文件不存在", new String(get("http://127.0.0.1:9999/videoFile?filePath=" + outside), "UTF-8"));

        // deleteCourse deletes the named files and hands its argument back
        String delete = "{\"courseId\":9,\"subset\":[{\"offDownId\":\"33\",\"offDownType\":\"mp4\"}]}";
        // The path to delete is built from the operator, offDownId and offDownType, so 33 with mp4
        // removes 7/33.mp4 and leaves 7/44.pdf.
        host.call("deleteCourse", delete, true);
        assertEquals(JSON.parseObject(delete), JSON.parseObject(host.awaitCompletion(1000)));
        assertFalse(downloaded.exists());
        assertTrue(new File(Constants.filePath + "7/44.pdf").exists());
    }

    @Test
    public void restartDropsUnfinishedCoursesAndServesResourceFiles() throws Exception {
        Host host = new Host();
        // Operator 8 has its own folder and its own stored key, web_course_8.
        host.call("setIosData", "{\"logInDate\":{\"operatorId\":\"8\"}}", false);
        new File(Constants.filePath + "8").mkdirs();
        Files.write(new File(Constants.filePath + "8/index.xml").toPath(), "<a/>".getBytes());
        // Seeds course 1 with downFlag 2 and course 2 with downFlag 1, both checked.
        org.norvotia.xiekexuetang.utils.SharePreUtil.getInstance().putString("web_course_8",
                "{\"checkedCourse\":[\"1\",\"2\"],\"courseData\":[" + course("1", "mp4", "x", "2") + ","
                        + course("2", "mp4", "x", "1") + "]}");

        // Runs app start-up again so that it reads this stored state.
        App.getInstance().onCreate();

        host.call("getOffCourseList", "{}", true);
        // After start-up only course 1, the finished one, is still checked.
        assertEquals(JSON.parseArray("[\"1\"]"), JSON.parseObject(host.awaitCompletion(1000)).getJSONArray("checkedCourse"));
        // A bare file name on the root path is looked up in the logged-in operator's folder.
        assertEquals("<a/>", new String(get("http://127.0.0.1:9999/index.xml"), "UTF-8"));
    }
}
