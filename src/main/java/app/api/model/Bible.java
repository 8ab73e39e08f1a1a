package app.api.model;

import java.util.List;

import com.google.gson.annotations.SerializedName;

import app.util.StringUtils;

public class Bible {
  @SerializedName("abbreviation") private String abbreviation;
  /**
   * Book entries arrive here as plain strings, not Book objects.
   */
  @SerializedName("books") private List<String> books;
  @SerializedName("copyright") private String copyright;
  /**
   * Primitive int, so an absent id reads as 0.
   */
  @SerializedName("id") private int id;
  @SerializedName("info") private String info;
  @SerializedName("language_tag") private String languageTag;
  /**
   * localizedAbbreviation and localizedTitle are separate keys from abbreviation and title, and
   * hasAbbreviation checks only the plain abbreviation.
   */
  @SerializedName("localized_abbreviation") private String localizedAbbreviation;
  @SerializedName("localized_title") private String localizedTitle;
  @SerializedName("organization_id") private String organizationId;
  @SerializedName("promotional_content") private String promotionalContent;
  @SerializedName("publisher_url") private String publisherUrl;
  @SerializedName("title") private String title;
  @SerializedName("youversion_deep_link") private String youversionDeepLink;

  public String getAbbreviation() {
    return abbreviation;
  }

  public List<String> getBooks() {
    return books;
  }

  public String getCopyright() {
    return copyright;
  }

  public int getId() {
    return id;
  }

  public String getInfo() {
    return info;
  }

  public String getLanguageTag() {
    return languageTag;
  }

  public String getLocalizedAbbreviation() {
    return localizedAbbreviation;
  }

  public String getLocalizedTitle() {
    return localizedTitle;
  }

  public String getOrganizationId() {
    return organizationId;
  }

  public String getPromotionalContent() {
    return promotionalContent;
  }

  public String getPublisherUrl() {
    return publisherUrl;
  }

  public String getTitle() {
    return title;
  }

  public String getYouversionDeepLink() {
    return youversionDeepLink;
  }

  /**
   * True only when StringUtils.isNotEmpty accepts the abbreviation; the other has* methods below
   * apply the same test to their own field.
   */
  public boolean hasAbbreviation() {
    return StringUtils.isNotEmpty(abbreviation);
  }

  public boolean hasCopyright() {
    return StringUtils.isNotEmpty(copyright);
  }

  public boolean hasOrganizationId() {
    return StringUtils.isNotEmpty(organizationId);
  }

  public boolean hasPromotionalContent() {
    return StringUtils.isNotEmpty(promotionalContent);
  }
}
