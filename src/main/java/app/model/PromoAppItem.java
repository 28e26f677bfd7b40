/*
 * A bean for one promo app, filled either field by field through the setters or all at once
 * through the four-argument constructor. Two getters use names other than their fields:
 * getImageUrl returns the icon and getAppPackage returns the package name.
 */
package app.model;

/** A promo app of the home slider, as PromoAdsParser fills it. */
public class PromoAppItem {

    private String name;
    private String icon;
    private String appId;
    private String packageName;

    /**
     * Leaves all four fields null, for a parser to fill through the setters.
     */
    public PromoAppItem() {
    }

    /**
     * Takes the values in the order name, icon, app id, package name.
     */
    public PromoAppItem(String name, String icon, String appId, String packageName) {
        this.name = name;
        this.icon = icon;
        this.appId = appId;
        this.packageName = packageName;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImageUrl() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getAppPackage() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }
}
