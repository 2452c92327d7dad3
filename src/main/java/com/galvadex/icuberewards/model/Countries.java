/*
 * Pairs a country code and name with a list of string arrays, stored and returned as given; unlike
 * the card classes it is not Serializable.
 */
package com.galvadex.icuberewards.model;

import java.util.ArrayList;

public class Countries {

    private String cntry_code;
    private String cntry_name;
    /**
     * Null until set; this class does not fix the layout of each String array in the list.
     */
    private ArrayList<String[]> loc_list;

    public Countries(){}

    public String getCntry_code() {
        return cntry_code;
    }

    public void setCntry_code( String cntry_code ) {
        this.cntry_code = cntry_code;
    }

    public String getCntry_name() {
        return cntry_name;
    }

    public void setCntry_name( String cntry_name ) {
        this.cntry_name = cntry_name;
    }

    public ArrayList<String[]> getLoc_list() {
        return loc_list;
    }


    public void setLoc_list( ArrayList<String[]> loc_list ) {
        this.loc_list = loc_list;
    }
}
