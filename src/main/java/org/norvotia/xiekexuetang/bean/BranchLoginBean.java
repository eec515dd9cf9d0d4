/*
 * Since openid sits in a subclass, a BranchLoginBean is accepted wherever a BranchCastBean is.
 */
package org.norvotia.xiekexuetang.bean;

/**
 * 三方应用登录的结果：与BranchCastBean相同，另有openid
 */
public class BranchLoginBean extends BranchCastBean {

    private String openid;

    public String getOpenid() {
        return openid;
    }

    public void setOpenid(String openid) {
        this.openid = openid;
    }
}
