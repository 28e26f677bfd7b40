package app.model;

/** A remote suit frame of one page, as FramesParser fills it. */
public class FrameItem {

    private String name;
    private String image;
    private String nextPage;

    public void setName(String name) {
        this.name = name;
    }

    public String getImageUrl() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getNextKey() {
        return nextPage;
    }

    public void setNextPage(String nextPage) {
        this.nextPage = nextPage;
    }
}
