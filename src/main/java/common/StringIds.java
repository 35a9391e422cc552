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

    // My creations
    public static final int appName = R.string.app_name;
    public static final int tabImages = R.string.tab_images;
    public static final int tabVideos = R.string.tab_videos;
    public static final int tabFavourites = R.string.tab_favourites;
    public static final int tabOthers = R.string.tab_others;
    public static final int noSavedImages = R.string.no_saved_images;
    public static final int noSavedVideos = R.string.no_saved_videos;
    public static final int noFavourites = R.string.no_favourites;
    public static final int noOtherFiles = R.string.no_other_files;
    public static final int imageDeleted = R.string.image_deleted;
    public static final int wallpaperSet = R.string.wallpaper_set;
    // Double frames
    public static final int bannerAdUnitId = R.string.banner_ad_unit_id;
    public static final int doubleFrameTitle = R.string.double_frame_title;
    public static final int unlockTitle = R.string.double_unlock_title;
    public static final int unlockMessage = R.string.double_unlock_message;
    public static final int unlockButtonText = R.string.double_unlock_button;
    public static final int previewMessage = R.string.double_preview_message;
    public static final int previewButtonText = R.string.double_preview_button;
    public static final int photoLabel = R.string.double_photo_label;
    public static final int selectBothPhotos = R.string.double_select_both_photos;
    public static final int appFolderName = R.string.double_app_folder_name;
    public static final int savingTitle = R.string.double_saving_title;
    public static final int savingMessage = R.string.double_saving_message;
    public static final int imageSaved = R.string.double_image_saved;
    public static final int exitTitle = R.string.double_exit_title;
    public static final int exitMessage = R.string.double_exit_message;
    public static final int cancel = R.string.cancel;
    public static final int exit = R.string.double_exit;
    // Wallpapers
    public static final int AD_UNIT_ID = R.string.banner_ad_unit_id;
    public static final int TITLE_WALLPAPERS = R.string.wallpapers;
    public static final int permissionTitle = R.string.permission_title;
    public static final int permissionMessage = R.string.permission_message;
    public static final int permissionSettings = R.string.open_settings;
    public static final int permissionCancel = R.string.cancel;
    public static final int progressTitle = R.string.wallpaper_saving_title;
    public static final int progressMessage = R.string.wallpaper_saving_message;
    public static final int folderName = R.string.wallpaper_folder_name;
    public static final int savedMessage = R.string.wallpaper_saved;
    public static final int exitCancel = R.string.cancel;
    public static final int exitConfirm = R.string.wallpaper_exit_confirm;
    // Single frames
    public static final int banner_ad_unit_id = R.string.banner_ad_unit_id;
    public static final int single_frames_title = R.string.single_frames_title;
    public static final int locked_dialog_title = R.string.single_locked_frame_title;
    public static final int locked_dialog_action = R.string.single_locked_frame_action;
    public static final int locked_dialog_message = R.string.single_locked_frame_message;
    public static final int unlock_dialog_message = R.string.single_unlock_frame_message;
    public static final int unlock_dialog_action = R.string.single_unlock_frame_action;
    public static final int use_frame = R.string.single_use_frame;
    public static final int singleFrameEditTitle = R.string.single_frame_edit_title;
    public static final int singleImageSaved = R.string.single_image_saved;
    public static final int singleSavingTitle = R.string.single_saving_title;
    public static final int singleSavingMessage = R.string.single_saving_message;
    public static final int singleExitTitle = R.string.single_exit_title;
    public static final int singleExitMessage = R.string.single_exit_message;
    public static final int singleExit = R.string.single_exit;
    // Landscape frames
    public static final int TITLE_FRAMES = R.string.landscape_frames_title;
    public static final int PREVIEW_SUBTITLE = R.string.landscape_preview_subtitle;
    public static final int UNLOCK_ACTION = R.string.landscape_unlock;
    public static final int USE_ACTION = R.string.landscape_use;
    public static final int WATCH_AD = R.string.landscape_watch_ad;
    public static final int LOCK_TITLE = R.string.landscape_lock_title;
    public static final int LOCK_MESSAGE = R.string.landscape_lock_message;
    public static final int imageHint = R.string.landscape_image_hint;
    public static final int selectImageFirst = R.string.landscape_select_image_first;
    public static final int photoTitle = R.string.landscape_photo_title;
    public static final int exitNo = R.string.landscape_exit_no;
    public static final int exitYes = R.string.landscape_exit_yes;
    public static final int goToSettings = R.string.open_settings;
    // Greetings
    public static final int greetingsTitle = R.string.greetings_title;
}
