package app.model;

/** A background image of one category, as BackgroundsParser fills it. */
public class BackgroundItem {

    private String name;
    private String version;
    private String image;

    public void setName(String name) {
        this.name = name;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }
}
