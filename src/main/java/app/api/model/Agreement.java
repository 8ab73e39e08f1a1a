/*
 * Gson-mapped agreement record: id, name, version, HTML text, covered bible ids, organization, uri
 * and when it was agreed. Absent keys leave the strings and the list null and the int fields zero.
 */
package app.api.model;

import java.util.List;

import com.google.gson.annotations.SerializedName;

public class Agreement {
  @SerializedName("agreed_dt") private String agreedDt;
  @SerializedName("bible_ids") private List<Integer> bibleIds;
  @SerializedName("html") private String html;
  @SerializedName("id") private int id;
  @SerializedName("name") private String name;
  @SerializedName("organization_id") private String organizationId;
  @SerializedName("uri") private String uri;
  @SerializedName("version") private int version;
  /**
   * Boxed, unlike id and version, so a missing or null user id reads as null instead of zero.
   */
  @SerializedName("yvp_user_id") private Integer yvpUserId;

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
