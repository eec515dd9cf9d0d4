/*
 * Holds the int r and the strings msg and path, each returned exactly as last set; r starts at 0,
 * msg and path at null.
 */
package org.norvotia.xiekexuetang.bean;

public class UploadImageResponse {

    private int r;
    private String msg;
    private String path;

    public int getR() {
        return r;
    }

    public void setR(int r) {
        this.r = r;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
