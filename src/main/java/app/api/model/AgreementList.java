/*
 * Gson-mapped list of agreements with a lookup by bible id.
 */
package app.api.model;

import java.util.Collections;
import java.util.List;

import com.google.gson.annotations.SerializedName;

public class AgreementList {
  @SerializedName("data") private List<Agreement> data;

  public List<Agreement> getData() {
    return data;
  }

  /**
   * Returns the first agreement, in list order, whose bibleIds holds the id; null lists are
   * skipped and no match gives null.
   */
  public Agreement findByBibleId(int bibleId) {
    for (Agreement agreement : data == null ? Collections.<Agreement>emptyList() : data) {
      List<Integer> bibleIds = agreement.getBibleIds();

      if (bibleIds != null && bibleIds.contains(bibleId)) {
        return agreement;
      }
    }

    return null;
  }
}
