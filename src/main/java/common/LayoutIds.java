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

    // Landscape frames
    public static final int SINGLE_LANDSCAPE = R.layout.activity_single_landscape;
    public static final int ITEM_FRAME = R.layout.item_landscape_frame;
    public static final int PREVIEW_DIALOG = R.layout.dialog_landscape_preview;
    public static final int LOCK_DIALOG = R.layout.dialog_landscape_lock;
    public static final int activitySingleLandscapeEdit = R.layout.activity_single_landscape_edit;
    public static final int dialogExit = R.layout.dialog_landscape_exit;
    public static final int dialogRate = R.layout.dialog_landscape_rate;
    public static final int dialogSticker = R.layout.dialog_landscape_stickers;
    public static final int itemSticker = R.layout.item_landscape_sticker;
    public static final int itemStickerCategory = R.layout.item_landscape_sticker_category;
}
