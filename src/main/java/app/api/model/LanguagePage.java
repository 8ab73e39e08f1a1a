package app.api.model;

import java.util.List;

public class LanguagePage {
  /**
   * Returned as stored; data may be null and totalSize reads 0 when unset.
   */
  @L.c_2("data") private List<Language> data;
  @L.c_2("next_page_token") private String nextPageToken;
  @L.c_2("total_size") private int totalSize;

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
