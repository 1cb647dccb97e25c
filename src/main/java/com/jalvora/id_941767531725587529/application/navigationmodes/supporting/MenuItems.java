/*
 * Holds one menu entry, built either as a module reference (icon, name, module ID and type) or as
 * inline HTML content (icon, name, HTML).
 */
package com.jalvora.id_941767531725587529.application.navigationmodes.supporting;

/**
 * A Data element representing all the information needed for each menu point.
 */
public class MenuItems {
    private String iconURL, itemName, moduleType, moduleID;
    /**
     * Set only by the three-argument constructor; the four-argument one leaves it null.
     */
    private String htmlString;

    /**
     * Argument order puts moduleID before moduleType, unlike the field declaration order.
     */
    public MenuItems(String iconURL, String itemName, String moduleID, String moduleType){
        this.iconURL = iconURL;
        this.itemName = itemName;
        this.moduleID = moduleID;
        this.moduleType = moduleType;
    }

    /**
     * Leaves moduleID and moduleType null.
     */
    public MenuItems(String iconURL, String itemName, String htmlString){
        this.iconURL = iconURL;
        this.itemName = itemName;
        this.htmlString = htmlString;
    }

    // --- Getters ---

    public String getHtmlString() {
        return htmlString;
    }

    public String getModuleType() {
        return moduleType;
    }

    public String getModuleID() {
        return moduleID;
    }

    public String getIconURL() {
        return iconURL;
    }

    public String getItemName() {
        return itemName;
    }

}
