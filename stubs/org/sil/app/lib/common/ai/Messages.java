// Local stand-in for the maker's assistant library (org.sil.app.lib.common.ai): a conversation to send,
// with the system instructions when given.
package org.sil.app.lib.common.ai;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Messages {
    private final String instructions;
    private final List<Message> list = new ArrayList<>();

    public Messages(String instructions) {
        this.instructions = instructions != null ? instructions : "";
    }

    public void add(String role, String content) {
        list.add(new Message(role, content));
    }

    public String getInstructions() {
        return instructions;
    }

    public boolean hasInstructions() {
        return !instructions.trim().isEmpty();
    }

    public List<Message> getList() {
        return Collections.unmodifiableList(list);
    }

    public int size() {
        return list.size();
    }
}
