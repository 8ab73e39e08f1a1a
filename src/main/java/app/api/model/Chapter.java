/*
 * Gson-mapped chapter: string id, passage id, title and its verses; Book uses it both for regular
 * chapters and for the intro.
 */
package app.api.model;

import java.util.List;

import com.google.gson.annotations.SerializedName;

public class Chapter {
  @SerializedName("id") private String id;
  @SerializedName("passage_id") private String passageId;
  @SerializedName("title") private String title;
  @SerializedName("verses") private List<Verse> verses;

  public String getId() {
    return id;
  }

  public String getPassageId() {
    return passageId;
  }

  public String getTitle() {
    return title;
  }

  public List<Verse> getVerses() {
    return verses;
  }
}
