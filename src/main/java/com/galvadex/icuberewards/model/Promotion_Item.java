/*
 * Carries one promotion as String fields with getters and setters and no logic; it is
 * Serializable, so a whole item can travel in an Intent or a Bundle. Dates and numbers such as
 * strDt, expDt, priority and rdm_point are stored as text, so any comparison or sum needs parsing
 * first, and a setter given null replaces the "" start value.
 */
package com.galvadex.icuberewards.model;

import java.io.Serializable;

/**
 * One promotion: an item element of the promotion feed, or a row of the "promolist" table.
 * merchantId ("id;name") and sellerId ("id;name|id;name") come only from the feed; like every String field they start as "".
 */
public class Promotion_Item implements Serializable {

    private String pid = "";
    /**
     * strDt and expDt are text and no format is checked; comparing them as strings orders them
     * correctly only if their format sorts that way.
     */
    private String strDt = "";
    private String expDt = "";
    private String state = "";
    private String category = "";
    private String title = "";
    private String link = "";
    /**
     * pubDate and pubDates are separate fields; setting one leaves the other unchanged.
     */
    private String pubDate = "";
    private String description = "";
    private String emb_url = "";
    private String tn = "";
    /**
     * Text, so sorting by it as a string puts "10" before "9"; parse it first to order by number.
     */
    private String priority = "";
    private String feed_id = "";
    private String galleryData = "";
    private String subtitle = "";
    /**
     * Splitting on ';' gives the id and the name, so "12;Shop" gives "12" and "Shop"; on the ""
     * default, split(";") yields one empty element, so reading index 1 throws.
     */
    private String merchantId = "";
    /**
     * Split on '|' first, then each part on ';', so "1;A|2;B" gives two pairs; in Java's regex
     * split the bar must be escaped as split("\\|"), since split("|") cuts between every
     * character.
     */
    private String sellerId = "";
    private String creator = "";
    /**
     * Kept as text; no set of allowed values is checked here.
     */
    private String favReadUnreadState = "";
    /**
     * Text like priority; parse it before adding points, and expect Integer.parseInt to throw
     * NumberFormatException on the "" default.
     */
    private String rdm_point = "";
    private String pubDates = "";

    public Promotion_Item(){}

    public String getPid() {
        return pid;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public String getStrDt() {
        return strDt;
    }

    public void setStrDt(String strDt) {
        this.strDt = strDt;
    }

    public String getExpDt() {
        return expDt;
    }

    public void setExpDt(String expDt) {
        this.expDt = expDt;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getPubDate() {
        return pubDate;
    }

    public void setPubDate(String pubDate) {
        this.pubDate = pubDate;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getEmb_url() {
        return emb_url;
    }

    public void setEmb_url(String emb_url) {
        this.emb_url = emb_url;
    }

    public String getTn() {
        return tn;
    }

    public void setTn(String tn) {
        this.tn = tn;
    }

    public String getPriority() {
        return priority;
    }

    public void setPriority(String priority) {
        this.priority = priority;
    }

    public String getFeed_id() {
        return feed_id;
    }

    public void setFeed_id(String feed_id) {
        this.feed_id = feed_id;
    }

    public String getGalleryData() {
        return galleryData;
    }

    public void setGalleryData(String galleryData) {
        this.galleryData = galleryData;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getMerchantId() {
        return merchantId;
    }

    public void setMerchantId(String merchantId) {
        this.merchantId = merchantId;
    }

    public String getSellerId() {
        return sellerId;
    }

    public void setSellerId(String sellerId) {
        this.sellerId = sellerId;
    }

    public String getCreator() {
        return creator;
    }

    public void setCreator(String creator) {
        this.creator = creator;
    }

    public String getFavReadUnreadState() {
        return favReadUnreadState;
    }

    public void setFavReadUnreadState(String favReadUnreadState) {
        this.favReadUnreadState = favReadUnreadState;
    }

    public String getRdm_point() {
        return rdm_point;
    }

    public void setRdm_point(String rdm_point) {
        this.rdm_point = rdm_point;
    }

    public String getPubDates() {
        return pubDates;
    }

    public void setPubDates(String pubDates) {
        this.pubDates = pubDates;
    }
}
