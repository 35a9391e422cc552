package common;

/** My creations tab. The saved files that are neither images nor videos. */
public class OthersFragment extends SavedFilesFragment {
    public OthersFragment() {
        super(SavedFilesFragment.OTHERS, StringIds.noOtherFiles);
    }
}
