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

    // Wallpapers
    public static final int WALLPAPER_ACTIVITY = R.layout.activity_wallpapers;
    public static final int ITEM_WALLPAPER = R.layout.item_wallpaper;
    public static final int activityWallpaperEdit = R.layout.activity_wallpaper_edit;
    public static final int stickerItem = R.layout.wallpaper_sticker_item;
    public static final int stickerDialog = R.layout.wallpaper_sticker_dialog;
    public static final int categoryItem = R.layout.wallpaper_category_item;
    public static final int borderItem = R.layout.wallpaper_border_item;
    public static final int exitDialog = R.layout.wallpaper_exit_dialog;
}
