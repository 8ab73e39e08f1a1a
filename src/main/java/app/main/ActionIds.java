/*
 * Holds a flat table of numbered int IDs as public static fields of an abstract class that is
 * never instantiated and is only read as ActionIds.actionIdN. TextOnImageHelper passes actionId53
 * to ActionMenu.addItem, in the same argument position where it passes DrawableIds.videoIcon.
 */
package app.main;

public abstract class ActionIds
{
  /**
   * The fields are not final, so none is a compile-time constant. They cannot serve as switch case
   * labels, and an assignment anywhere changes the value every later reader sees.
   */
  public static int actionId1 = 2131231024;
  /**
   * Values are not contiguous: actionId6 ends in 029 and actionId7 in 033. The next value can't be
   * worked out by adding one to the last.
   */
  public static int actionId2 = 2131231025;
  public static int actionId3 = 2131231026;
  public static int actionId4 = 2131231027;
  public static int actionId5 = 2131231028;
  public static int actionId6 = 2131231029;
  public static int actionId7 = 2131231033;
  public static int actionId8 = 2131231034;
  public static int actionId9 = 2131231043;
  public static int actionId10 = 2131231065;
  public static int actionId11 = 2131231066;
  public static int actionId12 = 2131231067;
  public static int actionId13 = 2131231068;
  public static int actionId14 = 2131231070;
  public static int actionId15 = 2131231071;
  public static int actionId16 = 2131231072;
  public static int actionId17 = 2131231073;
  public static int actionId18 = 2131231074;
  public static int actionId19 = 2131231075;
  public static int actionId20 = 2131231080;
  public static int actionId21 = 2131231081;
  public static int actionId22 = 2131231083;
  public static int actionId23 = 2131231084;
  public static int actionId24 = 2131231085;
  public static int actionId25 = 2131231086;
  public static int actionId26 = 2131231087;
  public static int actionId27 = 2131231088;
  public static int actionId28 = 2131231091;
  public static int actionId29 = 2131231094;
  public static int actionId30 = 2131231095;
  public static int actionId31 = 2131231231;
  /**
   * Name order is not value order. actionId31 is the highest value, and from actionId32 on the
   * values drop below actionId1 (2131230968 against 2131231024), so a name's number tells nothing
   * about its value.
   */
  public static int actionId32 = 2131230968;
  public static int actionId33 = 2131230970;
  public static int actionId34 = 2131230971;
  public static int actionId35 = 2131230972;
  public static int actionId36 = 2131230973;
  public static int actionId37 = 2131230974;
  public static int actionId38 = 2131230982;
  public static int actionId39 = 2131230983;
  public static int actionId40 = 2131230989;
  public static int actionId41 = 2131230992;
  public static int actionId42 = 2131230994;
  public static int actionId43 = 2131231001;
  public static int actionId44 = 2131231002;
  public static int actionId45 = 2131231004;
  public static int actionId46 = 2131231005;
  public static int actionId47 = 2131231006;
  public static int actionId48 = 2131231007;
  public static int actionId49 = 2131231008;
  public static int actionId50 = 2131231009;
  public static int actionId51 = 2131231011;
  public static int actionId52 = 2131231013;
  public static int actionId53 = 2131231017;
  public static int actionId54 = 2131231018;
  public static int actionId55 = 2131231020;
  public static int actionId56 = 2131231022;
  public static int actionId57 = 2131231023;
}
