/*
 * Holds one numbered int ID as a mutable public static field.
 */
package app.main;

public abstract class XmlIds
{
  public static int xmlId1 = 2132018464;
}
