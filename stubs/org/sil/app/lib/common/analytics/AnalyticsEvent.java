// Local stand-in for the maker's analytics library (org.sil.app.lib.common.analytics): a named event with attributes.
package org.sil.app.lib.common.analytics;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public abstract class AnalyticsEvent {
    private final String name;
    private final Map<String, String> attributes = new LinkedHashMap<>();

    protected AnalyticsEvent(String name) {
        this.name = name;
    }

    protected void putAttribute(String name, String value) {
        attributes.put(name, value);
    }

    public String getName() {
        return name;
    }

    public Map<String, String> getAttributes() {
        return Collections.unmodifiableMap(attributes);
    }
}
