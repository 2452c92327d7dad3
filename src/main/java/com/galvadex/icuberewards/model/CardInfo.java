/*
 * Holds one card's holder details, balances and transaction history as plain strings, with no
 * parsing or checks. It is Serializable, and its history entries are CardInfoHistoryList objects,
 * which are Serializable too, so the card and its history can be written out together.
 */
package com.galvadex.icuberewards.model;

import java.util.ArrayList;

public class CardInfo implements java.io.Serializable {

    private String name;
    private String card_number;
    /**
     * Points and cash value are kept as the text given; any arithmetic on them needs the caller to
     * parse them first.
     */
    private String points;
    private String cash_value;
    private String join_date;
    private String phone_no;
    private String ic_no;
    /**
     * Null until setHistoryList is called; the getter returns this same list, so changes made
     * through it change this object.
     */
    private ArrayList<CardInfoHistoryList> historyList;

    public CardInfo() {
    }

    public String getCardHolderName() {
        return name;
    }

    public void setCardHolderName( String cardHolderName ) {
        this.name = cardHolderName;
    }

    public String getCardNo() {
        return card_number;
    }

    public void setCardNo( String cardNo ) {
        this.card_number = cardNo;
    }

    public String getCardPoints() {
        return points;
    }

    public void setCardPoints( String cardPoints ) {
        this.points = cardPoints;
    }

    public String getCardCashValue() {
        return cash_value;
    }

    public void setCardCashValue( String cardCashValue ) {
        this.cash_value = cardCashValue;
    }

    public ArrayList<CardInfoHistoryList> getHistoryList() { 
	    return historyList;
    }

    public void setHistoryList( ArrayList<CardInfoHistoryList> historyList) {
        this.historyList = historyList;
    }

    public String getJoin_date() {
        return join_date;
    }

    public void setJoin_date(String join_date) {
        this.join_date = join_date;
    }

    public String getPhone_no() {
        return phone_no;
    }

    public void setPhone_no( String phone_no ) {
        this.phone_no = phone_no;
    }

    public String getIc_no() {
        return ic_no;
    }

    public void setIc_no( String ic_no ) {
        this.ic_no = ic_no;
    }
}
