/*
 * Holds one toolbar entry's label, kind and child entries.
 */
package app.settings;

import app.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class ToolbarItem {

    private String label;
    private ToolbarItemKind kind;
    private List children;

    public String getLabel() {
        return label;
    }

    /**
     * Creates the list on first call, so it never returns null and items added to the returned
     * list are kept.
     */
    public List getChildren() {
        if (null == children) {
            children = new ArrayList();
        }
        return children;
    }

    public ToolbarItemKind getKind() {
        return kind;
    }

    public boolean hasLabel() {
        return StringUtils.isNotEmpty(label);
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setKind(ToolbarItemKind kind) {
        this.kind = kind;
    }

}
