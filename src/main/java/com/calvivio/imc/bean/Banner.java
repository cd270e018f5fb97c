package com.calvivio.imc.bean;

/**
 * A home banner; id is the post it opens.
 */
public class Banner {
    private int id;
    private String imgUrl;
    private String title;

    public int getId() {
        return id;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public String getTitle() {
        return title;
    }
}
