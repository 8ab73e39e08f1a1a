package app.users;

import java.util.ArrayList;

/**
 * The users added on this device.
 */
public class UserList extends ArrayList<User> {
}
