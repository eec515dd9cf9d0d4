/*
 * Holds one nested LogInDateBean, which holds an operatorId string; both start null, so
 * getLogInDate() needs a null check before its id is read.
 */
package org.norvotia.xiekexuetang.bean;

public class JSUserInfoBean {

    /**
     * logInDate : {"operatorId":"7"}
     */

    private LogInDateBean logInDate;

    public LogInDateBean getLogInDate() {
        return logInDate;
    }

    public void setLogInDate(LogInDateBean logInDate) {
        this.logInDate = logInDate;
    }

    /**
     * Static, so it can be built without an outer JSUserInfoBean.
     */
    public static class LogInDateBean {
        private String operatorId;

        public String getOperatorId() {
            return operatorId;
        }

        public void setOperatorId(String operatorId) {
            this.operatorId = operatorId;
        }
    }
}
