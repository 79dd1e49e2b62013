/*
 * Plain record of one app entry, one field per key read from JSON. AppTest shows what the reader
 * fills in when a key is absent or wrong: an empty string for text and 0 for numbers.
 */
package com.solrofen.mymoment.object;

/**
 * One entry of the apps list, filled by ResponseHandler.getOurApps.
 */
public class OurAppObject {

    /**
     * Numeric id from the entry, for example 7 for the test entry.
     */
    int id;
    String appDescription;
    String appIcon;
    String appIconLocation;
    String appName;
    String appStoreURL;
    /**
     * Dates are kept as the strings received; nothing here parses them.
     */
    String created_date;
    /**
     * Flags are kept as int rather than boolean, 1 or 0 as sent; a non-number such as "x" reads
     * back as 0.
     */
    int isLive;
    int isPro;
    /**
     * Position in the list as sent; nothing here sorts by it.
     */
    int order;
    String updated_date;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getAppDescription() {
        return appDescription;
    }

    public void setAppDescription(String appDescription) {
        this.appDescription = appDescription;
    }

    public void setAppIcon(String appIcon) {
        this.appIcon = appIcon;
    }

    public void setAppIconLocation(String appIconLocation) {
        this.appIconLocation = appIconLocation;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getAppStoreURL() {
        return appStoreURL;
    }

    public void setAppStoreURL(String appStoreURL) {
        this.appStoreURL = appStoreURL;
    }

    public void setCreated_date(String created_date) {
        this.created_date = created_date;
    }

    public int getIsLive() {
        return isLive;
    }

    public void setIsLive(int isLive) {
        this.isLive = isLive;
    }

    public int getIsPro() {
        return isPro;
    }

    public void setIsPro(int isPro) {
        this.isPro = isPro;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public void setUpdated_date(String updated_date) {
        this.updated_date = updated_date;
    }
}
