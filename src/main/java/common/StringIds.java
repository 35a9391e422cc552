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

    // Single frames
    public static final int banner_ad_unit_id = R.string.banner_ad_unit_id;
    public static final int single_frames_title = R.string.single_frames_title;
    public static final int locked_dialog_title = R.string.single_locked_frame_title;
    public static final int locked_dialog_action = R.string.single_locked_frame_action;
    public static final int locked_dialog_message = R.string.single_locked_frame_message;
    public static final int unlock_dialog_message = R.string.single_unlock_frame_message;
    public static final int unlock_dialog_action = R.string.single_unlock_frame_action;
    public static final int use_frame = R.string.single_use_frame;
    public static final int a = R.string.banner_ad_unit_id;
    public static final int b = R.string.single_frame_edit_title;
    public static final int d = R.string.app_name;
    public static final int y = R.string.single_image_saved;
    public static final int C = R.string.single_saving_title;
    public static final int Q = R.string.single_saving_message;
    public static final int M = R.string.select_photo;
    public static final int D = R.string.single_exit_title;
    public static final int g = R.string.single_exit_message;
    public static final int H = R.string.cancel;
    public static final int e0 = R.string.single_exit;
    public static final int L = R.string.permission_title;
    public static final int j = R.string.permission_message;
    public static final int U = R.string.open_settings;
    public static final int f = R.string.cancel;
}
