package common;

/** My creations tab. The saved images. */
public class ImagesFragment extends SavedFilesFragment {
    public ImagesFragment() {
        super(SavedFilesFragment.IMAGES, StringIds.noSavedImages);
    }
}
