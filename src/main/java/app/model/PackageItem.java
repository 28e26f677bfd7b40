/*
 * A bean of ten string fields, each null until its setter runs and stored without any checks.
 * Getters exist for the new image, the promo app, the icon and the package id. Refcode, cta,
 * version, description, name and frames type have only setters in this class.
 */
package app.model;

/** A promo package banner of config 539, as PackagesParser fills it. */
public class PackageItem {

    /**
     * The banner picture; it is read back through getImageNew.
     */
    private String imageNew;
    private String promoApp;
    private String refCode;
    private String icon;
    private String cta;
    private String version;
    private String packageDesc;
    private String packageId;
    private String packageName;
    /**
     * Kept as the raw string it was given; this class never checks it against any list of frame
     * kinds.
     */
    private String framesType;

    public String getImageNew() {
        return imageNew;
    }

    public void setImageNew(String imageNew) {
        this.imageNew = imageNew;
    }

    public String getPromoApp() {
        return promoApp;
    }

    public void setPromoApp(String promoApp) {
        this.promoApp = promoApp;
    }

    public void setRefCode(String refCode) {
        this.refCode = refCode;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setCta(String cta) {
        this.cta = cta;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setPackageDesc(String packageDesc) {
        this.packageDesc = packageDesc;
    }

    public String getPackageId() {
        return packageId;
    }

    public void setPackageId(String packageId) {
        this.packageId = packageId;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setFramesType(String framesType) {
        this.framesType = framesType;
    }
}
