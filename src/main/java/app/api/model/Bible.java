package app.api.model;

import java.util.List;

import app.util.StringUtils;

/**
 * The int id reads 0 when unassigned; list and string fields stay null.
 */
public class Bible {
  @L.c_2("abbreviation") private String abbreviation;
  @L.c_2("books") private List<String> books;
  @L.c_2("copyright") private String copyright;
  @L.c_2("id") private int id;
  @L.c_2("info") private String info;
  @L.c_2("language_tag") private String languageTag;
  @L.c_2("localized_abbreviation") private String localizedAbbreviation;
  @L.c_2("localized_title") private String localizedTitle;
  @L.c_2("organization_id") private String organizationId;
  @L.c_2("promotional_content") private String promotionalContent;
  @L.c_2("publisher_url") private String publisherUrl;
  @L.c_2("title") private String title;
  @L.c_2("youversion_deep_link") private String youversionDeepLink;

  public String getAbbreviation() {
    return abbreviation;
  }

  /**
   * Book entries are plain strings here, not Book objects.
   */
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
