/*
 * Holds one map point as plain fields with getters and setters and no logic. It is Serializable,
 * so it can travel in an Intent or a Bundle; String fields start as "" and the coordinates at 0.0.
 */
package com.galvadex.icuberewards.model;

import java.io.Serializable;

/**
 * One map point: a promotion location or a branch position.
 */
public class GPSInfoArea_Item implements Serializable {

    private String id = "";
    private String feed_id = "";
    private String category = "";
    private String name = "";
    /**
     * No range is checked, and both stay 0.0 until set, which is itself a real position, so an
     * unset point cannot be told apart by its values.
     */
    private double latitude;
    private double longitude;

    public GPSInfoArea_Item(){}

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getFeed_id() {
        return feed_id;
    }

    public void setFeed_id(String feed_id) {
        this.feed_id = feed_id;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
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
}
