/*
 * Abstract base for reader screens. It builds and tints decorative border images around the
 * content, and builds search shortcut buttons from the configured search groups. It also gives
 * subclasses access to session, activity and audio services. The session is resolved lazily from
 * the host activity and cached in host. Most activity-backed getters return null, 0, false or
 * PlaybackState.OFF when no activity is attached. Border views must be created by the add*Image
 * methods before arrangeBorders can size them. createSearchButtons fills the parallel button and
 * item lists that click handling and restyling depend on. On attach the activity must implement
 * the listener interfaces, and it is notified on destroy and on library reloads.
 */
package app.reader;

import app.main.AppContext;
import app.main.BaseReaderActivity;

import app.reader2.AudioService;
import app.reader2.AudioStateListener;
import app.reader2.DisplayState;
import app.reader2.VerseTextCache;

import app.model.AudioVersion;
import app.model.AutoDownloadMode;
import app.model.BorderImage;
import app.model.BorderImageEntry;
import app.model.ImagePosition;
import app.model.MediaItem;
import app.model.ScreenOrientation;
import app.model.ScreenSize;
import app.model.SearchGroup;
import app.model.SearchItem;

import app.content.ContentType;

import app.theme.ThemeUtils;

import app.model.AnalyticsContext;
import app.audio.AudioController;
import app.model.AudioPlaylist;
import app.model.Book;
import app.model.BookCollection;
import app.model.BookPosition;
import app.model.PlaylistHolder;
import app.audio.MediaRequestBase;
import app.audio.MediaResult;
import app.audio.PlaybackState;
import app.graphics.ColorUtils2;
import app.common.PathUtils;
import app.display.DisplayMode;
import app.font.FontSet;
import app.keyboard.KeyboardLayout;
import app.settings.AppSettings;
import app.ui.BaseFragment;
import app.ui2.ActivityState;
import app.ui2.ApplicationServices;
import app.ui2.BaseActivity;
import app.ui2.NetworkUtils;
import app.ui2.PermissionHelper;
import app.ui2.PreferenceStore;
import app.util.FileUtils;
import app.util.StringUtils;
import app.view.MediaCallback;
import app.view.ProgressDialog;
import app.view.SearchButton;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.view.ViewCompat;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.sil.app.lib.common.ai.AIManager;
import org.sil.app.lib.common.analytics.AnalyticsEventShareContent;

/**
 * Subclasses choose layout behaviour through the overridable hooks isBorderImageEnabled,
 * useRelativeSearchLayout and onSearchButtonClicked; the defaults turn borders off, use linear
 * search rows and ignore clicks.
 */
public abstract class ReaderFragment extends BaseFragment {
  /**
   * Implemented by the hosting activity; onAttach casts the activity to this type, and onDestroy
   * passes this fragment to it.
   */
  public interface OnFragmentDestroyedListener {
    void onFragmentDestroyed(ReaderFragment frag);
  }
  /**
   * Also implemented by the hosting activity; notifyReloadLibrary calls it only when no session
   * can be resolved.
   */
  public interface OnReloadLibraryListener {
    void onReloadLibrary();
  }
  private OnFragmentDestroyedListener fragmentDestroyedListener;
  private OnReloadLibraryListener reloadListener;
    /**
     * Cached session, set by setHostSession or filled on demand by getHostSession. Several getters
     * read this field directly, so they return null until it has been resolved once.
     */
    protected app.model.AudioController host = null;
  /**
   * Each view stays null until addTopImages, addLeftImage, addRightImage or addBottomImages
   * creates it; loadBorderImage skips a position whose view is null.
   */
  private ImageView topImage, bottomImage, topLeftImage, topRightImage, bottomLeftImage, bottomRightImage;
  private ImageView leftImage, rightImage;
  private ProgressDialog progressDialog = null;
  /**
   * Raw parallel lists: the button with view id n sits at index n-1 in searchButtons, and its item
   * at index n-1 in searchButtonData.
   */
  private List searchButtons = null;
  private List searchButtonData = null;
  /**
   * Fetched by createSearchButtons and reused by updateSearchButtonStyles, so restyling needs
   * buttons to have been created first.
   */
  private Typeface searchTypeface = null;
  /**
   * In two-pane mode, 0 selects the ui.pane1 style section and any other value selects ui.pane2;
   * it is also part of the border image cache key.
   */
  private int paneIndex = 0;

  /**
   * A negative weight gives unweighted params, while 0 or more is passed as the LinearLayout
   * weight. The top and bottom edges use width 0 with weight 1, so they fill the space left
   * between the two wrap-content corners. FIT_XY stretches the background drawable to the view's
   * bounds.
   */
  protected ImageView createBorderImage(int mainDimension, int crossDimension, float weight) {
    ImageView borderImage = new ImageView(getActivity());
    if (weight < 0)
      borderImage.setLayoutParams(new LinearLayout.LayoutParams(mainDimension, crossDimension));
    else
      borderImage.setLayoutParams(new LinearLayout.LayoutParams(mainDimension, crossDimension, weight));
    borderImage.setAdjustViewBounds(true);
    borderImage.setScaleType(ImageView.ScaleType.FIT_XY);
    return borderImage;
  }
  /**
   * When no activity is attached, isPortrait is false, so the landscape image set is used.
   */
  private BorderImageEntry getBorderImage(ImagePosition pos) {
    ScreenOrientation orientation = isPortrait() ? ScreenOrientation.PORTRAIT : ScreenOrientation.LANDSCAPE;
    return getHostSession().getSettings().getBorderImages().getImage(pos, orientation);
  }
  /**
   * Height 0 with weight 1 makes rows in a vertical parent share the available height equally.
   */
  protected LinearLayout createRowLayout() {
    LinearLayout rowLayout = new LinearLayout(getActivity());
    rowLayout.setOrientation(LinearLayout.HORIZONTAL);
    rowLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
    return rowLayout;
  }
  /**
   * The views are always added as left corner, stretching edge, right corner. Right-to-left
   * layouts are handled in getBorderView by swapping which corner view receives which image, not
   * by reordering the views.
   */
  protected void addTopImages(LinearLayout mainLayout) {
      LinearLayout imgBarLayout = new LinearLayout(getActivity());
      imgBarLayout.setOrientation(LinearLayout.HORIZONTAL);
      imgBarLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
      topLeftImage = createBorderImage(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT, 0);
      imgBarLayout.addView(topLeftImage);
      topImage = createBorderImage(0, ViewGroup.LayoutParams.MATCH_PARENT, 1);
      imgBarLayout.addView(topImage);
      topRightImage = createBorderImage(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT, 0);
      imgBarLayout.addView(topRightImage);

      mainLayout.addView(imgBarLayout);
  }
  /**
   * Must be added before the content in readerLayout so that it appears on the leading side.
   */
  protected void addLeftImage(LinearLayout readerLayout) {
      leftImage = createBorderImage(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT, 0);
      readerLayout.addView(leftImage);
  }
  protected void addRightImage(LinearLayout readerLayout) {
      rightImage = createBorderImage(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT, 0);
      readerLayout.addView(rightImage);
  }
  /**
   * Mirrors addTopImages for the bottom bar, with the same corner, edge, corner order and weights.
   */
  protected void addBottomImages(LinearLayout mainLayout) {
      LinearLayout imgBarLayout = new LinearLayout(getActivity());
      imgBarLayout.setOrientation(LinearLayout.HORIZONTAL);
      imgBarLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
      bottomLeftImage = createBorderImage(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT, 0);
      imgBarLayout.addView(bottomLeftImage);
      bottomImage = createBorderImage(0, ViewGroup.LayoutParams.MATCH_PARENT, 1);
      imgBarLayout.addView(bottomImage);
      bottomRightImage = createBorderImage(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT, 0);
      imgBarLayout.addView(bottomRightImage);

      mainLayout.addView(imgBarLayout);
  }
  /**
   * Takes the localized template for msgID and replaces %filename% with the name returned by
   * StringUtils.getFileName. When the template is empty, no message is shown.
   */
  private void showFileNotFound(String filename, String msgID) {
    filename = StringUtils.getFileName(filename);
    String msg = getLocalizedString(msgID);
    if (StringUtils.isNotEmpty(msg))
      showMessage(msg.replace("%filename%", filename));
  }
  protected void showAudioNotFound(String filename) {
    showFileNotFound(filename, "Audio_File_Not_Found");
  }
  protected void showVideoNotFound(String filename) {
    showFileNotFound(filename, "Video_File_Not_Found");
  }
  /**
   * Method 5 sets only the view height, to a fixed pixel count; arrangeBorders passes the corner's
   * computed height so the edge lines up with its corners.
   */
  private void sizeBorderHeight(ImagePosition pos, int height) {
    loadBorderImage(pos, 5, 0, 0, height);
  }
  /**
   * Method 4 scales the image width by scale and derives the height from the image's aspect ratio;
   * the returned params let the caller read that height.
   */
  private ViewGroup.LayoutParams loadCornerImage(ImagePosition pos, float scale) {
    return loadBorderImage(pos, 4, scale, 0, 0);
  }
  /**
   * Copies the bitmap into a mutable ARGB_8888 bitmap so the recolouring never touches the decoded
   * asset. The cast requires the drawable to be a BitmapDrawable. Sepia maps white to the border
   * colour and black to the text colour. Dark themes first move white to a fixed gray and then
   * black to the text colour (default white). The gray is finally swapped for the border colour
   * with tolerance 0, which keeps former white pixels out of the black replacement. Other themes
   * only replace white.
   */
  private Drawable tintBorderDrawable(Drawable image) {
    String stylesheetName = getAppSettings().getStylesheetName();
    Bitmap tintedBmp = ((BitmapDrawable) image).getBitmap().copy(Bitmap.Config.ARGB_8888, true);

    if (stylesheetName.equals("Sepia")) {
        applyColorFilter(tintedBmp, Color.WHITE, getBorderColorInt(), 20);
        applyColorFilter(tintedBmp, Color.BLACK, ColorUtils2.parseColor(getAppSettings().getColorThemes().getColor("TextColor", stylesheetName), Color.BLACK), 20);
    } else if (ThemeUtils.isDarkTheme(stylesheetName)) {
        int myGray = Color.rgb(197, 198, 199);
        applyColorFilter(tintedBmp, Color.WHITE, myGray, 20);
        applyColorFilter(tintedBmp, Color.BLACK, ColorUtils2.parseColor(getAppSettings().getColorThemes().getColor("TextColor", stylesheetName), Color.WHITE), 20);
        applyColorFilter(tintedBmp, myGray, getBorderColorInt(), 0);
    } else {
        applyColorFilter(tintedBmp, Color.WHITE, getBorderColorInt(), 20);
    }
    return new BitmapDrawable(getResources(), tintedBmp);
  }
  /**
   * Delegates to ColorUtils2.replaceColor, passing the tolerance unchanged; 0 is used where only
   * the exact colour should match.
   */
  private void applyColorFilter(Bitmap bmp, int color, int newColor, int tolerance) {
    ColorUtils2.replaceColor(bmp, color, newColor, tolerance);
  }
  /**
   * The method codes are those handled by sizeBorderView: 1 fixes the height, 2 the width, 3 both,
   * 4 a flexible height, 5 a constant height. Returns null when the position has no image path,
   * has no view, or its asset fails to load, so callers must check for null before reading a size.
   */
  private ViewGroup.LayoutParams loadBorderImage(ImagePosition pos, int method, float xScale, float yScale, int constantSize) {
      ViewGroup.LayoutParams lp = null;
      BorderImage image = getBorderImage(pos);
      String imagePath = image != null ? image.getPath() : "";
      ImageView iv = getBorderView(pos);
      if (StringUtils.isNotEmpty(imagePath) && iv != null) {
          // The cached drawable is tinted for the stylesheet and pane, so both are part of the key.
          String imgKey = imagePath + "_" + getAppSettings().getStylesheetName() + "_" + getPaneIndex();
          // On a cache hit, the asset read and the costly bitmap tinting are both skipped.
          Drawable cachedDrawable = (Drawable) getReaderHelper().getImageCache().get(imgKey);
          if (cachedDrawable != null) {
              lp = sizeBorderView(iv, cachedDrawable, method, xScale, yScale, constantSize);
              setViewBackground(iv, cachedDrawable);
          } else {
              // try-with-resources closes the asset stream. On an IOException the failure is only
              // logged, the view keeps its previous background, and lp stays null.
              try (InputStream ims = getAssetManager().open(imagePath)) {
                  Drawable newImage = Drawable.createFromStream(ims, null);
                  Drawable tintedImage = tintBorderDrawable(newImage);
                  lp = sizeBorderView(iv, tintedImage, method, xScale, yScale, constantSize);
                  setViewBackground(iv, tintedImage);
                  // The tinted drawable is stored, not the raw one, so a later cache hit can be
                  // applied as it is.
                  getReaderHelper().getImageCache().put(imgKey, tintedImage);
              } catch (IOException ex) {
                  Log.e("Images", "Failed to load border image: " + ex.getMessage());
              }
          }
      }
      return lp;
  }
  /**
   * Edits the view's existing layout params in place and sets them again so the layout is
   * refreshed. For method 4, an image 40 wide and 80 high with xScale 1.5 gives width 60, aspect
   * 0.5 and height 120. Methods 1 and 3 read yScale, and 2, 3 and 4 read xScale. Any other method
   * value leaves the size unchanged.
   */
  private ViewGroup.LayoutParams sizeBorderView(ImageView iv, Drawable dr, int method, float xScale, float yScale, int constantSize) {
      ViewGroup.LayoutParams lp = iv.getLayoutParams();
      float aspectRatio;
      switch (method) {
          case 1: // fix height
              lp.height = (int)(dr.getIntrinsicHeight() * yScale);
              break;
          case 2: // fix width
              lp.width = (int)(dr.getIntrinsicWidth() * xScale);
              break;
          case 3: // Image Size
              lp.width = (int)(dr.getIntrinsicWidth() * xScale);
              lp.height = (int)(dr.getIntrinsicHeight() * yScale);
              break;
          case 4: // Flexible Height
              aspectRatio = (float)dr.getIntrinsicWidth() / dr.getIntrinsicHeight();
              lp.width = (int)(dr.getIntrinsicWidth() * xScale);
              lp.height = (int)(lp.width / aspectRatio);
              break;
          case 5: // Fixed Height
              lp.height = constantSize;
              break;
      }
      iv.setLayoutParams(lp);
      return lp;
  }
  /**
   * Tolerates a null view, because border views exist only after the add*Image methods have run.
   */
  private void setViewVisibility(ImageView iv, int visibility) {
      if (iv != null)
        iv.setVisibility(visibility);
  }
  protected void setViewBackground(View iv, Drawable dr) {
      iv.setBackground(dr);
  }
  /**
   * The configured size is read in dp and converted to pixels. A value not above 0 falls back to
   * defValue: for example, a missing search button width gives dpToPx(30).
   */
  protected int getStyleDimension(String sectionName, String propName, int defValue) {
      int newSize = StringUtils.toInt(getAppSettings().getStyleSize(sectionName, propName));
      return dpToPx(newSize > 0 ? newSize : defValue);
  }
  /**
   * In two-pane mode each pane reads its own section (ui.pane1 for pane 0, ui.pane2 otherwise); in
   * every other display mode both use ui.background.
   */
  protected String getBorderBackgroundColor() {
    String sectionName = getAppSettings().getDisplayMode() == DisplayMode.TWO_PANE ? getPaneIndex() == 0 ? "ui.pane1" : "ui.pane2" : "ui.background";
    return getAppSettings().getStyleProperty(sectionName, "background-color");
  }
  /**
   * For right-to-left layouts, left and right positions map to the opposite-side views, so logical
   * LEFT fills the physical right view. Top and bottom are never swapped. The result is null for
   * positions whose views have not been created.
   */
  protected ImageView getBorderView(ImagePosition pos) {
      boolean rtl = isRightToLeft();
      switch (pos) {
          case TOP: return topImage;
          case BOTTOM: return bottomImage;
          case LEFT: return rtl ? rightImage : leftImage;
          case RIGHT: return rtl ? leftImage : rightImage;
          case TOP_LEFT: return rtl ? topRightImage : topLeftImage;
          case TOP_RIGHT: return rtl ? topLeftImage : topRightImage;
          case BOTTOM_LEFT: return rtl ? bottomRightImage : bottomLeftImage;
          case BOTTOM_RIGHT: return rtl ? bottomLeftImage : bottomRightImage;
      }
      return null;
  }
  /**
   * Color.WHITE is passed as the default, used when the style gives no usable colour.
   */
  protected int getBorderColorInt() {
    String color = getBorderBackgroundColor();
    return ColorUtils2.parseColor(color, Color.WHITE);
  }
  /**
   * GONE also removes the space the borders take up, so the content reclaims it when they are
   * hidden.
   */
  protected void setBordersVisible(boolean show) {
      int visibility = show ? View.VISIBLE : View.GONE;
      setViewVisibility(topImage, visibility);
      setViewVisibility(topLeftImage, visibility);
      setViewVisibility(topRightImage, visibility);
      setViewVisibility(leftImage, visibility);
      setViewVisibility(rightImage, visibility);
      setViewVisibility(bottomImage, visibility);
      setViewVisibility(bottomLeftImage, visibility);
      setViewVisibility(bottomRightImage, visibility);
  }
  /**
   * Only a layout-direction of 1 counts as right-to-left; the default 0 and any other value count
   * as left-to-right.
   */
  protected boolean isRightToLeft() {
      return getAppSettings().getLayoutProperties().getInt("layout-direction", 0) == 1;
  }
  /**
   * Defaults to false, which makes arrangeBorders do nothing; a subclass returns true to load and
   * size the border images.
   */
  protected boolean isBorderImageEnabled() {
      return false;
  }
  /**
   * Any earlier dialog is dismissed first, so the field tracks only the newest one.
   */
  protected void showProgressDialog() {
    dismissProgressDialog();
    progressDialog = ProgressDialog.open(getActivity());
  }
  /**
   * Dismissal is skipped when there is no activity or it is closing; the field is not cleared
   * either way.
   */
  protected void dismissProgressDialog() {
    if (progressDialog != null) {
      BaseActivity activ = getBaseActivity();
      if (activ != null && !activ.isClosing())
        progressDialog.dismiss();
    }
  }
  /**
   * Called with the item's search text after StringUtils.normalize, not with the button label.
   */
  protected void onSearchButtonClicked(String buttonText) {}
  /**
   * Maps the view id back to its item through id - 1, which relies on the numbering built in
   * createSearchButtons.
   */
  private void attachSearchClick(SearchButton button) {
    button.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        int buttonNum = v.getId();
        SearchItem item = (SearchItem)searchButtonData.get(buttonNum - 1);
        String buttonText = item.getSearchText();
        buttonText = StringUtils.normalize(buttonText);
        onSearchButtonClicked(buttonText);
      }
    });
  }
  /**
   * When true, buttons are placed in a RelativeLayout from right to left instead of in a
   * horizontally scrolling row.
   */
  protected boolean useRelativeSearchLayout() {
      return false;
  }
  /**
   * The params class must match the container type chosen by the caller, or the RelativeLayout
   * rules added later could not be set; the margins are the same in both branches.
   */
  private SearchButton createSearchButton(int width, int height, int mar, int pad, boolean useRelativeLayout) {
    SearchButton button = new SearchButton(getActivity());
    ViewGroup.MarginLayoutParams lp;
    if (!useRelativeLayout) {
      lp = new LinearLayout.LayoutParams(width, height);
      lp.setMargins(mar, mar, mar, mar);
    } else {
      lp = new RelativeLayout.LayoutParams(width, height);
      lp.setMargins(mar, mar, mar, mar);
    }
    button.setLayoutParams(lp);
    button.setPadding(pad, pad, pad, pad);
    button.setSingleLine();
    button.setGravity(Gravity.CENTER);

    // Creation styles the button with the search-input-buttons section; updateSearchButtonStyles
    // later applies ui.search.buttons over it.
    applyTextStyle(getHostSession(), button, "search-input-buttons", searchTypeface);

    return button;
  }
  /**
   * Buttons are built only while the target layout is still empty, so repeat calls keep the
   * existing buttons and just refresh their styles. The typeface is fetched again on every call.
   * Nothing happens when there are no search groups or no layout.
   */
  protected void createSearchButtons(LinearLayout searchButtonsLayout) {
    AppSettings settings = getHostSession().getSettings();
    ArrayList<SearchGroup> searchGroups = settings.getSearchGroups();
    boolean useRelativeLayout = useRelativeSearchLayout();
    searchTypeface = getFontProvider().getTypeface(getHostActivity(), getHostSession(), "ui.search.buttons");
    if (searchGroups != null && searchButtonsLayout != null) {
      final int buttonMargin = dpToPx(2);
      final int buttonPadding = dpToPx(1);
      int buttonWidth = getStyleDimension("ui.search.buttons", "width", 30);
      int buttonHeight = getStyleDimension("ui.search.buttons", "height", 35);

      // Forced to left-to-right so the relative right-alignment and the scroll rows are not
      // mirrored by a right-to-left app layout.
      ViewCompat.setLayoutDirection(searchButtonsLayout, ViewCompat.LAYOUT_DIRECTION_LTR);

      if (searchButtonsLayout.getChildCount() == 0) {
        // Ids start at 1 and keep counting across all groups, so every button in the layout gets a
        // distinct id that indexes searchButtonData.
        int id = 1;
        searchButtonData = new ArrayList();
        searchButtons = new ArrayList();
        for (SearchGroup group : searchGroups) {
          SearchButton prevBtn = null;
          ViewGroup layoutToAddButtonsTo;
          if (!useRelativeLayout) {
            // Each group gets its own horizontal scroll view, so a long group scrolls rather than
            // being clipped.
            HorizontalScrollView shortcutScroll = new HorizontalScrollView(getActivity());
            shortcutScroll.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            searchButtonsLayout.addView(shortcutScroll);

            LinearLayout innerLayout = new LinearLayout(getActivity());
            innerLayout.setOrientation(LinearLayout.HORIZONTAL);
            shortcutScroll.addView(innerLayout);

            layoutToAddButtonsTo = innerLayout;
          }
          else {
            RelativeLayout innerLayout = new RelativeLayout(getActivity());
            innerLayout.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            searchButtonsLayout.addView(innerLayout);

            layoutToAddButtonsTo = innerLayout;
          }

          for(SearchItem item : group.getItems()) {
            SearchButton button = createSearchButton(buttonWidth, buttonHeight, buttonMargin, buttonPadding, useRelativeLayout);
            button.setText(StringUtils.normalize(item.getLabel()));
            button.setId(id);
            id++;

            // The first button of a group is aligned to the parent's right edge, and each later
            // one sits to the left of the previous button. Items therefore run right to left: ids
            // 1, 2, 3 appear as 3 2 1 on screen.
            if ( useRelativeLayout) {
              RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)button.getLayoutParams();
              if (prevBtn == null)
                lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
              else
                lp.addRule(RelativeLayout.LEFT_OF, prevBtn.getId());
            }

              layoutToAddButtonsTo.addView(button);
              attachSearchClick(button);
              // Items and buttons are appended in id order, keeping the rule index = id - 1 that
              // the click handler relies on.
              searchButtonData.add(item);
              searchButtons.add(button);
              prevBtn = button;
          }
        }
      }
      // Runs on every call, including when the buttons already existed.
      updateSearchButtonStyles();
    }
  }
  protected void updateSearchButtonStyles() {
    if (searchButtons != null) {
      for (Object textView : searchButtons) {
        applyTextStyle(getHostSession(), (TextView) textView, "ui.search.buttons", searchTypeface);
      }
    }
  }
  /**
   * False when no activity is attached.
   */
  protected boolean hasSearchBar() {
    ActivityState state = getHostActivity();
    return state != null && state.isSearchBarShown();
  }
  /**
   * Returns true unless an exception is thrown. When no clipboard service is returned, nothing is
   * copied but the result is still true.
   */
  public boolean copyToClipboard(Context ctx, String text)
  {
      boolean bSucceeded = false;
      try
      {
          ClipboardManager clipboard = (ClipboardManager) ctx.getSystemService(Context.CLIPBOARD_SERVICE);
          ClipData clip = ClipData.newPlainText("Copied Text", text);
          if (clipboard != null) {
              clipboard.setPrimaryClip(clip);
          }

          bSucceeded = true;
      }
      catch (Exception e)
      {
      }

      return bSucceeded;
  }
  /**
   * Replaces the current selection with text and places the cursor just after it.
   */
  protected void insertText(String text, EditText editText) {
    String value = editText.getText ().toString ();
    // A selection may run backwards, and a field without a cursor gives -1.
    int start = editText.getSelectionStart ();
    int end = editText.getSelectionEnd ();
    // For "abcdef" with a backwards selection from 4 to 2, textPosition is 2 and the tail starts
    // at 4, giving "ab" + text + "ef". With no cursor, both ends are -1, so the text is inserted
    // at the start.
    int textPosition = Math.max (0, Math.min (start, end));
    editText.setText(value.substring (0, textPosition)
            + text + value.substring (Math.max (0, Math.max (start, end))));
    editText.setSelection(textPosition + text.length());
  }
  /**
   * AUTOMATIC_IF_WIFI requires both being online and a Wi-Fi connection; every mode not listed in
   * the switch returns false.
   */
  protected boolean shouldAutoDownload() {
    AutoDownloadMode autoDownloadMode = getAppSettings().getAutoDownloadMode();
    switch (autoDownloadMode) {
      case AUTOMATIC:
        return true;
      case AUTOMATIC_IF_WIFI:
        return isOnline() && NetworkUtils.isWifiConnected(requireContext());
    }
    return false;
  }
  /**
   * A resolved session is cached. While no activity is attached, null is returned and resolution
   * is tried again on the next call.
   */
  protected app.model.AudioController getHostSession() {
    if (host == null) {
      host = getHostActivity() != null ? getHostActivity().getBookSession() : null;
    }
    return host;
  }
  public void setHostSession(app.model.AudioController session) {
    host = session;
  }
  /**
   * Null when no session can be resolved, so callers that chain calls on it need a session.
   */
  protected AppSettings getAppSettings() { return isHostAvailable() ? host.getSettings() : null; }
  protected BaseReaderActivity getHostActivity() {
    return getAppActivity();
  }
  protected NetworkUtils getNetworkUtils() {
    ApplicationServices main = getReaderHelper();
    return main != null ? main.getNetworkUtils() : null;
  }
  protected PreferenceStore getPreferenceStore() {
      ApplicationServices main = getReaderHelper();
      return main != null ? main.getPreferenceStore() : null;
  }
  protected int getPaneIndex() { return paneIndex; }
  protected void setPaneIndex(int index) { paneIndex = index; }
  /**
   * Assumes an attached activity; unlike the viewport getters, there is no null check here.
   */
  protected int getColumnCount() { return getBaseActivity().getColumnCount(); }
  protected DisplayState getDisplayState() {
    AppContext main = getReaderHelper();
    return main != null ? main.getDisplayState() : null;
  }
  /**
   * Needs both the network utilities and the analytics context to be available.
   */
  protected String getDocumentPath() {
      return getNetworkUtils().getExportFolder(getAnalyticsContext().getAppId());
  }
  protected boolean isHostAvailable() { return getHostSession() != null; }
  protected int getFontSize() { return getBaseActivity().getFontSize(); }
  protected boolean isLocked() { return getBaseActivity().isLocked(); }
  @Override
  protected int getContentWidth() {
      BaseActivity activ = getBaseActivity();
      return activ != null ? activ.getViewportWidth() : 0;
  }
  protected int getViewportWidth() {
      BaseActivity activ = getBaseActivity();
      return activ != null ? activ.getViewportWidth() : 0;
  }
  protected int getViewportHeight() { BaseActivity activ = getBaseActivity(); return activ != null ? activ.getViewportHeight() : 0; }
  protected boolean isPageNumbered() { return getBaseActivity().isPageNumbered(); }

  @Override
  protected boolean isLandscape() {
    BaseActivity activ = getBaseActivity();
    return (activ != null && !activ.isPortrait());
  }
  @Override
  protected boolean isPortrait() {
    BaseActivity activ = getBaseActivity();
    return (activ != null && activ.isPortrait());
  }
  @Override
  protected boolean isContentTypeVisible(ContentType contentType) {
    boolean showControl = true;
    switch (contentType) {
      case CONTENTS:
        showControl = getHostSession().hasContents();
        break;
      case PLANS:
        showControl = getHostSession().hasPlans();
        break;
      case SEARCH:
        showControl = getHostSession().hasSearch();
        break;
    }
    return showControl;
  }
  protected VerseTextCache getVerseTextCache() {
    BaseReaderActivity activ = getHostActivity();
    return activ != null ? activ.getVerseTextCache() : null;
  }
  protected AIManager getAiManager() {
    BaseReaderActivity activ = getHostActivity();
    return activ != null ? activ.getAiManager() : null;
  }
  protected AppContext getReaderHelper() {
    BaseReaderActivity activ = getHostActivity();
    return activ != null ? activ.getReaderHelper() : null;
  }
  protected AudioService getAudioService() {
    BaseReaderActivity activ = getHostActivity();
    return activ != null ? activ.getAudioService() : null;
  }
  protected boolean isVideoEnabled() {
      ActivityState state = getHostActivity();
      return state != null && state.isVideoEnabled();
  }
  /**
   * PlaybackState.OFF when there is no audio service.
   */
  protected PlaybackState getRepeatMode() {
    AudioService audioService = getAudioService();
    return audioService != null ? audioService.getRepeatState() : PlaybackState.OFF;
  }
  protected boolean isAudioLoaded() {
      AudioService audioService = getAudioService();
      return audioService != null && audioService.isLoaded();
  }
  /**
   * For FCBH, DOWNLOAD and FOLDER sources, a local file that is present makes the request ready at
   * once; otherwise a LoadMediaTask takes over. ASSETS sources are copied to input.<ext> in the
   * temp media folder, the same path for every asset request, and the callback runs synchronously.
   * Other source types never invoke the callback.
   */
  protected void prepareMedia(AudioPlaylist playlist, MediaCallback callback) {
    MediaItem item = playlist.getMediaItem();
    AudioVersion source = getHostSession().getAudioVersion(item);
    MediaRequestBase request = new AudioStateListener(getCurrentBook(), source, item, null);

    switch (source.getSourceType()) {
      case FCBH:
      case DOWNLOAD:
      case FOLDER: {
        if (item.hasLocalPath() && FileUtils.isPresent(item.getLocalPath()))
          callback.onReady(request);
        else {
          LoadMediaTask task = new LoadMediaTask(request, callback);
          task.execute(new String[0]);
        }
        break;
      }
      case ASSETS: {
        String inputPath = PathUtils.combine(getTempMediaDir(), "input."+ StringUtils.getExtension(item.getFilename()));
        String src = item.hasSourcePath() ? item.getSourcePath() : item.getFilename();
        PathUtils.copyAsset(getHostActivity(), src, inputPath);
        request.getMedia().setFilePath(inputPath);
        callback.onReady(request);
        break;
      }
    }
  }
  /**
   * Supplies the shared MediaResult from the reader helper, or null when no activity is attached.
   */
  protected class LoadMediaTask extends BaseLoadTask {
    public LoadMediaTask(MediaRequestBase request, MediaCallback callback) {
      super(request, callback);
    }
    @Override
    protected MediaResult getMediaResult() {
      AppContext main = getReaderHelper();
      return main != null ? main.getMediaResult() : null;
    }
  }
  protected int getHostInt(int val) {
    return getHostSession().getDimension(val);
  }
  /**
   * Prefers the app's external files directory and falls back to internal storage, giving
   * <dir>/temp/media. Returns null when no activity is attached.
   */
  public String getTempMediaDir() {
    String basePath = null;
    Context ctx = getHostActivity();

    if (ctx != null) {
      File appDir = ctx.getExternalFilesDir(null);
      if (appDir == null)
        appDir = ctx.getFilesDir();

      basePath = PathUtils.combinePaths(appDir.getAbsolutePath(), "temp", "media");
    }
    return basePath;
  }
  /**
   * Reads the cached field directly, so this is null until getHostSession or setHostSession has
   * supplied a session.
   */
  protected BookPosition getBookPosition() {
    return host != null ? host.getPrimaryPosition() : null;
  }
  protected BookPosition getCurrentPosition() {
    return host != null ? host.getSecondaryPosition() : null;
  }
  /**
   * Appends an increasing counter until the name is free. If Gen_1_3.mp3 exists, Gen_1_3 (1).mp3
   * is tried, then Gen_1_3 (2).mp3, and so on. The document path is looked up on every pass.
   */
  protected String createUniqueFileName(PlaylistHolder range, String extension) {
    String baseFileName = buildMediaBaseName(range);
    String fileName = PathUtils.combine(getDocumentPath(), baseFileName + '.' + extension);
    int num = 0;
    while (FileUtils.isPresent(fileName)) {
      num++;
      fileName = PathUtils.combine(getDocumentPath(), baseFileName + " (" + num + ")." + extension);
    }
    return fileName;
  }
  /**
   * 0 before the view exists or before it has been laid out.
   */
  protected int getLeftBorderWidth() {
    return leftImage != null ? leftImage.getWidth() : 0;
  }
  protected int getTopBorderHeight() {
    return topImage != null ? topImage.getHeight() : 0;
  }
  /**
   * Uses the book's short name, or its full name when that is empty, with spaces turned into
   * underscores. A short name "1 John" with chapter 2 and verse 5 gives 1_John_2_5. When the book
   * cannot be found, a yyyyMMdd-HHmmss timestamp formatted in the US locale is used instead.
   */
  protected String buildMediaBaseName(PlaylistHolder range) {
    String baseFileName;
    BookCollection collection = getHostSession().getCollection(range.getCollectionId());
    Book book = collection != null ? collection.getBook(range.getBookId()) : null;
    if (book != null) {
      baseFileName = book.getShortName();
      if (StringUtils.isEmpty(baseFileName)) {
        baseFileName = book.getName();
      }
      baseFileName = baseFileName.replace(" ", "_") + "_" + range.getChapter() + "_" + range.getVerse();
    }
    else {
      Calendar cal = Calendar.getInstance();
      baseFileName = new SimpleDateFormat("yyyyMMdd-HHmmss", Locale.US).format(cal.getTime());
    }
    return baseFileName;
  }
  protected void stopPlayback() {
    AudioService audioService = getAudioService();
    if (audioService != null)
      audioService.stop();
  }
  protected PlaybackState getPlayerState() {
    AudioService audioService = getAudioService();
    return audioService != null ? audioService.getPlaybackState() : PlaybackState.OFF;
  }

  protected PermissionHelper createPermissionHelper() {
    return new PermissionHelper(getActivity());
  }
  /**
   * PLAYING only; paused or other states count as not playing.
   */
  protected boolean isPlaying() {
    return getPlayerState() == PlaybackState.PLAYING;
  }
  protected AudioController getAudioController() {
    AudioService audioService = getAudioService();
    return audioService != null ? audioService.getAudioController() : null;
  }
  protected AudioController getVideoController() {
    AudioService audioService = getAudioService();
    return audioService != null ? audioService.getVideoController() : null;
  }
  protected AudioVersion getMediaSource(AudioPlaylist playlist) {
    return playlist != null ? findAudioVersion(playlist.getAudioId()) : null;
  }
  /**
   * Null unless the current collection specifies a font; the font name then selects a font set
   * from the settings.
   */
  protected FontSet getLocaleFont() {
    FontSet newFont = null;
    BookCollection collection = getHostSession().getCurrentCollection();
    if (collection != null && collection.getFontInfo().isSpecified()) {
      String fontKey = collection.getFontInfo().getFontName();
      newFont = getAppSettings().getFontSets().getFontSet(fontKey);
    }
    return newFont;
  }

  protected Book getCurrentBook() { return (host != null ? host.getCurrentBook() : null); }
  /**
   * Sends an event only when a range is given and analytics are enabled. Collection and verse
   * attributes are added only when present, and the chapter is sent only together with a book id.
   */
  protected void trackShareContent(String shareScope, PlaylistHolder range) {
    AnalyticsContext context = getAnalyticsContext();
    if (range != null && context.getConfig().getAnalyticsSettings().isEnabled()) {
      Log.i("AB-Analytics", String.format("TrackShareContent: type=%s, ref=%s", shareScope, range.getReference()));

      AnalyticsEventShareContent analytEvent = new AnalyticsEventShareContent();
      analytEvent.withAttribute("contentType", shareScope);

      if (range.hasCollectionId())
        analytEvent.withAttribute("bookCol", range.getCollectionId());
      if (range.hasBookId()) {
        analytEvent.withAttribute("bookId", range.getBookId());
        analytEvent.withAttribute("chapter", range.getChapter());
      }
      if (range.hasVerse())
        analytEvent.withAttribute("verse", range.getVerse());

      getAppActivity().getAnalyticsManager().trackEvent(analytEvent);
    }
  }

  protected AudioPlaylist getPlaylist(Book book, BookPosition position) {
    return book != null ? book.getPlaylist(position) : null;
  }

  protected KeyboardLayout getKeyboardLayout() {
    return getAppActivity().getKeyboardLayout();
  }

  /**
   * In portrait with a taller-than-wide image set, viewport width is divided by image width and
   * height by height. Otherwise the divisors are swapped. For a 1080 by 1920 viewport with 360 by
   * 640 images in portrait, both scales are 3.0. Each corner is loaded before its edge so the
   * corner's computed height can size that edge. The left and right sides use method 2, which
   * fixes only their width.
   */
  protected void arrangeBorders() {
      if (isBorderImageEnabled()) {
          ScreenSize images = getAppSettings().getBorderImages();
          int imageWidth = images.getWidth();
          int imageHeight = images.getHeight();
          float widthScale;
          float heightScale;
          if (isPortrait() && imageWidth < imageHeight) {
              widthScale =  (float) getViewportWidth() / imageWidth;
              heightScale = (float) getViewportHeight() / imageHeight;
          } else {
              widthScale =  (float) getViewportWidth() / imageHeight;
              heightScale = (float) getViewportHeight() / imageWidth;
          }
          ViewGroup.LayoutParams lp = loadCornerImage(ImagePosition.TOP_LEFT, widthScale);

          if (lp != null)
            sizeBorderHeight(ImagePosition.TOP, lp.height);
          loadCornerImage(ImagePosition.TOP_RIGHT, widthScale);
          loadBorderImage(ImagePosition.LEFT, 2, widthScale, heightScale, 0);
          loadBorderImage(ImagePosition.RIGHT, 2, widthScale, heightScale, 0);

          lp = loadCornerImage(ImagePosition.BOTTOM_LEFT, widthScale);
          if (lp != null)
            sizeBorderHeight(ImagePosition.BOTTOM, lp.height);
          loadCornerImage(ImagePosition.BOTTOM_RIGHT, widthScale);
      }
  }
  /**
   * Requires both a font specified by the current collection and an enabled layout from
   * getKeyboardLayout.
   */
  @Override
  protected boolean isLocaleFontEnabled() {
    boolean showControl = false;
    BookCollection collection = getHostSession().getCurrentCollection();
    // Without a current collection the result is false and the keyboard layout is never consulted.
    if (collection != null) {
      showControl = collection.getFontInfo().isSpecified();
      if (showControl)
        showControl = getKeyboardLayout().isEnabled();
    }
    return showControl;
  }


  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    // For a context that is not an Activity, every cast is skipped and the listeners stay null.
    // Otherwise each cast fails fast with a ClassCastException naming the activity.
    if (context instanceof Activity) {
      Activity activity = (Activity) context;
      try {
        fragmentDestroyedListener = (OnFragmentDestroyedListener) activity;
      } catch (ClassCastException e) {
        // The activity doesn't implement the interface, throw exception
        throw new ClassCastException(activity + " must implement OnFragmentDestroyedListener");
      }
      try {
        reloadListener = (OnReloadLibraryListener) activity;
      } catch (ClassCastException e) {
        // The activity doesn't implement the interface, throw exception
        throw new ClassCastException(activity + " must implement OnNeedToReloadLibraryListener");
      }
      try {
        // A third listener, for the bottom navigation menu, is required in the same way.
        bottomNavigationListener = (BottomNavigationMenuListener) activity;
      } catch (ClassCastException e) {
        // The activity doesn't implement the interface, throw exception
        throw new ClassCastException(activity + " must implement OnBottomNavigationMenuListener");
      }
    }
  }
  /**
   * Asks the activity to reload only when no session can be resolved and a listener was attached.
   */
  protected void notifyReloadLibrary() {
      if (!isHostAvailable() && reloadListener != null)
          reloadListener.onReloadLibrary();
  }
  @Override
  public void onDestroy() {
    super.onDestroy();

    // The activity is told after super.onDestroy has run, and only if onAttach received an
    // Activity.
    if (fragmentDestroyedListener != null)
      fragmentDestroyedListener.onFragmentDestroyed(this);
  }
}
