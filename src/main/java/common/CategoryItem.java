package common;

/**
 * A sticker category from the content server: its id, title and image URL.
 */
public class CategoryItem {
    public int id;
    public String title;
    public String image;
}
