/*
 * Holds one menu card's values, set once in the constructor and only read after that; image is a
 * drawable resource id, not bitmap data.
 */
package com.calnozo.call.bean;

/**
 * A home menu card: image resource, title and content.
 */
public class HomeMenuBean {
    private int image;
    private String title;
    private String content;

    public HomeMenuBean(int image, String title, String content) {
        this.image = image;
        this.title = title;
        this.content = content;
    }

    public int getImage() {
        return image;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }
}
