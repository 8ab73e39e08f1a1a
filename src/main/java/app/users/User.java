/*
 * Plain holder of a user's id, date, entered fields and admin user id, filled by
 * AccessCodeStore.getUsers and read by its addUser.
 */
package app.users;

import java.util.Date;

/**
 * A user added on this device or registered in the remote database.
 */
public class User {
    private String id;
    private Date date;
    /**
     * Starts as an empty FieldValues, so getFields returns non-null unless setFields is given
     * null.
     */
    private FieldValues fields = new FieldValues();
    private String adminUserId;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public FieldValues getFields() {
        return fields;
    }

    public void setFields(FieldValues fields) {
        this.fields = fields;
    }

    public String getAdminUserId() {
        return adminUserId;
    }

    public void setAdminUserId(String adminUserId) {
        this.adminUserId = adminUserId;
    }
}
