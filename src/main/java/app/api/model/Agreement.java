package app.api.model;

import java.util.List;

public class Agreement {
  /**
   * Kept as the raw string; nothing here parses it.
   */
  @L.c_2("agreed_dt") private String agreedDt;
  @L.c_2("bible_ids") private List<Integer> bibleIds;
  @L.c_2("html") private String html;
  @L.c_2("id") private int id;
  @L.c_2("name") private String name;
  @L.c_2("organization_id") private String organizationId;
  @L.c_2("uri") private String uri;
  @L.c_2("version") private int version;
  /**
   * Boxed Integer, so it can be null, unlike the primitive id and version, which read 0 when
   * unset.
   */
  @L.c_2("yvp_user_id") private Integer yvpUserId;

  public String getAgreedDt() {
    return agreedDt;
  }

  public List<Integer> getBibleIds() {
    return bibleIds;
  }

  public String getHtml() {
    return html;
  }

  public int getId() {
    return id;
  }

  public String getName() {
    return name;
  }

  public String getOrganizationId() {
    return organizationId;
  }

  public String getUri() {
    return uri;
  }

  public int getVersion() {
    return version;
  }

  public Integer getYvpUserId() {
    return yvpUserId;
  }
}
