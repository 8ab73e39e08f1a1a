package app.api.model;

/**
 * Address parts come as AddressComponent objects, the rest as plain strings and coordinates.
 */
public class Place {
  @L.c_2("administrative_area_level_1") private AddressComponent administrativeArea;
  @L.c_2("country") private AddressComponent country;
  @L.c_2("formatted_address") private String formattedAddress;
  @L.c_2("formatted_locality") private String formattedLocality;
  /**
   * Primitive doubles read 0.0 when never set, which cannot be told apart from a real zero
   * coordinate.
   */
  @L.c_2("latitude") private double latitude;
  @L.c_2("locality") private AddressComponent locality;
  @L.c_2("longitude") private double longitude;
  @L.c_2("place_id") private String placeId;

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
