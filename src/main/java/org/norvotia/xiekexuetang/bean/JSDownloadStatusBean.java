/*
 * Pairs a download id with a state text; DownloadManager serializes one per finished or failed
 * task and passes it to the page's kxxt.downloadData handler.
 */
package org.norvotia.xiekexuetang.bean;

public class JSDownloadStatusBean {

    /**
     * offDownId : 33
     * state : 下载中
     */

    private String offDownId;
    private String state;

    public JSDownloadStatusBean() {
    }

    public JSDownloadStatusBean(String offDownId, String state) {
        this.offDownId = offDownId;
        this.state = state;
    }

    public String getOffDownId() {
        return offDownId;
    }

    public void setOffDownId(String offDownId) {
        this.offDownId = offDownId;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }
}
