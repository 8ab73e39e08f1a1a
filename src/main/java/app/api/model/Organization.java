/*
 * Gson-mapped organization: id, name, description, contact email, phone and website, primary
 * language, a postal address as a Place, and the id of a parent organization.
 */
package app.api.model;

import com.google.gson.annotations.SerializedName;

public class Organization {
  @SerializedName("address") private Place address;
  @SerializedName("description") private String description;
  @SerializedName("email") private String email;
  @SerializedName("id") private String id;
  @SerializedName("name") private String name;
  /**
   * Holds only the parent's id as a string; the parent record itself is not nested here, and an
   * absent key leaves null.
   */
  @SerializedName("parent_organization_id") private String parentOrganizationId;
  @SerializedName("phone") private String phone;
  @SerializedName("primary_language") private String primaryLanguage;
  @SerializedName("website_url") private String websiteUrl;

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
