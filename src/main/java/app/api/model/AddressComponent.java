package app.api.model;

/**
 * Long and short forms of one address part; either stays null when unset.
 */
public class AddressComponent {
  @L.c_2("long_name") private String longName;
  @L.c_2("short_name") private String shortName;

  public String getLongName() {
    return longName;
  }

  public String getShortName() {
    return shortName;
  }
}
