/*
 * Each call builds a new AISettings, so no caller shares or changes another caller's instance.
 */
package app.assistant;

import org.sil.app.lib.common.ai.AISettings;

/**
 * The sampling settings every assistant request uses.
 */
public final class AssistantDefaults {
    private AssistantDefaults() {
    }

    public static AISettings getDefaultSettings() {
        return new AISettings(0.7, 1024);
    }
}
