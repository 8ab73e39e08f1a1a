package app.api.model;

/**
 * Reference and content stay plain strings; nothing here parses or splits them.
 */
public class Verse {
  @L.c_2("content") private String content;
  @L.c_2("id") private String id;
  @L.c_2("reference") private String reference;

  public String getContent() {
    return content;
  }

  public String getId() {
    return id;
  }

  public String getReference() {
    return reference;
  }
}
