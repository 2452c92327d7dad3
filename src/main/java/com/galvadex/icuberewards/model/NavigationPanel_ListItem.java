package com.galvadex.icuberewards.model;

/**
 * One navigation drawer row: its text, its icon, and the icon shown while it is selected.
 */
public class NavigationPanel_ListItem {

    private String name = "";
    /**
     * Resource ids. Each is 0 when the icon array has no resource at that row's index.
     */
    private int imageResource;
    /**
     * Filled from drawer_menu_icon_selected at the same index as imageResource.
     */
    private int imageResource_after;

    public NavigationPanel_ListItem(){}

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getImageResource() {
        return imageResource;
    }

    public void setImageResource(int imageResource) {
        this.imageResource = imageResource;
    }

    public int getImageResource_after() {
        return imageResource_after;
    }

    public void setImageResource_after(int imageResource_after) {
        this.imageResource_after = imageResource_after;
    }
}
