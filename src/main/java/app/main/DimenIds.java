/*
 * Holds two numbered int IDs as mutable public static fields.
 */
package app.main;

public abstract class DimenIds
{
  public static int dimenId1 = 2131886080;
  public static int dimenId2 = 2131886081;
}
