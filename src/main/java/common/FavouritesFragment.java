package common;

/** My creations tab. Favourites: the app marks none, so this tab only shows its empty text. */
public class FavouritesFragment extends SavedFilesFragment {
    public FavouritesFragment() {
        super(null, StringIds.noFavourites);
    }
}
