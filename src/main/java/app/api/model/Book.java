/*
 * Gson-mapped book of a bible: string id, canon, titles, abbreviation, its chapters and an
 * optional intro chapter.
 */
package app.api.model;

import java.util.List;

import com.google.gson.annotations.SerializedName;

import app.util.StringUtils;

public class Book {
  @SerializedName("abbreviation") private String abbreviation;
  @SerializedName("canon") private String canon;
  @SerializedName("chapters") private List<Chapter> chapters;
  @SerializedName("full_title") private String fullTitle;
  @SerializedName("id") private String id;
  /**
   * The intro is a full Chapter object kept apart from chapters; hasIntro only tests it for null.
   */
  @SerializedName("intro") private Chapter intro;
  @SerializedName("title") private String title;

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

  /**
   * These string checks go through StringUtils.isNotEmpty, unlike hasIntro, which needs only a
   * null test because intro is an object.
   */
  public boolean hasAbbreviation() {
    return StringUtils.isNotEmpty(abbreviation);
  }

  public boolean hasFullTitle() {
    return StringUtils.isNotEmpty(fullTitle);
  }

  public boolean hasIntro() {
    return intro != null;
  }

  public boolean hasTitle() {
    return StringUtils.isNotEmpty(title);
  }
}
