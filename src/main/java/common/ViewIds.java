package common;

/** View ids under the names the screens use. */
public class ViewIds {
    public static final int homeRoot = R.id.home_root;
    public static final int homeTitleText = R.id.home_title;
    public static final int hintText = R.id.hint_text;
    public static final int adFrame = R.id.ad_frame;
    public static final int previewImage = R.id.preview_image;
    public static final int nextText = R.id.next_button;
    public static final int galleryText = R.id.gallery_text;
    public static final int cameraText = R.id.camera_text;
    public static final int galleryOption = R.id.gallery_option;
    public static final int cameraOption = R.id.camera_option;
    public static final int main = R.id.main;
    public static final int language_list = R.id.language_list;
    public static final int language_name = R.id.language_name;
    public static final int language_native_name = R.id.language_native_name;
    public static final int language_card = R.id.language_card;
    public static final int languageEntry = R.id.language_entry;
    public static final int textInput = R.id.text_input;
    public static final int textDone = R.id.text_done;
    public static final int fullImage = R.id.full_image;

    // My creations
    public static final int filesEntry = R.id.files_entry;
    public static final int root = R.id.main;
    public static final int titleView = R.id.title_view;
    public static final int backButton = R.id.back_button;
    public static final int adContainer = R.id.ad_frame;
    public static final int tabLayout = R.id.tab_layout;
    public static final int viewPager = R.id.view_pager;
    public static final int shareButton = R.id.share_button;
    public static final int deleteButton = R.id.delete_button;
    public static final int wallpaperButton = R.id.wallpaper_button;
    public static final int imagePager = R.id.image_pager;
    public static final int imageView = R.id.page_image;
    public static final int savedFilesGrid = R.id.saved_files_grid;
    public static final int savedFilesEmpty = R.id.saved_files_empty;
    public static final int savedFileThumb = R.id.saved_file_thumb;
    public static final int savedFileName = R.id.saved_file_name;
}
