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

    // Single frames
    public static final int activity_single_frames = R.layout.activity_single_frames;
    public static final int dialog_locked_frame = R.layout.dialog_single_locked_frame;
    public static final int dialog_unlock_frame = R.layout.dialog_single_unlock_frame;
    public static final int item_frame = R.layout.item_single_frame;
    public static final int h = R.layout.activity_single_frame_edit;
    public static final int I = R.layout.item_single_overlay;
    public static final int L = R.layout.item_single_sticker;
    public static final int M = R.layout.item_single_sticker_category;
    public static final int x = R.layout.dialog_single_exit;
    public static final int v = R.layout.dialog_single_rate;
    public static final int y = R.layout.dialog_single_stickers;
}
