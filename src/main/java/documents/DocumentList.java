/*
 * Builds a list of DocumentEntry from a JSON array and looks entries up by exact filename. A null
 * array gives an empty list.
 */
package documents;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The documents of the data file.
 */
public class DocumentList {
    private final List<DocumentEntry> documents = new ArrayList<>();

    public static DocumentList fromJson(JSONArray json) {
        DocumentList list = new DocumentList();
        for (int i = 0; json != null && i < json.length(); i++) {
            JSONObject document = json.optJSONObject(i);
            // A missing "filename" or "title" is read as "", so stored values are never null.
            list.documents.add(new DocumentEntry(document.optString("filename"), document.optString("title")));
        }
        return list;
    }

    public DocumentEntry findDocument(String filename) {
        for (DocumentEntry document : documents) {
            // Returns the first exact, case-sensitive match, so duplicates after it are never
            // found. A null filename matches nothing and gives null.
            if (document.getFilename().equals(filename)) {
                return document;
            }
        }
        return null;
    }
}
