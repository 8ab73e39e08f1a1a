/*
 * Produces complete HTML pages as strings for the access-code, settings-list, users and user-form
 * screens, plus a CSV export of the users. Each builder assembles a body and wraps it with page,
 * which colours the body from the session theme entry named by a style key. Every localized
 * string, user value and setting text goes through escape before it enters the markup. The users'
 * columns come from the users config's field list, and both the table and the CSV read them in
 * that same order.
 */
package app.main;

import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import app.config.AudioHost;
import app.config.UsersConfig;
import app.model.AnalyticsContext;
import app.settings.SettingItem;
import app.users.User;
import app.users.UserField;
import app.users.UserList;
import app.util.LocalizedStrings;
import app.util.StringUtils;

/**
 * Builds the HTML pages of the access-code, settings-list and users screens, and the users' CSV.
 * Links are relative ("SHARE", "L-2"); forms submit to "submit?...".
 */
public class HtmlBuilder {
    /**
     * Supplies both the session theme (for page colours) and the app config (for the user fields
     * and the users mode).
     */
    private final AnalyticsContext context;

    public HtmlBuilder(AnalyticsContext context) {
        this.context = context;
    }

    /** The text with HTML's special characters escaped; null gives "". */
    public static String escape(String text) {
        return text == null ? "" : TextUtils.htmlEncode(text);
    }

    private String text(String key) {
        return escape(LocalizedStrings.INSTANCE.get(key));
    }

    private String page(String bodyStyle, String body) {
        // A theme without these values gets white and black. The values are placed into the style
        // sheet as they are.
        String background = context.getSession().getThemeValue(bodyStyle, "background-color");
        String color = context.getSession().getThemeValue(bodyStyle, "color");
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\"><style>"
                + "body{font-family:sans-serif;margin:16px;background:" + (background != null ? background : "#FFFFFF")
                + ";color:" + (color != null ? color : "#000000") + "}"
                + "a.button,input[type=submit]{display:inline-block;padding:8px 16px;margin:4px 0;background:#3F51B5;color:#FFFFFF;text-decoration:none;border:0}"
                + "a.item{display:block;padding:10px 4px;color:inherit;text-decoration:none;border-bottom:1px solid #CCCCCC}"
                + "a.selected{font-weight:bold}input[type=text]{width:100%;padding:6px;box-sizing:border-box}"
                + "table{border-collapse:collapse}td,th{border:1px solid #CCCCCC;padding:4px}</style></head><body>"
                + body + "</body></html>";
    }

    /** The access-code dialog: this device's id, a share link and the code form. */
    public String buildAccessCodeContent(String id) {
        // The form has no method, so it submits as a GET to "submit?code=<entered text>".
        // inputmode only asks for a numeric keyboard and does not restrict what can be typed.
        return page("ui.dialog", "<h3>" + text("Access_Code_Title") + "</h3>"
                + "<p>" + text("Security_Device_Id") + ": " + escape(id) + "</p>"
                + "<p><a class=\"button\" href=\"SHARE\">" + text("Share_Via") + "</a></p>"
                + "<form action=\"submit\"><p>" + text("Access_Code_Prompt") + "</p>"
                + "<input type=\"text\" name=\"code\" inputmode=\"numeric\">"
                + "<p><input type=\"submit\" value=\"" + text("Button_OK") + "\"></p></form>");
    }

    /** A new user's access code in groups of two, with a share link. */
    public String buildAccessCodePage(String code) {
        return page("ui.dialog", "<h3>" + text("Access_Code_Title") + "</h3>"
                + "<p style=\"font-size:x-large\">" + escape(StringUtils.formatInGroups(code, 2)) + "</p>"
                + "<p><a class=\"button\" href=\"SHARE\">" + text("Share_Via") + "</a></p>");
    }

    /** The setting's entries as "L-<index>" links, the current value in bold. */
    public String buildSettingListHtml(SettingItem setting) {
        StringBuilder body = new StringBuilder("<h3>" + escape(setting.getTitle()) + "</h3>");
        // An empty stored value falls back to the default. For example, with entries
        // {"Small","Large"}, values {"s","l"}, value "" and default "l", the second link "L-1" is
        // bold.
        String value = StringUtils.isNotEmpty(setting.getValue()) ? setting.getValue() : setting.getDefaultValue();
        String[] entries = setting.getEntries();
        String[] values = setting.getEntryValues();
        for (int i = 0; i < entries.length; i++) {
            // An entry beyond the end of the values array is never selected. Several entries
            // sharing the current value are all shown bold.
            boolean selected = i < values.length && values[i].equals(value);
            // The link carries the entry's index rather than its value, so the handler must look
            // it up in the same arrays.
            body.append("<a class=\"item").append(selected ? " selected" : "").append("\" href=\"L-").append(i)
                    .append("\">").append(escape(entries[i])).append("</a>");
        }
        return page("body.settings-list", body.toString());
    }

    private List<UserField> getFields() {
        // Copies the configured fields into a new list; both the header and every row call this to
        // keep the same column order.
        List<UserField> fields = new ArrayList<>();
        for (UserField field : context.getConfig().getUsersConfig().getFields()) {
            fields.add(field);
        }
        return fields;
    }

    private static String formatDate(User user) {
        // A fixed pattern with Locale.US gives ASCII digits whatever the device locale is. A new
        // formatter is made each call because SimpleDateFormat must not be shared between threads.
        // A user without a date gets an empty cell.
        return user.getDate() != null ? new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(user.getDate()) : "";
    }

    public String buildUserListPage(UserList users) {
        StringBuilder body = new StringBuilder("<h3>" + text("Users_List_Title") + "</h3>");
        // An empty list shows only the message, with no table and no EXPORT link.
        if (users.isEmpty()) {
            body.append("<p>").append(text("Users_Empty")).append("</p>");
        } else {
            body.append("<table><tr><th>").append(text("User_Date")).append("</th>");
            for (UserField field : getFields()) {
                // The header cells use the field labels, while the row cells below look values up
                // by field key. A key a user lacks yields null, which escape renders as an empty
                // cell.
                body.append("<th>").append(escape(field.getLabel().getText())).append("</th>");
            }
            body.append("<th>").append(text("User_Access_Code")).append("</th></tr>");
            for (User user : users) {
                body.append("<tr><td>").append(escape(formatDate(user))).append("</td>");
                for (UserField field : getFields()) {
                    body.append("<td>").append(escape(user.getFields().get(field.getKey()))).append("</td>");
                }
                // The access code is read from the user's field map under "accessCode", not from a
                // configured field.
                body.append("<td>").append(escape(user.getFields().get("accessCode"))).append("</td></tr>");
            }
            body.append("</table><p><a class=\"button\" href=\"EXPORT\">").append(text("Users_Export")).append("</a></p>");
        }
        return page("ui.background", body.toString());
    }

    private static String csv(String value) {
        String v = value != null ? value : "";
        // A value is quoted only when it contains a comma, a double quote or a line feed, and
        // inner quotes are doubled. For example, a value of say "hi" becomes "say ""hi""", while
        // plain text passes unchanged and null becomes empty.
        return v.contains(",") || v.contains("\"") || v.contains("\n") ? "\"" + v.replace("\"", "\"\"") + "\"" : v;
    }

    /** One line of date, each field and the access code per user, after a header line. */
    public String buildUsersCsv(UserList users) {
        StringBuilder out = new StringBuilder("date");
        for (UserField field : getFields()) {
            // Unlike the HTML table, the CSV header uses the field keys rather than their labels.
            out.append(',').append(csv(field.getKey()));
        }
        // Each line ends with a bare "\n". An empty list still produces this header line.
        out.append(",accessCode\n");
        for (User user : users) {
            out.append(csv(formatDate(user)));
            for (UserField field : getFields()) {
                out.append(',').append(csv(user.getFields().get(field.getKey())));
            }
            out.append(',').append(csv(user.getFields().get("accessCode"))).append('\n');
        }
        return out.toString();
    }

    public String buildRegistrationPage(User user) {
        return page("ui.background", "<h3>" + text("Register_Done") + "</h3>"
                + "<p>" + text("User_Id") + ": " + escape(user.getId()) + "</p>"
                + "<p><a class=\"button\" href=\"DONE\">" + text("Button_OK") + "</a></p>");
    }

    /**
     * The user form: an "input-<key>" box per field, a "device-id" box when adding a user of the
     * access codes, and a skip link when registering.
     */
    public String buildAddUserPage() {
        UsersConfig config = context.getConfig().getUsersConfig();
        // REGISTER decides the title and the skip link. CODE_REQUIRED alone adds the device-id
        // box, so the two extras never appear together.
        boolean register = config.getMode() == AudioHost.REGISTER;
        StringBuilder body = new StringBuilder("<h3>" + text(register ? "Register_Title" : "User_Add_Title") + "</h3>");
        body.append("<form action=\"submit\">");
        for (UserField field : config.getFields()) {
            // The " *" only marks a required field for the reader; the input has no required
            // attribute, so the submit handler has to check it.
            body.append("<p>").append(escape(field.getLabel().getText())).append(field.isRequired() ? " *" : "")
                    .append("<br><input type=\"text\" name=\"input-").append(escape(field.getKey())).append("\"></p>");
        }
        if (config.getMode() == AudioHost.CODE_REQUIRED) {
            body.append("<p>").append(text("Security_Device_Id"))
                    .append(" *<br><input type=\"text\" name=\"device-id\"></p>");
        }
        body.append("<p><input type=\"submit\" value=\"").append(text("Button_Submit")).append("\"></p></form>");
        if (register) {
            body.append("<p><a class=\"button\" href=\"SKIP\">").append(text("Button_Skip")).append("</a></p>");
        }
        return page("ui.background", body.toString());
    }
}
