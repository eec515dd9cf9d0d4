/*
 * Pairs a download id with a progress value; DownloadManager builds its progress message as a
 * hand-made string with these same two keys rather than through this class.
 */
package org.norvotia.xiekexuetang.bean;

public class JSDownloadProgressBean {

    /**
     * offDownId : 33
     * progress : 10
     */

    private String offDownId;
    private String progress;

    public JSDownloadProgressBean() {
    }

    public JSDownloadProgressBean(String offDownId, String progress) {
        this.offDownId = offDownId;
        this.progress = progress;
    }

    public String getOffDownId() {
        return offDownId;
    }

    public void setOffDownId(String offDownId) {
        this.offDownId = offDownId;
    }

    public String getProgress() {
        return progress;
    }

    public void setProgress(String progress) {
        this.progress = progress;
    }
}
