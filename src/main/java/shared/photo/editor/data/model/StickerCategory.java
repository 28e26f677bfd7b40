package shared.photo.editor.data.model;

/** A remote sticker category; it carries the same fields as an overlay category. */
public class StickerCategory extends OverlayCategory {
}
