/*
 * Carries one user profile as plain fields with getters and setters and no logic. Every String
 * field starts as "" and uid as 0, so a new item reads as empty instead of null; setters store
 * whatever they get, null included, which brings the null back.
 */
package com.galvadex.icuberewards.model;

/**
 * The signed-in user's profile, one row of the "login" table.
 * consistOldPass (the account has a password) is not stored.
 */
public class Login_UserItem {

    /**
     * 0 until set; nothing here checks that it matches a stored row.
     */
    private int uid;
    private String name = "";
    private String gender = "";
    /**
     * Kept as text; no date format is checked or parsed.
     */
    private String birthday = "";
    private String email = "";
    private String facebookName = "";
    private String facebookId = "";
    /**
     * Stored as given; nothing here checks or renews it.
     */
    private String tokenId = "";
    /**
     * Kept as text, so leading zeros and a leading plus sign stay as given.
     */
    private String phoneNumber = "";
    /**
     * createdAt and updatedAt are plain strings; any parsing or ordering is left to the callers.
     */
    private String createdAt = "";
    private String updatedAt = "";
    private String platform = "";
    private String cardNumber = "";
    /**
     * Text like the card number; no date format is checked.
     */
    private String expiryDate = "";
    private String classCd = "";
    private String nfcTagId = "";
    /**
     * Stored as given; nothing here reads it from the device.
     */
    private String androidId = "";
    private String location = "";
    private boolean consistOldPass;

    /**
     * Leaves every field at its starting value; fields are then filled one by one through the
     * setters.
     */
    public Login_UserItem(){}

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getFacebookName() {
        return facebookName;
    }

    public void setFacebookName(String facebookName) {
        this.facebookName = facebookName;
    }

    public String getFacebookId() {
        return facebookId;
    }

    public void setFacebookId(String facebookId) {
        this.facebookId = facebookId;
    }

    public String getTokenId() {
        return tokenId;
    }

    public void setTokenId(String tokenId) {
        this.tokenId = tokenId;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(String updatedAt) {
        this.updatedAt = updatedAt;
    }

    public String getPlatform() {
        return platform;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public String getCardNumber() {
        return cardNumber;
    }

    public void setCardNumber(String cardNumber) {
        this.cardNumber = cardNumber;
    }

    public String getExpiryDate() {
        return expiryDate;
    }

    public void setExpiryDate(String expiryDate) {
        this.expiryDate = expiryDate;
    }

    public String getClassCd() {
        return classCd;
    }

    public void setClassCd(String classCd) {
        this.classCd = classCd;
    }

    public String getNfcTagId() {
        return nfcTagId;
    }

    public void setNfcTagId(String nfcTagId) {
        this.nfcTagId = nfcTagId;
    }

    public String getAndroidId() {
        return androidId;
    }

    public void setAndroidId(String androidId) {
        this.androidId = androidId;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public boolean isConsistOldPass() {
        return consistOldPass;
    }

    public void setConsistOldPass(boolean consistOldPass) {
        this.consistOldPass = consistOldPass;
    }
}
