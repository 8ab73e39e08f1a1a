/*
 * One page of a paged bible listing: the bibles on this page, the token read from next_page_token,
 * and total_size as an int.
 */
package app.api.model;

import java.util.List;

import com.google.gson.annotations.SerializedName;

public class BiblePage {
  @SerializedName("data") private List<Bible> data;
  @SerializedName("next_page_token") private String nextPageToken;
  @SerializedName("total_size") private int totalSize;

  public List<Bible> getData() {
    return data;
  }

  public String getNextPageToken() {
    return nextPageToken;
  }

  public int getTotalSize() {
    return totalSize;
  }
}
