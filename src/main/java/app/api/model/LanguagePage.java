/*
 * One page of a paged language listing: the languages, the token read from next_page_token and the
 * total_size count, mirroring BiblePage.
 */
package app.api.model;

import java.util.List;

import com.google.gson.annotations.SerializedName;

public class LanguagePage {
  @SerializedName("data") private List<Language> data;
  @SerializedName("next_page_token") private String nextPageToken;
  @SerializedName("total_size") private int totalSize;

  public List<Language> getData() {
    return data;
  }

  public String getNextPageToken() {
    return nextPageToken;
  }

  public int getTotalSize() {
    return totalSize;
  }
}
