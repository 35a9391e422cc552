package common;

/**
 * A frame or wallpaper from the content server: its id, the full image URL and the thumbnail URL.
 */
public class FrameItem {
    public int id;
    public String image;
    public String thumbnail;

    public FrameItem() {
    }

    public FrameItem(int id, String image, String thumbnail) {
        this.id = id;
        this.image = image;
        this.thumbnail = thumbnail;
    }

    public String getImage() {
        return image;
    }

    public String getThumbnail() {
        return thumbnail;
    }
}
