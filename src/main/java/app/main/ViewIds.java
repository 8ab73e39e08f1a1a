/*
 * Holds view IDs as mutable public static ints in an abstract class that is never instantiated.
 * First come seventy-two numbered fields with literal values, then named fields copied from R.id
 * at class initialization. The named fields fall into groups by prefix (calculator, share, book
 * tab, search, song list, bible and language), several of which match layout names in LayoutIds.
 * Nothing here ties a view to a particular layout.
 */
package app.main;

public abstract class ViewIds
{
  /**
   * Being non-final, none of these fields is a compile-time constant, so they cannot be switch
   * case labels; compare them in if/else chains instead. Assigning one anywhere changes it for
   * every later reader.
   */
  public static int viewId1 = 2131362181;
  public static int viewId2 = 2131362182;
  public static int viewId3 = 2131362183;
  public static int viewId4 = 2131362184;
  public static int viewId5 = 2131362197;
  public static int viewId6 = 2131362228;
  public static int viewId7 = 2131362229;
  public static int viewId8 = 2131362230;
  public static int viewId9 = 2131362231;
  public static int viewId10 = 2131362232;
  public static int viewId11 = 2131362233;
  public static int viewId12 = 2131362234;
  public static int viewId13 = 2131362235;
  public static int viewId14 = 2131362236;
  public static int viewId15 = 2131362237;
  public static int viewId16 = 2131362238;
  public static int viewId17 = 2131362239;
  public static int viewId18 = 2131362240;
  public static int viewId19 = 2131362241;
  public static int viewId20 = 2131362242;
  public static int viewId21 = 2131362276;
  public static int viewId22 = 2131362278;
  public static int viewId23 = 2131362279;
  public static int viewId24 = 2131362280;
  public static int viewId25 = 2131362281;
  public static int viewId26 = 2131362282;
  public static int viewId27 = 2131362283;
  public static int viewId28 = 2131362284;
  public static int viewId29 = 2131362293;
  public static int viewId30 = 2131362304;
  public static int viewId31 = 2131362333;
  public static int viewId32 = 2131362334;
  public static int viewId33 = 2131362335;
  public static int viewId34 = 2131362386;
  public static int viewId35 = 2131362387;
  public static int viewId36 = 2131362403;
  public static int viewId37 = 2131362456;
  public static int viewId38 = 2131362501;
  public static int viewId39 = 2131362502;
  public static int viewId40 = 2131362525;
  public static int viewId41 = 2131362535;
  public static int viewId42 = 2131362536;
  public static int viewId43 = 2131362539;
  public static int viewId44 = 2131362540;
  public static int viewId45 = 2131362548;
  public static int viewId46 = 2131362550;
  /**
   * Values restart lower here, with viewId47 at 2131361885 against viewId1 at 2131362181, so name
   * order is not value order. From viewId47 to viewId72 they rise again, ending just below
   * viewId1.
   */
  public static int viewId47 = 2131361885;
  public static int viewId48 = 2131361887;
  public static int viewId49 = 2131361899;
  public static int viewId50 = 2131361904;
  public static int viewId51 = 2131361915;
  public static int viewId52 = 2131361916;
  public static int viewId53 = 2131361936;
  public static int viewId54 = 2131361938;
  public static int viewId55 = 2131361964;
  public static int viewId56 = 2131361965;
  public static int viewId57 = 2131361978;
  public static int viewId58 = 2131362023;
  public static int viewId59 = 2131362039;
  public static int viewId60 = 2131362040;
  public static int viewId61 = 2131362121;
  public static int viewId62 = 2131362151;
  public static int viewId63 = 2131362157;
  public static int viewId64 = 2131362162;
  public static int viewId65 = 2131362163;
  public static int viewId66 = 2131362164;
  public static int viewId67 = 2131362165;
  public static int viewId68 = 2131362176;
  public static int viewId69 = 2131362177;
  public static int viewId70 = 2131362178;
  public static int viewId71 = 2131362179;
  public static int viewId72 = 2131362180;

  // Views of the app's layouts, by name.
  public static int calculatorRoot = ru.valneren.app.R.id.calculatorRoot;
  public static int calculatorDisplay = ru.valneren.app.R.id.calculatorDisplay;
  public static int calculatorExpression = ru.valneren.app.R.id.calculatorExpression;
  /**
   * The expression and the result each have a text ID and a separate Scroll ID, so setting their
   * text and scrolling them use different fields.
   */
  public static int calculatorExpressionScroll = ru.valneren.app.R.id.calculatorExpressionScroll;
  public static int calculatorResult = ru.valneren.app.R.id.calculatorResult;
  public static int calculatorResultScroll = ru.valneren.app.R.id.calculatorResultScroll;
  public static int calculatorBackspace = ru.valneren.app.R.id.calculatorBackspace;
  public static int calculatorButtons = ru.valneren.app.R.id.calculatorButtons;
  /**
   * Each digit has its own field, and nothing here makes the ten values consecutive. Map a digit
   * to its view by listing these fields, not by adding the digit to calculatorDigit0.
   */
  public static int calculatorDigit0 = ru.valneren.app.R.id.calculatorDigit0;
  public static int calculatorDigit1 = ru.valneren.app.R.id.calculatorDigit1;
  public static int calculatorDigit2 = ru.valneren.app.R.id.calculatorDigit2;
  public static int calculatorDigit3 = ru.valneren.app.R.id.calculatorDigit3;
  public static int calculatorDigit4 = ru.valneren.app.R.id.calculatorDigit4;
  public static int calculatorDigit5 = ru.valneren.app.R.id.calculatorDigit5;
  public static int calculatorDigit6 = ru.valneren.app.R.id.calculatorDigit6;
  public static int calculatorDigit7 = ru.valneren.app.R.id.calculatorDigit7;
  public static int calculatorDigit8 = ru.valneren.app.R.id.calculatorDigit8;
  public static int calculatorDigit9 = ru.valneren.app.R.id.calculatorDigit9;
  /**
   * The four operators, clear, change sign, percent and equals each have their own ID, with no
   * shared prefix beyond calculator.
   */
  public static int calculatorMultiply = ru.valneren.app.R.id.calculatorMultiply;
  public static int calculatorDivide = ru.valneren.app.R.id.calculatorDivide;
  public static int calculatorAdd = ru.valneren.app.R.id.calculatorAdd;
  public static int calculatorSubtract = ru.valneren.app.R.id.calculatorSubtract;
  public static int calculatorDecimal = ru.valneren.app.R.id.calculatorDecimal;
  public static int calculatorClear = ru.valneren.app.R.id.calculatorClear;
  public static int calculatorChangeSign = ru.valneren.app.R.id.calculatorChangeSign;
  public static int calculatorPercent = ru.valneren.app.R.id.calculatorPercent;
  public static int calculatorEquals = ru.valneren.app.R.id.calculatorEquals;
  public static int shareLayout = ru.valneren.app.R.id.shareLayout;
  public static int bookTabLayout = ru.valneren.app.R.id.bookTabLayout;
  public static int bookViewPager = ru.valneren.app.R.id.bookViewPager;
  /**
   * searchEditText and searchText are distinct fields with distinct R.id sources; take care not to
   * swap them.
   */
  public static int searchEditText = ru.valneren.app.R.id.searchEditText;
  public static int searchContainer = ru.valneren.app.R.id.searchContainer;
  public static int searchButtons = ru.valneren.app.R.id.searchButtons;
  public static int songListView = ru.valneren.app.R.id.songListView;
  public static int messageText = ru.valneren.app.R.id.messageText;
  public static int searchText = ru.valneren.app.R.id.searchText;
  /**
   * itemList, emptyText and tabs have no group prefix, so the name alone does not say which layout
   * holds them.
   */
  public static int itemList = ru.valneren.app.R.id.itemList;
  public static int emptyText = ru.valneren.app.R.id.emptyText;
  public static int tabs = ru.valneren.app.R.id.tabs;
  /**
   * The bible and language entries mirror each other, each with a name and a subtitle ID, and
   * their prefixes parallel the bibleItem and languageItem layouts in LayoutIds.
   */
  public static int bibleName = ru.valneren.app.R.id.bibleName;
  public static int bibleSubtitle = ru.valneren.app.R.id.bibleSubtitle;
  public static int languageName = ru.valneren.app.R.id.languageName;
  public static int languageSubtitle = ru.valneren.app.R.id.languageSubtitle;
}
