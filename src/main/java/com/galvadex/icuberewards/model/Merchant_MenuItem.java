package com.galvadex.icuberewards.model;

/**
 * One outlet category of the home grid, also one row of the favourites filter.
 * filter_selection starts true, so a new list selects every category.
 */
public class Merchant_MenuItem {

    private String name = "";
    private String category = "";
    /**
     * Resource 0 until set, which shows no icon in a filter row.
     */
    private int imageResource;
    /**
     * The filter rows flip this in place on the list the adapter shares.
     */
    private boolean filter_selection = true;

    public Merchant_MenuItem(){}

    /**
     * The text shown under the icon in the grid and in the filter row.
     */
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public int getImageResource() {
        return imageResource;
    }

    public void setImageResource(int imageResource) {
        this.imageResource = imageResource;
    }

    public boolean isFilter_selection() {
        return filter_selection;
    }

    public void setFilter_selection(boolean filter_selection) {
        this.filter_selection = filter_selection;
    }
}
