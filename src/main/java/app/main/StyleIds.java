/*
 * Holds one numbered int ID as a mutable public static field.
 */
package app.main;

public abstract class StyleIds
{
  public static int styleId1 = 2131951644;
}
