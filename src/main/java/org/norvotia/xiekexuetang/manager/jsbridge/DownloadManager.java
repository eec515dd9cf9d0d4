/*
 * Downloads the course files marked for download as one sequential queue and reports to the page
 * in MainActivity's dWebView. State is saved in SharePreUtil under JsApi.keyCourse(). downLoad
 * marks each chosen entry with flag "1", saves the list, and starts FileDownloader tasks tagged
 * with each entry's offDownId. The listener's completed and error callbacks reload the saved list,
 * set flag "2" or "3", save it again, and remove the task from the shared task list. downloadState
 * stays true while that list still has tasks, and downLoad returns at once while it is true, so
 * only one batch runs at a time.
 */
package org.norvotia.xiekexuetang.manager.jsbridge;

import android.text.TextUtils;

import cn.hotapk.fhttpserver.utils.FStaticResUtils;

import com.alibaba.fastjson.JSON;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloadQueueSet;
import com.liulishuo.filedownloader.FileDownloader;
import com.orhanobut.logger.Logger;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.norvotia.xiekexuetang.base.App;
import org.norvotia.xiekexuetang.base.Constants;
import org.norvotia.xiekexuetang.bean.JSDownLoadBean;
import org.norvotia.xiekexuetang.bean.JSDownloadStatusBean;
import org.norvotia.xiekexuetang.ui.MainActivity;
import org.norvotia.xiekexuetang.utils.FileSizeUtil;
import org.norvotia.xiekexuetang.utils.SharePreUtil;

public class DownloadManager {

    /**
     * Latest finished or failed download, under keys "offDownId" and "state"; each completion or
     * error overwrites both, so only the most recent outcome is kept.
     */
    public Map<String, String> map = new HashMap<>();
    /**
     * Last percentage sent to the page for each offDownId; the entry is removed when that download
     * completes or fails.
     */
    public Map<String, Integer> mapProgress = new HashMap<>();

    private static DownloadManager instance = null;

    /**
     * Creates the single shared instance on first call, so map, mapProgress and downloadState
     * persist across downLoad calls.
     */
    public static DownloadManager getInstance() {
        if (instance == null) {
            instance = new DownloadManager();
        }
        return instance;
    }

    private boolean downloadState = false;

    /**
     * 课程下载
     *
     * @param courseList
     */
    void downLoad(final MainActivity activity, JSDownLoadBean courseList) {
        // A null list, or one without courseData, does nothing: nothing is saved or queued.
        if (courseList == null || courseList.getCourseData() == null) {
            return;
        }
        //判断是否在下载任务中
        if (downloadState) {
            return;
        }

        // Shared with the listener, whose completed and error callbacks remove finished tasks to
        // tell whether the batch is still running.
        final List<BaseDownloadTask> tasks = new ArrayList<>();
        //监听
        final FileDownloadListener queueTarget = new FileDownloadListener() {

            @Override
            protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
            }

            @Override
            protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                final String downloadId = (String) task.getTag();
                // Whole percent from bytes: 512 of 2048 gives 512*100/2048 = 25. Because the
                // division is in double, a zero total gives NaN or infinity instead of an
                // exception. The cast turns NaN into 0 and infinity into Integer.MAX_VALUE, and
                // the clamp below brings that down to 100 and any negative result up to 0.
                int p = (int) ((double) soFarBytes * 100 / totalBytes);
                if (p > 100) {
                    p = 100;
                } else if (p < 0) {
                    p = 0;
                }
                if (mapProgress != null) {
                    // Sends only when the id has no recorded value or the percent has changed, so
                    // repeated callbacks within the same percent send nothing.
                    if (!mapProgress.containsKey(downloadId) || mapProgress.get(downloadId) != p) {
                        mapProgress.put(downloadId, p);
                        activity.dWebView.callHandler("kxxt.downloadProgress", new Object[]{"{\"offDownId\":" + downloadId + ",\"progress\":" + p + "}"});
                    }
                }
            }

            @Override
            protected void completed(BaseDownloadTask task) {
                //完成
                Logger.e("下载完成" + task.getFilename());
                // The tag set when the task was created is the entry's offDownId, which links this
                // file back to its course entry.
                String downloadId = (String) task.getTag();
                //修改课程下载状态flag
                String str = SharePreUtil.getInstance().getString(JsApi.keyCourse());
                JSDownLoadBean temp = JSON.parseObject(str, JSDownLoadBean.class);
                //路径和大小
                for (JSDownLoadBean.CourseDataBean courseDataBean : temp.getCourseData()) {
                    // Works on a copy reloaded from storage rather than on courseList; every entry
                    // with this offDownId gets flag "2" and the size of the downloaded file.
                    if (courseDataBean.getOffDownId().equals(downloadId)) {
                        courseDataBean.setDownFlag("2");
                        courseDataBean.setDownSize(FileSizeUtil.getAutoFolderOrFileSize(task.getPath()));
                    }
                }

                //offDownId=1&state=2
                map.put("offDownId", downloadId);
                map.put("state", "2");
                SharePreUtil.getInstance().putString(JsApi.keyCourse(), JSON.toJSONString(temp));

                tasks.remove(task);
                // When the last task of the batch leaves the list, downloadState becomes false and
                // the next downLoad call is accepted.
                downloadState = !tasks.isEmpty();
                // The page call and the server file-list update are posted to the UI thread.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        JSDownloadStatusBean bean = new JSDownloadStatusBean(downloadId, "下载成功");
                        activity.dWebView.callHandler("kxxt.downloadData", new Object[]{JSON.toJSONString(bean)});
                        String operatorId = SharePreUtil.getInstance().getString("operatorId");
                        if (TextUtils.isEmpty(operatorId)) {
                            operatorId = "";
                        }
                        // Adds files matching the regular expression .*xml under the operator
                        // folder to the running HTTP server's file list, so the list includes
                        // files that arrived with this download; operatorId falls back to empty
                        // here as in App.initServer.
                        App.getInstance().fHttpManager.getFilels().putAll(FStaticResUtils.getFiles(Constants.filePath + operatorId + "/", ".*xml"));
                    }
                });
                // Dropping the record means a later download of the same id reports again from its
                // first percent.
                mapProgress.remove(downloadId);
            }

            @Override
            protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
            }

            @Override
            protected void error(BaseDownloadTask task, Throwable e) {
                // Same reload-and-save as completed, but with flag "3"; the id is also removed
                // from checkedCourse, so the entry no longer counts as selected.
                String downloadId = (String) task.getTag();
                String str = SharePreUtil.getInstance().getString(JsApi.keyCourse());
                JSDownLoadBean temp = JSON.parseObject(str, JSDownLoadBean.class);
                for (JSDownLoadBean.CourseDataBean courseDataBean : temp.getCourseData()) {
                    if (courseDataBean.getOffDownId().equals(downloadId)) {
                        courseDataBean.setDownFlag("3");
                        courseDataBean.setDownSize(FileSizeUtil.getAutoFolderOrFileSize(task.getPath()));
                    }
                }
                temp.getCheckedCourse().remove(downloadId);
                map.put("offDownId", downloadId);
                map.put("state", "3");
                SharePreUtil.getInstance().putString(JsApi.keyCourse(), JSON.toJSONString(temp));

                tasks.remove(task);
                downloadState = !tasks.isEmpty();
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        JSDownloadStatusBean bean = new JSDownloadStatusBean(downloadId, "下载失败");
                        activity.dWebView.callHandler("kxxt.downloadData", new Object[]{JSON.toJSONString(bean)});
                    }
                });
                mapProgress.remove(downloadId);
            }

            @Override
            protected void warn(BaseDownloadTask task) {
            }

        };


        // Every task in this batch reports to queueTarget.
        final FileDownloadQueueSet queueSet = new FileDownloadQueueSet(queueTarget);
        String operatorId = SharePreUtil.getInstance().getString("operatorId");
        if (TextUtils.isEmpty(operatorId)) {
            operatorId = "";
        }
        for (JSDownLoadBean.CourseDataBean courseDataBean : courseList.getCourseData()) {
            if (courseDataBean.isIsDown() && !courseDataBean.getDownFlag().equals("2")) {
                String dir = Constants.filePath + operatorId + "/";
                // The file name is offDownId with offDownType as the extension; for example, id 33
                // with type mp4 gives dir + "33.mp4".
                String path = dir + courseDataBean.getOffDownId() + "." + courseDataBean.getOffDownType();
                // An entry whose path would resolve outside dir, for example an id containing
                // "../", is skipped and keeps its flag.
                if (!isInsideDir(dir, path)) {
                    continue;
                }
                // Flag "1" is set on courseList itself, which is saved below before any task
                // starts.
                courseDataBean.setDownFlag("1");
                String url = courseDataBean.getMobilePlayAddress();
                tasks.add(FileDownloader.getImpl().create(url)
                        .setPath(path)
                        .setTag(courseDataBean.getOffDownId())
                );
                downloadState = true;
            }
        }
        // Saves the "1" flags; completed and error later read this stored copy back.
        SharePreUtil.getInstance().putString(JsApi.keyCourse(), JSON.toJSONString(courseList));

        // A failed task is retried once before error is called.
        queueSet.setAutoRetryTimes(1);
        // Tasks run one after another, in courseData order, not in parallel.
        queueSet.downloadSequentially(tasks);
        //开始下载
        queueSet.start();
    }

    /**
     * Compares canonical paths, which resolve "." and ".." and symbolic links. The separator
     * appended to the base keeps a sibling such as /a/dir2 from matching /a/dir. An IOException
     * during resolution counts as outside.
     */
    public static boolean isInsideDir(String dir, String path) {
        try {
            String base = new File(dir).getCanonicalPath() + File.separator;
            return new File(path).getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }
}
