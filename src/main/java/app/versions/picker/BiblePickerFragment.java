/*
 * Lets the user choose a language and then a Bible version in that language, and downloads the
 * chosen version for the host activity, which is held as a LayoutPicker.PickerListener. Opening
 * the view starts two concurrent language loads, one suggested by the device country and one full
 * list. Each load has its own loader, and its callback moves to the UI thread, sets a loaded flag
 * and fills that tab's list. updateListState copies the current tab's list into allItems, then
 * shows progress or runs filterItems, which rebuilds visibleItems, the list the adapter reads,
 * from allItems and the search text. Picking a language switches mode to BIBLES and loads that
 * language's versions; picking a version downloads it.
 */
package app.versions.picker;

import app.api.ApiLoader;
import app.api.ResponseListener2;
import app.api.model.Bible;
import app.api.model.Language;
import app.main.LayoutIds;
import app.main.MainActivity;
import app.main.ViewIds;
import app.reader.ReaderFragment;
import app.util.StringUtils;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.StyleSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.google.android.material.tabs.TabLayout;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import app.model.BookCollection;
import language.LanguageInfo;

/**
 * Bible picker that loads either languages or Bible versions
 * from the YouVersion API.
 *
 * <p>The fragment supports two browsing modes:</p>
 * <ul>
 *   <li>languages, with a tabbed master list</li>
 *   <li>Bibles, with a filterable version list</li>
 * </ul>
 */
public class BiblePickerFragment extends ReaderFragment
{
	/** Controls both the visible widgets and the callback action on item click. */
	private enum ViewMode
	{
		LANGUAGES, BIBLES
	}

	/** Two master tabs shown only while browsing languages. */
	enum LanguageTab
	{
		/**
		 * SUGGESTED sits at tab position 0 and ALL at position 1, matching the order setupTabs
		 * adds them and the mapping in selectTab and onTabSelected.
		 */
		SUGGESTED, ALL
	}

	/**
	 * One row: two display strings plus the API object, a Language in language mode or a Bible in
	 * Bible mode, which onItemSelected casts back according to the mode.
	 */
	private static class ListItem
	{
		private final String primary;
		private final String secondary;
		private final Object value;

		ListItem(String primary, String secondary, Object value)
		{
			this.primary = primary;
			// A subtitle equal to the name, ignoring case, is stored as empty so the row hides it;
			// for example "English" and "english" give a secondary of "".
			if (secondary != null && secondary.equalsIgnoreCase(primary))
			{
				this.secondary = "";
			}
			else
			{
				this.secondary = secondary;
			}
			this.value = value;
		}

		static String getPrimary(ListItem i)
		{
			return i.primary;
		}

		static String getSecondary(ListItem i)
		{
			return i.secondary;
		}

		static Object getValue(ListItem i)
		{
			return i.value;
		}
	}

	/** Simple two-line adapter reused for both languages and Bible versions. */
	private static class VersionListAdapter extends BaseAdapter
	{
		private final LayoutInflater inflater;
		private final List<ListItem> items;
		private final int itemLayoutMode; // 0 = language rows, 1 = Bible rows
		private final int selectedItemColor;
		private final int textColor;

		VersionListAdapter(Context context, List<ListItem> items, int selectedItemColor, int itemLayoutMode, int textColor)
		{
			this.inflater = LayoutInflater.from(context);
			this.items = items;
			this.selectedItemColor = selectedItemColor;
			this.itemLayoutMode = itemLayoutMode;
			this.textColor = textColor;
		}

		/**
		 * A new drawable is built for each bound row. The first matching state set wins, so the
		 * empty set, which matches every state, must be added last or it would hide the pressed
		 * and focused colours.
		 */
		private StateListDrawable createBackground()
		{
			StateListDrawable stateListDrawable = new StateListDrawable();

			stateListDrawable.addState(new int[]{android.R.attr.state_pressed}, new ColorDrawable(selectedItemColor));
			stateListDrawable.addState(new int[]{android.R.attr.state_focused}, new ColorDrawable(selectedItemColor));
			stateListDrawable.addState(new int[] {}, new ColorDrawable(Color.TRANSPARENT));

			return stateListDrawable;
		}

		@Override
		public int getCount()
		{
			return items.size();
		}

		@Override
		public Object getItem(int position)
		{
			return items.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent)
		{
			// Each adapter keeps one layout mode for its whole life, and resetAdapter installs a
			// new adapter to change mode, so a recycled view always comes from the same layout.
			int layoutId = (itemLayoutMode == 1) ? LayoutIds.bibleItem : LayoutIds.languageItem;
			View v = (view == null) ? inflater.inflate(layoutId, parent, false) : view;
			ListItem item = items.get(position);

			if (itemLayoutMode == 1)
			{
				TextView primaryView = v.findViewById(ViewIds.bibleName);
				TextView secondaryView = v.findViewById(ViewIds.bibleSubtitle);

				primaryView.setText(ListItem.getPrimary(item));
				primaryView.setTextColor(textColor);
				secondaryView.setText(ListItem.getSecondary(item));
				secondaryView.setTextColor(textColor);
				// An empty subtitle collapses its view, and the Bible name is bold only when a
				// subtitle is shown.
				secondaryView.setVisibility(!StringUtils.isNotEmpty(ListItem.getSecondary(item)) ? View.GONE : View.VISIBLE);
				primaryView.setTypeface(null, StringUtils.isNotEmpty(ListItem.getSecondary(item)) ? Typeface.BOLD : Typeface.NORMAL);
			}
			else
			{
				TextView primaryView = v.findViewById(ViewIds.languageName);
				TextView secondaryView = v.findViewById(ViewIds.languageSubtitle);

				primaryView.setText(ListItem.getPrimary(item));
				primaryView.setTextColor(textColor);
				secondaryView.setText(ListItem.getSecondary(item));
				secondaryView.setTextColor(textColor);
				secondaryView.setVisibility(!StringUtils.isNotEmpty(ListItem.getSecondary(item)) ? View.GONE : View.VISIBLE);
			}

			v.setBackground(createBackground());

			return v;
		}
	}

	/**
	 * Unfiltered rows for the current mode: a copy of one tab's language list, or the sorted
	 * Bibles.
	 */
	private final List<ListItem> allItems = new ArrayList<>();
	/**
	 * The adapter holds this same list object, so it is changed in place and then
	 * notifyDataSetChanged is called; it is never reassigned.
	 */
	private final List<ListItem> visibleItems = new ArrayList<>();
	/**
	 * The two tabs keep separate lists, each paired with its loaded flag, so switching tabs needs
	 * no new request.
	 */
	private final List<ListItem> suggestedLanguages = new ArrayList<>();
	private final List<ListItem> allLanguages = new ArrayList<>();

	/**
	 * Shared loader used only for Bible lists. Language loads each use a fresh loader, so each
	 * callback reads getLanguages() from the loader that made its own request.
	 */
	private ApiLoader loader;

	private EditText searchField;
	private ListView listView;
	private VersionListAdapter adapter;

	private TextView emptyView;
	private TextView messageView;
	private TabLayout tabLayout;

	private ViewMode mode = ViewMode.LANGUAGES;
	private LanguageTab tab = LanguageTab.SUGGESTED;

	/**
	 * Set once a tab's load has ended, by success, by failure or by being skipped; updateListState
	 * shows progress for a tab until its flag is true.
	 */
	private boolean suggestedLoaded = false;
	private boolean allLoaded = false;

	private LayoutPicker.PickerListener listener;

	/**
	 * Stays -1 until onCreateView reads the message view's top margin, and stays -1 if those
	 * layout params carry no margins, in which case getTopMargin returns 0.
	 */
	private int defaultTopMargin = -1;

	/**
	 * Hides the list while loading and clears the empty text so a stale "not found" message is not
	 * shown during the wait.
	 */
	private void setListLoading(boolean loading)
	{
		if (loading)
		{
			showProgressDialog();
		}
		else
		{
			dismissProgressDialog();
		}

		if (listView != null)
		{
			listView.setVisibility(loading ? View.GONE : View.VISIBLE);
		}

		if (loading && emptyView != null)
		{
			emptyView.setText("");
		}
	}

	private void setSearchVisible(boolean visible)
	{
		if (searchField != null)
		{
			searchField.setVisibility(visible ? View.VISIBLE : View.GONE);
		}
	}

	private void setTabsVisible(boolean visible)
	{
		if (tabLayout != null)
		{
			tabLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * The top margin changes only when the view's params carry margins; setting the params again
	 * makes the view lay itself out again.
	 */
	private void setMessageLayout(int gravity, int topMargin)
	{
		messageView.setGravity(gravity);

		ViewGroup.LayoutParams lp = messageView.getLayoutParams();
		if (lp instanceof ViewGroup.MarginLayoutParams)
		{
			ViewGroup.MarginLayoutParams mp = (ViewGroup.MarginLayoutParams) lp;
			mp.topMargin = topMargin;
			messageView.setLayoutParams(mp);
		}
	}

	// True when the suggested tab has no match but the full language list does.
	private boolean matchesAnyLanguage(String query)
	{
		// allLoaded is required so the jump to the full list only happens once that list is
		// present. For example, the query "swah" with a suggested list of English and French and a
		// full list that holds Swahili returns true.
		return mode == ViewMode.LANGUAGES
		&& tab == LanguageTab.SUGGESTED
		&& StringUtils.isNotEmpty(query)
		&& visibleItems.isEmpty()
		&& allLoaded
		&& containsQuery(allLanguages, query);
	}

	private int getTopMargin()
    {
        if (defaultTopMargin < 0)
        {
            return 0;
        }

		return defaultTopMargin;
	}

	/**
	 * The query must already be normalized, since only the item text is normalized here. Name and
	 * subtitle are joined with a space, so a query that spans both parts can still match.
	 */
	private boolean containsQuery(List<ListItem> items, String query)
	{
		if (items != null)
		{
			for (ListItem item : items)
			{
				String text = normalizeText(ListItem.getPrimary(item) + " " + ListItem.getSecondary(item));

				if (text.contains(query))
				{
					return true;
				}
			}
		}

		return false;
	}

	/**
	 * Bibles are sorted case-insensitively by describeVersion on a copy, so the list passed in
	 * keeps its own order. Loading is switched on and off inside one UI pass before the list is
	 * refiltered.
	 */
	private void populateItems(List<Bible> bibles)
	{
		allItems.clear();
		setListLoading(true);

		if (bibles != null)
		{
			List<Bible> sortedBibles = new ArrayList<>(bibles);
			sortedBibles.sort(Comparator.comparing(this::describeVersion, String.CASE_INSENSITIVE_ORDER));

			for (Bible bible : sortedBibles)
			{
				allItems.add(new ListItem(getPrimaryName(bible), getSecondaryName(bible), bible));
			}
		}

		setListLoading(false);
		filterItems();
	}

	/**
	 * Row layout and text colour are fixed for each adapter, so changing the row type means a new
	 * adapter over the same visibleItems list; each colour falls back to the given default when no
	 * style supplies one.
	 */
	private void resetAdapter(boolean bibleRows)
	{
		int selectedItemColor = getStyleColor("div.layout-item-selected", "background-color", Color.LTGRAY);

		int textColor = bibleRows
			? getStyleColor("div.layout-bible-name", "color", Color.BLACK)
			: getStyleColor("div.layout-language-name", "color", Color.BLACK);

		int itemLayoutMode = bibleRows ? 1 : 0;
		adapter = new VersionListAdapter(requireContext(), visibleItems, selectedItemColor, itemLayoutMode, textColor);
		listView.setAdapter(adapter);
	}

	/**
	 * Each colour falls back to the field's current colour, and the underline falls back to the
	 * hint colour.
	 */
	private void applySearchStyle()
	{
		if (searchField == null)
		{
			return;
		}

		int textColor = getStyleColor("ui.layout-search-text", "color", searchField.getCurrentTextColor());
		int hintColor = getStyleColor("ui.layout-search-hint", "color", searchField.getCurrentHintTextColor());
		int lineColor = getStyleColor("ui.layout-search-line", "color", hintColor);

		searchField.setTextColor(textColor);
		searchField.setHintTextColor(hintColor);
		searchField.setBackgroundTintList(ColorStateList.valueOf(lineColor));
	}

	/**
	 * Runs from request callbacks, so all state changes are posted to the UI thread; nothing
	 * happens once the fragment has no activity.
	 */
	private void onLoadError(String message, LanguageTab failedTab)
	{
		Activity activity = getActivity();
		if (activity != null)
		{
			// A failed load still counts as loaded, with an empty list, so the tab stops showing
			// progress. The message appears only if the user is still on the failing tab in
			// language mode. failedTab is the tab whose load failed and tab is the one on
			// screen.
			activity.runOnUiThread(() ->
			{
				if (failedTab == LanguageTab.SUGGESTED)
				{
					suggestedLoaded = true;
					suggestedLanguages.clear();
				}
				else
				{
					allLoaded = true;
					allLanguages.clear();
				}

				updateListState();

				if (mode == ViewMode.LANGUAGES && tab == failedTab && StringUtils.isNotEmpty(message))
				{
					showMessage("YouVersion", message);
				}
			});
		}
	}

	/**
	 * Tabs are added before the listener is registered, so the automatic selection of the first
	 * tab fires nothing. After that, each selection sets the tab field and rebuilds the list.
	 */
	private void setupTabs()
	{
		if (tabLayout == null)
		{
			return;
		}

		tabLayout.removeAllTabs();
		tabLayout.addTab(tabLayout.newTab().setText(boldText(getLocalizedString("YouVersion_Languages_Suggested"))));
		tabLayout.addTab(tabLayout.newTab().setText(boldText(getLocalizedString("YouVersion_Languages_All"))));
		applyTabStyle();

		tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener()
		{
			@Override
			public void onTabSelected(TabLayout.Tab tab)
			{
				BiblePickerFragment.this.tab = (tab.getPosition() == 0) ? LanguageTab.SUGGESTED : LanguageTab.ALL;
				updateListState();
			}

			@Override
			public void onTabUnselected(TabLayout.Tab tab)
			{
			}

			@Override
			public void onTabReselected(TabLayout.Tab tab)
			{
			}
		});
	}

	/**
	 * An empty device country, such as a locale with only a language and no region, marks the tab
	 * loaded with an empty list and sends no request.
	 */
	private void loadSuggestedLanguages()
	{
		String country = getCountryCode();

		if (StringUtils.isEmpty(country))
		{
			suggestedLoaded = true;
			fillItems(suggestedLanguages, Collections.emptyList());
			updateListState();
			return;
		}

		ApiLoader loader = newLoader();
		loader.loadLanguages(country, true, new ResponseListener2()
		{
			@Override
			public void onResponseSuccess(String responseText)
			{
				Activity activity = getActivity();
				if (activity != null)
				{
					activity.runOnUiThread(() ->
					{
						suggestedLoaded = true;
						fillItems(suggestedLanguages, loader.getLanguages());
						updateListState();
					});
				}
			}

			@Override
			public void onResponseError(String message)
			{
				onLoadError(message, LanguageTab.SUGGESTED);
			}

			@Override
			public void onFailure(String message)
			{
				onLoadError(message, LanguageTab.SUGGESTED);
			}
		});
	}

	/**
	 * Passes null where the suggested load passes the country code; otherwise it runs like
	 * loadSuggestedLanguages but fills allLanguages and allLoaded.
	 */
	private void loadAllLanguages()
	{
		ApiLoader loader = newLoader();
		loader.loadLanguages(null, true, new ResponseListener2()
		{
			@Override
			public void onResponseSuccess(String responseText)
			{
				Activity activity = getActivity();
				if (activity != null)
				{
					activity.runOnUiThread(() ->
					{
						allLoaded = true;
						fillItems(allLanguages, loader.getLanguages());
						updateListState();
					});
				}
			}

			@Override
			public void onResponseError(String message)
			{
				onLoadError(message, LanguageTab.ALL);
			}

			@Override
			public void onFailure(String message)
			{
				onLoadError(message, LanguageTab.ALL);
			}
		});
	}

	private String getCountryCode()
	{
		return Locale.getDefault().getCountry();
	}

	/**
	 * Applies one bold span over the whole string.
	 */
	private CharSequence boldText(String text)
	{
		SpannableString spannable = new SpannableString(text);
		spannable.setSpan(new StyleSpan(Typeface.BOLD), 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		return spannable;
	}

	private void applyTabStyle()
	{
		if (tabLayout == null)
		{
			return;
		}

		int backgroundColor = getStyleColor("ui.layouts.tabs", "background-color", Color.WHITE);
		int indicatorColor = getStyleColor("ui.layouts.tabs", "color", Color.BLACK);
		// Opaque black has alpha 255, and 255 × 0.60 rounds to 153, so unselected tab text is the
		// indicator colour at alpha 153.
		int unselectedTextColor = withAlpha(indicatorColor, 0.60f);

		tabLayout.setBackgroundColor(backgroundColor);
		tabLayout.setSelectedTabIndicatorColor(indicatorColor);
		tabLayout.setTabTextColors(unselectedTextColor, indicatorColor);
	}

	/**
	 * Scales only the alpha channel and keeps red, green and blue unchanged.
	 */
	private int withAlpha(int color, float alpha)
	{
		int a = Math.round(Color.alpha(color) * alpha);
		int r = Color.red(color);
		int g = Color.green(color);
		int b = Color.blue(color);

		return Color.argb(a, r, g, b);
	}

	private void updateTitle()
	{
		FragmentActivity activity = getActivity();
		if (activity instanceof MainActivity)
		{
			String title = mode == ViewMode.BIBLES
				? getLocalizedString("YouVersion_Bibles_Title")
				: getLocalizedString("YouVersion_Languages_Title");

			((MainActivity) activity).setLayoutTitle(title);
		}
	}

	/**
	 * Acts only in language mode, so a language response that arrives after the user has moved to
	 * Bibles stores its list but leaves the Bible rows alone. The adapter is rebuilt with language
	 * rows each time.
	 */
	private void updateListState()
	{
		if (mode != ViewMode.LANGUAGES)
		{
			return;
		}

		allItems.clear();
		resetAdapter(false);
		boolean ready;

		if (tab == LanguageTab.SUGGESTED)
		{
			allItems.addAll(suggestedLanguages);
			ready = suggestedLoaded;
		}
		else
		{
			allItems.addAll(allLanguages);
			ready = allLoaded;
		}

		if (ready)
		{
			setListLoading(false);
			filterItems();
		}
		else
		{
			setListLoading(true);
		}
	}

	public static BiblePickerFragment newInstance()
	{
		return new BiblePickerFragment();
	}

	/**
	 * Without an app key, this shows a message, marks the suggested tab loaded with an empty list
	 * and sends no request.
	 */
	private void startLoading()
	{
		if (!getCore().getYouVersionConfig().hasAppKey())
		{
			showMessage("YouVersion", "No YouVersion app key has been configured.");
			suggestedLoaded = true;
			onLanguagesLoaded(Collections.emptyList());
			return;
		}

		// State is reset before either request starts, so their callbacks land on cleared lists.
		// The two loads run at the same time, may finish in either order, and each touches only
		// its own list and flag.
		setListLoading(true);
		mode = ViewMode.LANGUAGES;
		tab = LanguageTab.SUGGESTED;
		suggestedLanguages.clear();
		allLanguages.clear();
		suggestedLoaded = false;
		allLoaded = false;
		messageView.setText("");
		setMessageLayout(Gravity.START, getTopMargin());
		messageView.setVisibility(View.GONE);
		setSearchVisible(true);
		searchField.setHint(getLocalizedString("YouVersion_Languages_Search"));
		setTabsVisible(true);
        selectTab(tab);
		updateTitle();

		loadSuggestedLanguages();

		loadAllLanguages();
	}

	/**
	 * Shared by the Bible list and download failures: it stops progress and shows the message on
	 * the UI thread.
	 */
	private void onRequestFailed(String message)
	{
		Activity activity = getActivity();
		if (activity != null)
		{
			activity.runOnUiThread(() ->
			{
				setListLoading(false);
				showMessage("YouVersion", message);
			});
		}
	}

	/**
	 * Normalizes both sides, so "espanol" matches "Español", and an empty query keeps every row.
	 */
	private void filterItems()
	{
		String q = (searchField != null) ? normalizeText(searchField.getText().toString()) : "";
		visibleItems.clear();

		for (ListItem item : allItems)
		{
			String itemText = normalizeText(ListItem.getPrimary(item) + " " + ListItem.getSecondary(item));

			if (StringUtils.isEmpty(q) || itemText.contains(q))
			{
				visibleItems.add(item);
			}
		}

		// Selecting ALL fires the tab listener, which runs updateListState and filterItems again
		// with tab set to ALL. This returns early because that second pass already notifies the
		// adapter, and matchesAnyLanguage is then false, so the switch happens only once.
		if (matchesAnyLanguage(q))
		{
			selectTab(LanguageTab.ALL);
			return;
		}

		adapter.notifyDataSetChanged();

		if (mode == ViewMode.BIBLES)
		{
			// The ListView shows emptyView whenever the adapter is empty, so this text is what
			// appears for no matches.
			emptyView.setText(visibleItems.isEmpty() ? getLocalizedString("YouVersion_Bibles_Not_Found") : "");
		}
		else
		{
			emptyView.setText(visibleItems.isEmpty() ? getLocalizedString("YouVersion_Languages_Not_Found") : "");
		}
	}

    /**
     * Gives the abbreviation followed by the title, or just the primary name when there is no
     * title, or "" for null. It serves as the sort key and as the text of the adding message.
     */
    private String describeVersion(Bible version)
    {
		if (version != null)
		{
            String primary = getPrimaryName(version);
            String secondary = getSecondaryName(version);

			if (StringUtils.isNotEmpty(secondary))
			{
				return primary + " " + secondary;
			}

			return primary;
        }

        return "";
	}

	/**
	 * Tries the abbreviation, then the localized abbreviation, then the title. When the title is
	 * used, the ListItem constructor blanks the identical subtitle, so the row shows the title
	 * alone, not bold.
	 */
	private String getPrimaryName(Bible version)
	{
        if (version != null)
        {
		    if (version.hasAbbreviation())
		    {
			    return version.getAbbreviation();
			}

			if (StringUtils.isNotEmpty(version.getLocalizedAbbreviation()))
			{
				return version.getLocalizedAbbreviation();
			}

            return getSecondaryName(version);
        }

		return "";
	}

	/**
	 * Prefers the localized title and otherwise returns getTitle() as it is.
	 */
	private String getSecondaryName(Bible version)
	{
		if (version != null)
		{
			if (StringUtils.isNotEmpty(version.getLocalizedTitle()))
			{
				return version.getLocalizedTitle();
			}

            return version.getTitle();
		}

		return "";
	}

	/**
	 * Gives the app's current language code, or null when there is none; the result is passed to
	 * Language.getNameIn.
	 */
	private String getLanguageTag()
	{
		LanguageInfo languageInfo = getCore().getLanguageManager().getCurrentLanguage();
		if (languageInfo != null)
		{
			return languageInfo.getCode();
		}

		return null;
	}

	/**
	 * The name is the language as written in the app language, and the subtitle is its display
	 * name; when the two match, the ListItem constructor hides the subtitle.
	 */
	private void fillItems(List<ListItem> target, List<Language> languages)
	{
		target.clear();

		if (languages != null)
		{
			String language = getLanguageTag();

			for (Language item : languages)
			{
				target.add(new ListItem(item.getNameIn(language), item.getDisplayName(), item));
			}
		}
	}

	/**
	 * Hides the list and the search field and shows a centred "adding" message 50dp from the top
	 * while the download runs; tabs are already hidden in Bible mode.
	 */
	private void addVersion(Bible version)
	{
		if (version == null)
		{
			return;
		}

		setListLoading(true);

		String message = getLocalizedString("YouVersion_Adding_Bible") + "\n" + describeVersion(version);
		messageView.setText(message);
		setMessageLayout(Gravity.CENTER_HORIZONTAL, dpToPx(50));
		messageView.setVisibility(View.VISIBLE);
		setSearchVisible(false);

		// The listener is told only when the response parses into a non-null BookCollection;
		// otherwise the progress display stops. Errors also show the message.
		getReaderHelper().downloadBible(version.getId(), new ResponseListener2()
		{
			@Override
			public void onResponseSuccess(String responseText)
			{
				Activity activity = getActivity();

				if (activity != null)
				{
					activity.runOnUiThread(() ->
					{
						BookCollection collection = getCore().loadBookCollection(responseText);

						if (listener != null && collection != null)
						{
							listener.onBibleAdded(collection);
						}
						else
						{
							setListLoading(false);
						}
					});
				}

			}

			@Override
			public void onResponseError(String message)
			{
				onRequestFailed(message);
			}

			@Override
			public void onFailure(String message)
			{
				onRequestFailed(message);
			}
		});
	}

	/**
	 * Selecting a tab fires the listener, which sets the tab field and rebuilds the list;
	 * selecting the tab that is already current fires only the empty reselect callback.
	 */
	private void selectTab(LanguageTab targetTab)
	{
		if (tabLayout != null)
		{
			int position = (targetTab == LanguageTab.SUGGESTED) ? 0 : 1;
			TabLayout.Tab tab = tabLayout.getTabAt(position);

			if (tab != null)
			{
				tab.select();
			}
		}
	}

	/**
	 * Positions index the filtered list, so the bounds check uses visibleItems, and the mode
	 * decides whether the stored value is cast to Language or to Bible.
	 */
	private void onItemSelected(int position)
	{
		if (position >= 0 && position < visibleItems.size())
		{
			ListItem item = visibleItems.get(position);

			if (mode == ViewMode.LANGUAGES)
			{
				showBibles(((Language)ListItem.getValue(item)));
			}
			else
			{
				addVersion(((Bible)ListItem.getValue(item)));
			}
		}
	}

	/**
	 * The host activity must implement LayoutPicker.PickerListener; any other activity makes this
	 * throw a ClassCastException.
	 */
	@Override
	public void onAttach(Context context)
	{
		super.onAttach(context);

		if (context instanceof Activity)
		{
			Activity activity = (Activity) context;

			try
			{
				listener = (LayoutPicker.PickerListener) activity;
			}
			catch (ClassCastException e)
			{
				throw new ClassCastException(activity + " must implement OnLayoutListener");
			}
		}
	}

	/**
	 * The mode switches before the request, so later language callbacks leave the list alone.
	 * Clearing the search text triggers the watcher, which refilters with an empty query.
	 */
	private void showBibles(Language language)
	{
		if (language == null)
		{
			return;
		}

		setListLoading(true);
		mode = ViewMode.BIBLES;
		// The language rows go with the mode, so a failed request leaves no row of the old type.
		allItems.clear();

		messageView.setText(language.getNameIn(getLanguageTag()));
		setMessageLayout(Gravity.START, getTopMargin());
		messageView.setVisibility(View.VISIBLE);

		setSearchVisible(true);
		searchField.setHint(getLocalizedString("YouVersion_Bibles_Search"));
		searchField.setText("");
		setTabsVisible(false);
		resetAdapter(true);
		updateTitle();

		ApiLoader loader = getOrCreateLoader();
		loader.loadBibles(language.getId(), false, new ResponseListener2()
		{
			@Override
			public void onResponseSuccess(String responseText)
			{
				Activity activity = getActivity();
				if (activity != null)
				{
					// Calls getOrCreateLoader again, which returns the same instance that made the
					// request.
					activity.runOnUiThread(() -> populateItems(getOrCreateLoader().getBibles()));
				}
			}

			@Override
			public void onResponseError(String message)
			{
				onRequestFailed(message);
			}

			@Override
			public void onFailure(String message)
			{
				onRequestFailed(message);
			}
		});
	}

	/**
	 * Reuses one instance but sets the app key on every call, so the current configured key always
	 * applies.
	 */
	private ApiLoader getOrCreateLoader()
	{
		if (loader == null)
		{
			loader = new ApiLoader();
		}

		loader.setAppKey(getCore().getYouVersionConfig().getAppKey());
		return loader;
	}

	private ApiLoader newLoader()
	{
		ApiLoader newLoader = new ApiLoader();
		newLoader.setAppKey(getCore().getYouVersionConfig().getAppKey());

		return newLoader;
	}

	// Lower-cases and strips diacritics so searches ignore accents.
	private String normalizeText(String value)
	{
		// Trims and lower-cases first, then splits accents into combining marks and removes them;
		// for example "  Éire " becomes "eire".
		String s = (value == null) ? "" : value.trim().toLowerCase(Locale.ROOT);
		return Normalizer.normalize(s, Normalizer.Form.NFD).replaceAll("\\p{M}+", "");
	}

	@Override
	public int getSectionId()
	{
		return 52;
	}

	/**
	 * Views are bound and the default top margin is captured before any setMessageLayout call. The
	 * text watcher is added after the adapter exists, because filterItems uses it, and
	 * startLoading runs last since it needs messageView, searchField and the tabs.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(LayoutIds.biblePicker, container, false);

		initView(view);

		messageView = view.findViewById(ViewIds.messageText);
		searchField = view.findViewById(ViewIds.searchText);
		listView = view.findViewById(ViewIds.itemList);
		emptyView = view.findViewById(ViewIds.emptyText);
		tabLayout = view.findViewById(ViewIds.tabs);
		ViewGroup.LayoutParams lp = messageView.getLayoutParams();
		if (lp instanceof ViewGroup.MarginLayoutParams)
		{
			ViewGroup.MarginLayoutParams mp = (ViewGroup.MarginLayoutParams) lp;
			defaultTopMargin = mp.topMargin;
		}

		initListView(listView);
		applySearchStyle();

		setupTabs();

		int selectedItemColor = getStyleColor("div.layout-item-selected", "background-color", Color.LTGRAY);
		int textColor = getStyleColor("div.layout-language-name", "color", Color.BLACK);

		adapter = new VersionListAdapter(requireContext(), visibleItems, selectedItemColor, 0, textColor);
		listView.setAdapter(adapter);
        listView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		listView.setEmptyView(emptyView);
		listView.setOnItemClickListener((parent, itemView, position, id) -> onItemSelected(position));

		// Every edit refilters the current list. This includes the programmatic setText("") in
		// showBibles.
		searchField.addTextChangedListener(new TextWatcher()
		{
			@Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			@Override public void onTextChanged(CharSequence s, int start, int before, int count) { filterItems(); }
			@Override public void afterTextChanged(Editable s) {}
		});

        startLoading();

		return view;
	}

	@Override
	public void onDestroyView()
	{
		// Dismisses the progress dialog so it does not stay open after the view is gone.
		dismissProgressDialog();
		super.onDestroyView();
	}

	/**
	 * Reached only from the no-app-key path of startLoading, where it fills the current tab's list
	 * and refreshes the rows.
	 */
	private void onLanguagesLoaded(List<Language> languages)
	{
		resetAdapter(false);
		fillItems((tab == LanguageTab.SUGGESTED) ? suggestedLanguages : allLanguages, languages);
		updateListState();
	}
}
