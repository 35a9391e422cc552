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

    // Wallpapers
    public static final int AD_UNIT_ID = R.string.banner_ad_unit_id;
    public static final int TITLE_WALLPAPERS = R.string.wallpapers;
    public static final int bannerAdUnitId = R.string.banner_ad_unit_id;
    public static final int permissionTitle = R.string.permission_title;
    public static final int permissionMessage = R.string.permission_message;
    public static final int permissionSettings = R.string.open_settings;
    public static final int permissionCancel = R.string.cancel;
    public static final int progressTitle = R.string.wallpaper_saving_title;
    public static final int progressMessage = R.string.wallpaper_saving_message;
    public static final int folderName = R.string.wallpaper_folder_name;
    public static final int savedMessage = R.string.wallpaper_saved;
    public static final int exitTitle = R.string.wallpaper_exit_title;
    public static final int exitMessage = R.string.wallpaper_exit_message;
    public static final int exitCancel = R.string.cancel;
    public static final int exitConfirm = R.string.wallpaper_exit_confirm;
}
