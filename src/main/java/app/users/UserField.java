/*
 * Parses one add-user form field from JSON and resolves its label once into the given language.
 */
package app.users;

import org.json.JSONObject;

import model.Message;

/**
 * A field of the add-user form.
 */
public class UserField {
    private String key;
    private Label label;
    private boolean required;
    private String type;

    public static UserField fromJson(JSONObject json, String languageCode) {
        UserField field = new UserField();
        field.key = json.optString("key");
        // The label is formatted for languageCode at parse time, so showing another language needs
        // a new parse.
        field.label = new Label(Message.fromJson(json.opt("label")).format(languageCode));
        field.required = json.optBoolean("required", false);
        // A missing key gives "", a missing type gives "text" and a missing required flag gives
        // false.
        field.type = json.optString("type", "text");
        return field;
    }

    public String getKey() {
        return key;
    }

    public Label getLabel() {
        return label;
    }

    public boolean isRequired() {
        return required;
    }

    public String getType() {
        return type;
    }
}
