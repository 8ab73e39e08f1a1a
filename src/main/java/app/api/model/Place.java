/*
 * Gson-mapped place: formatted address and locality strings, a place id, coordinates, and
 * locality, first-level administrative area and country as AddressComponent pairs.
 */
package app.api.model;

import com.google.gson.annotations.SerializedName;

public class Place {
  /**
   * The JSON key administrative_area_level_1 is read into the shorter field name
   * administrativeArea.
   */
  @SerializedName("administrative_area_level_1") private AddressComponent administrativeArea;
  @SerializedName("country") private AddressComponent country;
  @SerializedName("formatted_address") private String formattedAddress;
  @SerializedName("formatted_locality") private String formattedLocality;
  /**
   * Primitive doubles, so absent coordinates read as 0.0 and cannot be told apart from a real
   * zero.
   */
  @SerializedName("latitude") private double latitude;
  @SerializedName("locality") private AddressComponent locality;
  @SerializedName("longitude") private double longitude;
  @SerializedName("place_id") private String placeId;

  public AddressComponent getAdministrativeArea() {
    return administrativeArea;
  }

  public AddressComponent getCountry() {
    return country;
  }

  public String getFormattedAddress() {
    return formattedAddress;
  }

  public String getFormattedLocality() {
    return formattedLocality;
  }

  public double getLatitude() {
    return latitude;
  }

  public AddressComponent getLocality() {
    return locality;
  }

  public double getLongitude() {
    return longitude;
  }

  public String getPlaceId() {
    return placeId;
  }
}
