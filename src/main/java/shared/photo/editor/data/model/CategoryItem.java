/*
 * A plain holder for one category item's fields, filled through setters. The values are stored as
 * given, and a field that was never set stays null.
 */
package shared.photo.editor.data.model;

/** One downloadable item (overlay, sticker, border, bokeh...) of a remote category. */
public class CategoryItem {

    private String name;
    private String changeTag;
    private String image;
    private String productId;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setChangeTag(String changeTag) {
        this.changeTag = changeTag;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }
}
