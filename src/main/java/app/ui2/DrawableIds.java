/*
 * Holds drawable resource ids for the back icon, the drawer icon (left-to-right and right-to-left)
 * and the share icon, plain and tinted.
 */
package app.ui2;

import ru.valneren.app.R;

/**
 * Drawable resources the code picks by name.
 */
public final class DrawableIds {
    public static int ICON_BACK = R.drawable.ic_back;
    public static int ICON_DRAWER = R.drawable.ic_drawer;
    public static int ICON_DRAWER_RTL = R.drawable.ic_drawer_rtl;
    public static int shareIcon = R.drawable.ic_share;
    public static int shareIconTinted = R.drawable.ic_share_tinted;

    private DrawableIds() {
    }
}
