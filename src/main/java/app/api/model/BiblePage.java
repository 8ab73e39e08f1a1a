package app.api.model;

import java.util.List;

public class BiblePage {
  /**
   * Returned as stored; data may be null and totalSize reads 0 when unset.
   */
  @L.c_2("data") private List<Bible> data;
  @L.c_2("next_page_token") private String nextPageToken;
  @L.c_2("total_size") private int totalSize;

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
