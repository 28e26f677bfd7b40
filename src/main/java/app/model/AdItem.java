/*
 * A plain holder for four string fields, each null until its setter runs. The getters return
 * exactly what was set, with no checks and no defaults.
 */
package app.model;

/** An exit app of config 535, as AdsParser fills it. */
public class AdItem {

    private String name;
    private String icon;
    private String appUrl;
    private String appId;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setAppUrl(String appUrl) {
        this.appUrl = appUrl;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }
}
