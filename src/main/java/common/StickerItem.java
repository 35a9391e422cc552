package common;

/**
 * A sticker from the content server: its id, title and image URL.
 */
public class StickerItem {
    public int id;
    public String title;
    public String image;
}
