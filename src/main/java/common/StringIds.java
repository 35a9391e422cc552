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
    // Greetings
    public static final int greetingsTitle = R.string.greetings_title;
}
