package app.main;

/**
 * Holds only static members. The class is abstract, so it cannot be instantiated directly.
 */
public abstract class ViewIds
{
  /**
   * Each value is a mutable static int rather than a constant. Reassigning one changes it for
   * every caller, and none of them can serve as a switch case label.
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
   * From viewId47 onward the values are lower than viewId1, so the name numbering does not follow
   * numeric order. For example, viewId46 is 2131362550 and viewId47 is 2131361885, which is 665
   * lower.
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
}
