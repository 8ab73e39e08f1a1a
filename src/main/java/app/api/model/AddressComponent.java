/*
 * Gson-mapped long and short name of one address part, used by Place for locality, area and
 * country.
 */
package app.api.model;

import com.google.gson.annotations.SerializedName;

public class AddressComponent {
  @SerializedName("long_name") private String longName;
  @SerializedName("short_name") private String shortName;

  public String getLongName() {
    return longName;
  }

  public String getShortName() {
    return shortName;
  }
}
