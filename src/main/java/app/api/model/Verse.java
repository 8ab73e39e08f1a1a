/*
 * Gson-mapped verse: string id, its reference and its content, all null when the JSON omits them.
 */
package app.api.model;

import com.google.gson.annotations.SerializedName;

public class Verse {
  @SerializedName("content") private String content;
  @SerializedName("id") private String id;
  @SerializedName("reference") private String reference;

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
