/*
 * Describes one branch as plain fields with getters and setters and no logic; it is Serializable,
 * so a whole item can be passed in an Intent or a Bundle. Coordinates and distance start at 0.0
 * and both booleans at false. Setters store values as given, so a null set on a String field
 * replaces the "" start value and brings the null checks back.
 */
package com.galvadex.icuberewards.model;

import java.io.Serializable;

/**
 * One branch (outlet): a Branch element of the outlet lookup reply, or a row of the "branch" table.
 * String fields start as "", so callers can trim or parse them without a null check.
 */
public class Merchant_Item implements Serializable {

    /**
     * Kept as text; nothing here checks that it is non-empty or unique.
     */
    private String bid = "";
    private String type = "";
    private String name = "";
    /**
     * 0.0 until set; no range is checked.
     */
    private double latitude;
    private double longitude;
    private String l1 = "";
    private String l2 = "";
    private String postcode = "";
    private String state = "";
    private String telephone = "";
    private String image = "";
    private String imageThumb = "";
    private String tag = "";
    /**
     * Raw text kept as received; this class does not parse it.
     */
    private String extrainfo = "";
    private String descs = "";
    /**
     * A boolean, unlike status_cd, which stays a string.
     */
    private boolean feature_cd;
    private String status_cd = "";
    /**
     * 0.0 until a caller sets it; nothing here computes it from latitude and longitude.
     */
    private double distance;
    /**
     * false until set, and the setter changes only this object.
     */
    private boolean favourite;
    /**
     * Kept as received; this class does not split or parse it.
     */
    private String gallery = "";
    private String fax = "";
    private String webLoad = "";

    public Merchant_Item(){}

    public String getBid() {
        return bid;
    }

    public void setBid(String bid) {
        this.bid = bid;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public String getL1() {
        return l1;
    }

    public void setL1(String l1) {
        this.l1 = l1;
    }

    public String getL2() {
        return l2;
    }

    public void setL2(String l2) {
        this.l2 = l2;
    }

    public String getPostcode() {
        return postcode;
    }

    public void setPostcode(String postcode) {
        this.postcode = postcode;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getTelephone() {
        return telephone;
    }

    public void setTelephone(String telephone) {
        this.telephone = telephone;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getImageThumb() {
        return imageThumb;
    }

    public void setImageThumb(String imageThumb) {
        this.imageThumb = imageThumb;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getExtrainfo() {
        return extrainfo;
    }

    public void setExtrainfo(String extrainfo) {
        this.extrainfo = extrainfo;
    }

    public String getDescs() {
        return descs;
    }

    public void setDescs(String descs) {
        this.descs = descs;
    }

    public boolean isFeature_cd() {
        return feature_cd;
    }

    public void setFeature_cd(boolean feature_cd) {
        this.feature_cd = feature_cd;
    }

    public String getStatus_cd() {
        return status_cd;
    }

    public void setStatus_cd(String status_cd) {
        this.status_cd = status_cd;
    }

    public double getDistance() {
        return distance;
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }

    public boolean isFavourite() {
        return favourite;
    }

    public void setFavourite(boolean favourite) {
        this.favourite = favourite;
    }

    public String getGallery() {
        return gallery;
    }

    public void setGallery(String gallery) {
        this.gallery = gallery;
    }

    public String getFax() {
        return fax;
    }

    public void setFax(String fax) {
        this.fax = fax;
    }

    public String getWebLoad() {
        return webLoad;
    }

    public void setWebLoad(String webLoad) {
        this.webLoad = webLoad;
    }
}
