package common;

/** Menus under the names the screens use. */
public class MenuIds {

    // My creations
    public static final int shareMenu = R.menu.menu_share_app;
}
