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
    // Double frames
    public static final int activityDoubleFrame = R.layout.activity_double_frame;
    public static final int itemFrame = R.layout.item_double_frame;
    public static final int dialogUnlock = R.layout.double_dialog_unlock;
    public static final int dialogPreview = R.layout.double_dialog_preview;
    public static final int doubleFrameEdit = R.layout.activity_double_frame_edit;
    public static final int exitDialog = R.layout.exit_dialog;
    public static final int rateDialog = R.layout.double_rate_dialog;
    public static final int stickerDialog = R.layout.sticker_dialog;
    public static final int stickerItem = R.layout.sticker_item;
    public static final int categoryItem = R.layout.category_item;
    // Wallpapers
    public static final int WALLPAPER_ACTIVITY = R.layout.activity_wallpapers;
    public static final int ITEM_WALLPAPER = R.layout.item_wallpaper;
    public static final int activityWallpaperEdit = R.layout.activity_wallpaper_edit;
    public static final int borderItem = R.layout.wallpaper_border_item;
    // Single frames
    public static final int activity_single_frames = R.layout.activity_single_frames;
    public static final int dialog_locked_frame = R.layout.dialog_single_locked_frame;
    public static final int dialog_unlock_frame = R.layout.dialog_single_unlock_frame;
    public static final int item_frame = R.layout.item_single_frame;
    public static final int activitySingleFrameEdit = R.layout.activity_single_frame_edit;
    public static final int itemSingleOverlay = R.layout.item_single_overlay;
    public static final int itemSingleSticker = R.layout.item_single_sticker;
    public static final int itemSingleStickerCategory = R.layout.item_single_sticker_category;
    public static final int dialogSingleExit = R.layout.dialog_single_exit;
    public static final int dialogSingleRate = R.layout.dialog_single_rate;
    public static final int dialogSingleStickers = R.layout.dialog_single_stickers;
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
    // Greetings
    public static final int activityGreetings = R.layout.activity_greetings;
    public static final int itemGreeting = R.layout.item_greeting;
}
