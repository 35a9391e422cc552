package common;

/** Layouts under the names the screens use. */
public class LayoutIds {
    public static final int activityHome = R.layout.activity_home_screen;
    public static final int dialogPhotoSource = R.layout.dialog_photo_source;
    public static final int activity_select_language = R.layout.activity_select_language;
    public static final int item_language = R.layout.item_language;
    public static final int activityHub = R.layout.activity_home;
    public static final int activityText = R.layout.activity_text;
    public static final int activityFullScreen = R.layout.activity_full_screen;

    // My creations
    public static final int activityFiles = R.layout.activity_files;
    public static final int activityFullImage = R.layout.activity_full_image;
    public static final int itemImage = R.layout.item_full_image_page;
    public static final int fragmentSavedFiles = R.layout.fragment_saved_files;
    public static final int itemSavedFile = R.layout.item_saved_file;
}
