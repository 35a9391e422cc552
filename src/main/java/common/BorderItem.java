package common;

/**
 * A border from the content server: its id, title and image URL.
 */
public class BorderItem {
    public int id;
    public String title;
    public String image;
}
