package app.api.model;

import java.util.List;

public class BookList {
  @L.c_2("data") private List<Book> data;

  /**
   * Returned as stored; null, not empty, when never assigned.
   */
  public List<Book> getData() {
    return data;
  }
}
