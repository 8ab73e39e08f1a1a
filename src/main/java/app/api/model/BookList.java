/*
 * Gson wrapper holding the data array of books from a response.
 */
package app.api.model;

import java.util.List;

import com.google.gson.annotations.SerializedName;

public class BookList {
  @SerializedName("data") private List<Book> data;

  public List<Book> getData() {
    return data;
  }
}
