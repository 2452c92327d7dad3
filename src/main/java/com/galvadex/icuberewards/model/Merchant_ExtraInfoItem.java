/*
 * Groups a merchant's descriptive values as strings with getters and setters and no logic. Each
 * setter stores its value as given, so passing null replaces the "" start value and a screen would
 * then have to check for null.
 */
package com.galvadex.icuberewards.model;

/**
 * The values read from a merchant's extra info JSON, with its telephone and address.
 * Every field starts as "", which is what a screen shows when the JSON could not be read.
 */
public class Merchant_ExtraInfoItem {

    private String affordability = "";
    private String certification = "";
    private String typeOfFood = "";
    /**
     * Text, not a number; a caller that adds or compares points must parse it and handle "" or
     * other non-numeric text.
     */
    private String points = "";
    /**
     * Free text, shown as stored.
     */
    private String workingHours = "";
    private String email = "";
    private String website = "";
    /**
     * Text, so spaces, dashes and a leading plus stay as given.
     */
    private String telephone = "";
    private String address = "";

    public Merchant_ExtraInfoItem(){}

    public String getAffordability() {
        return affordability;
    }

    public void setAffordability(String affordability) {
        this.affordability = affordability;
    }

    public String getCertification() {
        return certification;
    }

    public void setCertification(String certification) {
        this.certification = certification;
    }

    public String getTypeOfFood() {
        return typeOfFood;
    }

    public void setTypeOfFood(String typeOfFood) {
        this.typeOfFood = typeOfFood;
    }

    public String getPoints() {
        return points;
    }

    public void setPoints(String points) {
        this.points = points;
    }

    public String getWorkingHours() {
        return workingHours;
    }

    public void setWorkingHours(String workingHours) {
        this.workingHours = workingHours;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getWebsite() {
        return website;
    }

    public void setWebsite(String website) {
        this.website = website;
    }

    public String getTelephone() {
        return telephone;
    }

    public void setTelephone(String telephone) {
        this.telephone = telephone;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }
}
