package common;

/** My creations tab. The saved videos. */
public class VideosFragment extends SavedFilesFragment {
    public VideosFragment() {
        super(SavedFilesFragment.VIDEOS, StringIds.noSavedVideos);
    }
}
