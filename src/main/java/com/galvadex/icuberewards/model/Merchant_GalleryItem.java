/*
 * Holds a gallery image's id, URL and image_360 flag as plain fields with getters and setters; the
 * strings start as "" and the flag as false until set.
 */
package com.galvadex.icuberewards.model;

/**
 * One gallery image of a merchant.
 */
public class Merchant_GalleryItem {

    private String id = "";
    private String url = "";
    private boolean image_360;

    public Merchant_GalleryItem(){}

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public boolean isImage_360() {
        return image_360;
    }

    public void setImage_360(boolean image_360) {
        this.image_360 = image_360;
    }
}
