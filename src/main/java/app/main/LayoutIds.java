/*
 * Holds layout IDs as mutable public static ints. Numbered fields carry literal values, and named
 * fields copy their values from R.layout when the class is initialized.
 */
package app.main;

public abstract class LayoutIds
{
  /**
   * These values rise with the name number but have gaps, so one can't be derived from the
   * previous. Being non-final, none of them can be a switch case label.
   */
  public static int layoutId1 = 2131558430;
  public static int layoutId2 = 2131558432;
  public static int layoutId3 = 2131558451;
  public static int layoutId4 = 2131558476;
  public static int layoutId5 = 2131558478;
  public static int layoutId6 = 2131558479;
  public static int layoutId7 = 2131558480;
  public static int layoutId8 = 2131558481;
  public static int layoutId9 = 2131558482;
  public static int layoutId10 = 2131558483;
  public static int layoutId11 = 2131558486;
  public static int layoutId12 = 2131558487;
  public static int layoutId13 = 2131558488;
  public static int layoutId14 = 2131558489;
  public static int layoutId15 = 2131558490;
  public static int layoutId16 = 2131558495;
  public static int layoutId17 = 2131558496;
  public static int layoutId18 = 2131558579;
  public static int layoutId19 = 2131558582;
  public static int layoutId20 = 2131558583;
  public static int layoutId21 = 2131558600;
  public static int layoutId22 = 2131558604;
  public static int layoutId23 = 2131558605;
  public static int layoutId24 = 2131558606;

  // The app's layouts, by name.
  public static int fragmentCalculator = ru.valneren.app.R.layout.fragment_calculator;
  /**
   * Each named field is copied once, at class initialization. It keeps that value unless code
   * assigns it, since reads do not go back to R.layout.
   */
  public static int fragmentShare = ru.valneren.app.R.layout.fragment_share;
  public static int bookTabs = ru.valneren.app.R.layout.book_tabs;
  public static int search = ru.valneren.app.R.layout.search;
  public static int songList = ru.valneren.app.R.layout.song_list;
  public static int biblePicker = ru.valneren.app.R.layout.bible_picker;
  public static int bibleItem = ru.valneren.app.R.layout.bible_item;
  public static int languageItem = ru.valneren.app.R.layout.language_item;
}
