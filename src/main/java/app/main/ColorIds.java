/*
 * Holds one numbered int ID as a mutable public static field.
 */
package app.main;

public abstract class ColorIds
{
  public static int colorId1 = 2131689472;
}
