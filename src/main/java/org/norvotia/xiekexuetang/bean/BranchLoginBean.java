package org.norvotia.xiekexuetang.bean;

public class BranchLoginBean {

    private int r;
    private String ticket;
    private String openid;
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

    public String getOpenid() {
        return openid;
    }

    public void setOpenid(String openid) {
        this.openid = openid;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
