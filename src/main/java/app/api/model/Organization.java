package app.api.model;

/**
 * Every field is returned as stored, with no presence checks like those in Bible.
 */
public class Organization {
  /**
   * Nested Place holding coordinates and address parts; null when unassigned, so check before use.
   */
  @L.c_2("address") private Place address;
  @L.c_2("description") private String description;
  @L.c_2("email") private String email;
  @L.c_2("id") private String id;
  @L.c_2("name") private String name;
  @L.c_2("parent_organization_id") private String parentOrganizationId;
  @L.c_2("phone") private String phone;
  @L.c_2("primary_language") private String primaryLanguage;
  @L.c_2("website_url") private String websiteUrl;

  public Place getAddress() {
    return address;
  }

  public String getDescription() {
    return description;
  }

  public String getEmail() {
    return email;
  }

  public String getId() {
    return id;
  }

  public String getName() {
    return name;
  }

  public String getParentOrganizationId() {
    return parentOrganizationId;
  }

  public String getPhone() {
    return phone;
  }

  public String getPrimaryLanguage() {
    return primaryLanguage;
  }

  public String getWebsiteUrl() {
    return websiteUrl;
  }
}
