/*
 * Pairs a fileName with a title, two strings that start null and are returned exactly as set,
 * without checks.
 */
package org.norvotia.xiekexuetang.bean;

public class PdfFileBean {

    private String fileName;
    private String title;

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
