package app.api.model;

import java.util.List;

import app.util.StringUtils;

/**
 * Id is a String here, unlike the int id of Bible.
 */
public class Book {
  @L.c_2("abbreviation") private String abbreviation;
  @L.c_2("canon") private String canon;
  @L.c_2("chapters") private List<Chapter> chapters;
  @L.c_2("full_title") private String fullTitle;
  @L.c_2("id") private String id;
  @L.c_2("intro") private Chapter intro;
  @L.c_2("title") private String title;

  public String getAbbreviation() {
    return abbreviation;
  }

  public String getCanon() {
    return canon;
  }

  public List<Chapter> getChapters() {
    return chapters;
  }

  public String getFullTitle() {
    return fullTitle;
  }

  public String getId() {
    return id;
  }

  public Chapter getIntro() {
    return intro;
  }

  public String getTitle() {
    return title;
  }

  public boolean hasAbbreviation() {
    return StringUtils.isNotEmpty(abbreviation);
  }

  public boolean hasFullTitle() {
    return StringUtils.isNotEmpty(fullTitle);
  }

  /**
   * Intro is an object, so presence is a null check rather than the string-emptiness test of the
   * other has methods.
   */
  public boolean hasIntro() {
    return intro != null;
  }

  public boolean hasTitle() {
    return StringUtils.isNotEmpty(title);
  }
}
