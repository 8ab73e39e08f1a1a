/*
 * Holds the data file's localized messages and renders them in one language. fromJson fills the
 * map once, and after that find and getText only read it. getText always formats with the language
 * code that was passed to fromJson.
 */
package model;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * The security messages of the data file, by key.
 */
public class MessageList {
    private final Map<String, Message> messages = new HashMap<>();
    private String languageCode;

    public static MessageList fromJson(JSONObject json, String languageCode) {
        MessageList list = new MessageList();
        list.languageCode = languageCode;
        if (json != null) {
            Iterator<String> keys = json.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                // Each value is parsed through Message.fromJson. A JSON object can't repeat a key,
                // so every key ends up with exactly one entry.
                list.messages.put(key, Message.fromJson(json.opt(key)));
            }
        }
        return list;
    }

    public Message find(String key) {
        return messages.get(key);
    }

    public String getText(String key) {
        Message message = find(key);
        // A missing key yields an empty string rather than null, so callers can show the result
        // directly.
        return message != null ? message.format(languageCode) : "";
    }
}
