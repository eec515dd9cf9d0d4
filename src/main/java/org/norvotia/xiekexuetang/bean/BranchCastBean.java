/*
 * Holds three values, the int r and the strings ticket and msg, each returned exactly as last set;
 * r starts at 0 and both strings at null.
 */
package org.norvotia.xiekexuetang.bean;

public class BranchCastBean {

    private int r;
    private String ticket;
    private String msg;

    public int getR() {
        return r;
    }

    public void setR(int r) {
        this.r = r;
    }

    public String getTicket() {
        return ticket;
    }

    public void setTicket(String ticket) {
        this.ticket = ticket;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
