/*
 * Holds the offline-course download data that is stored as JSON through fastjson in SharePreUtil
 * under JsApi.keyCourse(). DownloadManager reads courseData to choose what to fetch, writes each
 * entry's downFlag and downSize, and trims checkedCourse on failure. App.checkOfflineVideo trims
 * checkedCourse at startup. Entries and checkedCourse are linked only by matching offDownId
 * strings.
 */
package org.norvotia.xiekexuetang.bean;

import java.util.List;

public class JSDownLoadBean {

    /**
     * Carried through JSON; App and DownloadManager take the operator id from the SharePreUtil key
     * "operatorId", not from this field.
     */
    private String operatorId;

    /**
     * offDownId strings of selected entries; removal goes through List.remove(Object), so only the
     * first equal string is dropped when an id appears twice.
     */
    private List<String> checkedCourse;

    /**
     * Null when the JSON has no courseData; App.checkOfflineVideo and DownloadManager.downLoad
     * return early in that case.
     */
    private List<CourseDataBean> courseData;

    public String getOperatorId() {
        return operatorId;
    }

    public void setOperatorId(String operatorId) {
        this.operatorId = operatorId;
    }

    public List<String> getCheckedCourse() {
        return checkedCourse;
    }

    public void setCheckedCourse(List<String> checkedCourse) {
        this.checkedCourse = checkedCourse;
    }

    public List<CourseDataBean> getCourseData() {
        return courseData;
    }

    public void setCourseData(List<CourseDataBean> courseData) {
        this.courseData = courseData;
    }

    /**
     * One downloadable item; its offDownId serves as the download task tag and as the id in
     * progress and status messages, and together with offDownType forms the file name
     * offDownId.offDownType.
     */
    public static class CourseDataBean {
        /**
         * briefCourseName : 课程名称1
         * classHour : 2.5
         * pictureUrl : https://img.example/sample.jpg
         * pChapterName : 第11章节
         * pindex : 1
         * allClassHour : 1
         * courseId : 1
         * pChapterId : 2
         * offDownId :
         * offDownType :
         * playType :
         */

        private String briefCourseName;
        private double classHour;
        private String pictureUrl;
        private String pChapterName;
        private int pindex;
        private double allClassHour;
        private long courseId;
        private long pChapterId;
        private String offDownId;
        private String offDownType;
        private String playType;
        /**
         * Size text taken from the file path by FileSizeUtil when a download completes or fails.
         */
        private String downSize;
        /**
         * Download status as a string: DownloadManager sets "1" when queueing, "2" on completion
         * and "3" on error. For an isDown entry, only "2" keeps it from being queued again and
         * from removal from checkedCourse at startup. An isDown entry needs a non-null value
         * because both loops call equals on it.
         */
        private String downFlag;
        private String downAddress;
        /**
         * Selects the entry for download; entries with it false are neither queued nor removed
         * from checkedCourse by App or DownloadManager.
         */
        private boolean isDown;
        private boolean isDownEd;
        /**
         * Source URL handed to FileDownloader for this entry.
         */
        private String mobilePlayAddress;
        private String courseName;

        private String briefCreator;
        private double briefClassHour;
        private String briefMaker;
        private String briefTenantName;

        public String getOffDownId() {
            return offDownId;
        }

        public void setOffDownId(String offDownId) {
            this.offDownId = offDownId;
        }

        /**
         * Named isIsDown and setIsDown so that bean-style JSON mapping sees a property called
         * isDown, matching the field.
         */
        public boolean isIsDown() {
            return isDown;
        }

        public void setIsDown(boolean isDown) {
            this.isDown = isDown;
        }

        public boolean isIsDownEd() {
            return isDownEd;
        }

        public void setIsDownEd(boolean isDownEd) {
            this.isDownEd = isDownEd;
        }

        public String getDownFlag() {
            return downFlag;
        }

        public void setDownFlag(String downFlag) {
            this.downFlag = downFlag;
        }

        public String getDownAddress() {
            return downAddress;
        }

        public void setDownAddress(String downAddress) {
            this.downAddress = downAddress;
        }

        public String getMobilePlayAddress() {
            return mobilePlayAddress;
        }

        public void setMobilePlayAddress(String mobilePlayAddress) {
            this.mobilePlayAddress = mobilePlayAddress;
        }

        public String getOffDownType() {
            return offDownType;
        }

        public void setOffDownType(String offDownType) {
            this.offDownType = offDownType;
        }

        public String getCourseName() {
            return courseName;
        }

        public void setCourseName(String courseName) {
            this.courseName = courseName;
        }

        public String getPlayType() {
            return playType;
        }

        public void setPlayType(String playType) {
            this.playType = playType;
        }

        public String getDownSize() {
            return downSize;
        }

        public void setDownSize(String downSize) {
            this.downSize = downSize;
        }

        public double getClassHour() {
            return classHour;
        }

        public void setClassHour(double classHour) {
            this.classHour = classHour;
        }

        public String getPictureUrl() {
            return pictureUrl;
        }

        public void setPictureUrl(String pictureUrl) {
            this.pictureUrl = pictureUrl;
        }

        public double getAllClassHour() {
            return allClassHour;
        }

        public void setAllClassHour(double allClassHour) {
            this.allClassHour = allClassHour;
        }

        public long getPChapterId() {
            return pChapterId;
        }

        public void setPChapterId(long pChapterId) {
            this.pChapterId = pChapterId;
        }

        public String getPChapterName() {
            return pChapterName;
        }

        public void setPChapterName(String pChapterName) {
            this.pChapterName = pChapterName;
        }

        public int getPindex() {
            return pindex;
        }

        public void setPindex(int pindex) {
            this.pindex = pindex;
        }

        public long getCourseId() {
            return courseId;
        }

        public void setCourseId(long courseId) {
            this.courseId = courseId;
        }

        public String getBriefCourseName() {
            return briefCourseName;
        }

        public void setBriefCourseName(String briefCourseName) {
            this.briefCourseName = briefCourseName;
        }

        public String getBriefCreator() {
            return briefCreator;
        }

        public void setBriefCreator(String briefCreator) {
            this.briefCreator = briefCreator;
        }

        public double getBriefClassHour() {
            return briefClassHour;
        }

        public void setBriefClassHour(double briefClassHour) {
            this.briefClassHour = briefClassHour;
        }

        public String getBriefMaker() {
            return briefMaker;
        }

        public void setBriefMaker(String briefMaker) {
            this.briefMaker = briefMaker;
        }

        public String getBriefTenantName() {
            return briefTenantName;
        }

        public void setBriefTenantName(String briefTenantName) {
            this.briefTenantName = briefTenantName;
        }
    }

}
