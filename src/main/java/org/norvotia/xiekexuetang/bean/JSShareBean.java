/*
 * Holds five values, four strings and an int type, each returned exactly as last set, with no
 * checks or conversion.
 */
package org.norvotia.xiekexuetang.bean;

public class JSShareBean {

    private String webpageUrl;
    private String title;
    private String description;
    private String imageUrl;
    /**
     * Any int is accepted; when never set it reads 0, so an unset type can't be told from an
     * explicit 0.
     */
    private int type;

    public String getWebpageUrl() {
        return webpageUrl;
    }

    public void setWebpageUrl(String webpageUrl) {
        this.webpageUrl = webpageUrl;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
