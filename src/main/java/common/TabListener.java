/*
 * Four callbacks: two without data, two with an int type, and one with an image filename and a
 * caption.
 */
package common;

/**
 * What the activity hears from its tabs and banners.
 */
public interface TabListener {
    void onDefaultAction();

    void onPageIndex(int type);

    void onTabSelected(int type);

    void onBannerShown(String imageFilename, String caption);
}
