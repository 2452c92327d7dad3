/*
 * One history row for a card, holding the date-time, merchant, spend amount and points, all as
 * strings.
 */
package com.galvadex.icuberewards.model;

public class CardInfoHistoryList implements java.io.Serializable {

    /**
     * All four fields start as empty strings rather than null, so a row with nothing set still
     * returns "" from each getter.
     */
    private String dateTime = "";
    private String merchant = "";
    private String spend_amnt = "";
    private String point = "";

	public CardInfoHistoryList(){}

    public String getDateTime() {
        return dateTime;
    }

    public void setDateTime( String dateTime ) {
        this.dateTime = dateTime;
    }

    public String getMerchant() {
        return merchant;
    }

    public void setMerchant( String merchant ) {
        this.merchant = merchant;
    }

    public String getSpend_amnt() {
        return spend_amnt;
    }

    public void setSpend_amnt( String spend_amnt ) {
        this.spend_amnt = spend_amnt;
    }

    public String getPoint() {
        return point;
    }

    public void setPoint(String point) {
        this.point = point;
    }
}
