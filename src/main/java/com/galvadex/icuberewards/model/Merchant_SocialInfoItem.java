package com.galvadex.icuberewards.model;

/**
 * One social-network link of a merchant (Facebook, Twitter, Instagram, Youtube).
 */
public class Merchant_SocialInfoItem {

    /**
     * The network's name and its link. Both are "" until set, and a "" url has no target.
     */
    private String name = "";
    private String url = "";

    public Merchant_SocialInfoItem(){}

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
