package app.api.model;

import java.util.List;

/**
 * Book uses this type for both its chapters and its intro; unset fields stay null.
 */
public class Chapter {
  @L.c_2("id") private String id;
  @L.c_2("passage_id") private String passageId;
  @L.c_2("title") private String title;
  @L.c_2("verses") private List<Verse> verses;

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
