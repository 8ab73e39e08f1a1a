// Local stand-in for the maker's assistant library (org.sil.app.lib.common.ai): one chat message (role and content).
package org.sil.app.lib.common.ai;

public class Message {
    public static final String ROLE_USER = "user";
    public static final String ROLE_ASSISTANT = "assistant";

    private final String role;
    private final String content;

    public Message(String role, String content) {
        this.role = role;
        this.content = content != null ? content : "";
    }

    public String getRole() {
        return role;
    }

    public String getContent() {
        return content;
    }
}
