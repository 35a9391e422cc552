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
    // Greetings
    public static final int greetingsEntry = R.id.greetings_entry;
    public static final int greetingsRoot = R.id.greetings_root;
    public static final int backImage = R.id.back_image;
    public static final int recyclerView = R.id.recycler_view;
    public static final int titleText = R.id.title_text;
    public static final int emptyText = R.id.empty_text;
    public static final int progressBar = R.id.progress_bar;
    public static final int adLayout = R.id.ad_layout;
    public static final int frameImage = R.id.frame_image;
    public static final int frameItem = R.id.frame_item;
}
