/*
 * Holds the string resource ids the drawer toggle announces on open and close.
 */
package app.ui2;

import ru.valneren.app.R;

/**
 * The drawer toggle's accessibility strings.
 */
public final class DrawerStrings {
    public static int DRAWER_OPEN = R.string.drawer_open;
    public static int DRAWER_CLOSE = R.string.drawer_close;

    private DrawerStrings() {
    }
}
