/*
 * Describes files of one course as courseId plus a list of offDownId and offDownType pairs, read
 * and written as JSON. Each pair carries the same two parts that DownloadManager joins into a file
 * name of the form id.type inside the operator's Resource folder.
 */
package org.norvotia.xiekexuetang.bean;

import java.util.List;

public class JSFileDeleteBean {

    /**
     * courseId : 9
     * subset : [{"offDownId":"33","offDownType":"mp4"},{"offDownId":"44","offDownType":"mp4"}]
     */

    private long courseId;
    private List<SubsetBean> subset;

    public long getCourseId() {
        return courseId;
    }

    public void setCourseId(long courseId) {
        this.courseId = courseId;
    }

    public List<SubsetBean> getSubset() {
        return subset;
    }

    public void setSubset(List<SubsetBean> subset) {
        this.subset = subset;
    }

    public static class SubsetBean {
        /**
         * offDownId : 33
         * offDownType : mp4
         */

        private String offDownId;
        private String offDownType;

        public String getOffDownId() {
            return offDownId;
        }

        public void setOffDownId(String offDownId) {
            this.offDownId = offDownId;
        }

        public String getOffDownType() {
            return offDownType;
        }

        public void setOffDownType(String offDownType) {
            this.offDownType = offDownType;
        }
    }
}
