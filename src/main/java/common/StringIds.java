package common;

/** Strings under the names the screens use. */
public class StringIds {
    public static final int adUnitId = R.string.banner_ad_unit_id;
    public static final int mainAuthority = R.string.file_provider_authority;
    public static final int title = R.string.app_name;
    public static final int next = R.string.next;
    public static final int hint_select_photo = R.string.hint_select_photo;
    public static final int select_photo = R.string.select_photo;
    public static final int gallery = R.string.gallery;
    public static final int camera = R.string.camera;
    public static final int app_permission = R.string.permission_title;
    public static final int app_permission_message = R.string.permission_message;
    public static final int app_settings = R.string.open_settings;
    public static final int dialog_cancel = R.string.cancel;
    public static final int imagesDirectory = R.string.images_directory;

    // Landscape frames
    public static final int AD_UNIT_ID = R.string.banner_ad_unit_id;
    public static final int TITLE_FRAMES = R.string.landscape_frames_title;
    public static final int PREVIEW_SUBTITLE = R.string.landscape_preview_subtitle;
    public static final int UNLOCK_ACTION = R.string.landscape_unlock;
    public static final int USE_ACTION = R.string.landscape_use;
    public static final int WATCH_AD = R.string.landscape_watch_ad;
    public static final int LOCK_TITLE = R.string.landscape_lock_title;
    public static final int LOCK_MESSAGE = R.string.landscape_lock_message;
    public static final int imageHint = R.string.landscape_image_hint;
    public static final int selectImageFirst = R.string.landscape_select_image_first;
    public static final int imageSaved = R.string.landscape_image_saved;
    public static final int photoTitle = R.string.landscape_photo_title;
    public static final int savingTitle = R.string.landscape_saving_title;
    public static final int savingMessage = R.string.landscape_saving_message;
    public static final int exitTitle = R.string.landscape_exit_title;
    public static final int exitMessage = R.string.landscape_exit_message;
    public static final int exitNo = R.string.landscape_exit_no;
    public static final int exitYes = R.string.landscape_exit_yes;
    public static final int cancel = R.string.cancel;
    public static final int permissionTitle = R.string.permission_title;
    public static final int permissionMessage = R.string.permission_message;
    public static final int goToSettings = R.string.open_settings;
}
