package com.garrebex.photo3deffecteditor.FirstPackage;

/**
 * One app of the store list, stored as JSON by Gson.
 */
public class AppInfo {

    private String name;
    private String appLink;
    private String icon;
    private String accountLink;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * The app's link, opened by a tap in the grid.
     */
    public String getUrl() {
        return appLink;
    }

    public void setAppLink(String appLink) {
        this.appLink = appLink;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setAccountLink(String accountLink) {
        this.accountLink = accountLink;
    }
}
