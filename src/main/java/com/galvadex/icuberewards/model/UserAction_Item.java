package com.galvadex.icuberewards.model;

/**
 * One user action in the "log" table, waiting to be sent to the server in a batch.
 */
public class UserAction_Item {

    private int systemId;
    private String tagName = "";
    private String itemId = "";
    private String count = "";
    private int userId;
    private String createdTimeStamp = "";
    private String batchTimeStamp = "";

    public UserAction_Item(){}

    public int getSystemId() {
        return systemId;
    }

    public void setSystemId(int systemId) {
        this.systemId = systemId;
    }

    public String getTagName() {
        return tagName;
    }

    public void setTagName(String tagName) {
        this.tagName = tagName;
    }

    public String getItemId() {
        return itemId;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    public String getCount() {
        return count;
    }

    public void setCount(String count) {
        this.count = count;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getCreatedTimeStamp() {
        return createdTimeStamp;
    }

    public void setCreatedTimeStamp(String createdTimeStamp) {
        this.createdTimeStamp = createdTimeStamp;
    }

    public String getBatchTimeStamp() {
        return batchTimeStamp;
    }

    public void setBatchTimeStamp(String batchTimeStamp) {
        this.batchTimeStamp = batchTimeStamp;
    }
}
