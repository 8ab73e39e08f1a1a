package app.settings;

import org.json.JSONObject;
import org.sil.app.lib.common.ai.AIProvider;
import org.sil.app.lib.common.ai.AIProviderService;

/**
 * The reader's settings from the data file.
 */
public class AppSettings {
    private AIProvider provider;

    public static AppSettings fromJson(JSONObject root) {
        AppSettings settings = new AppSettings();
        JSONObject assistant = root.optJSONObject("assistant");
        if (assistant != null && !assistant.optString("provider").isEmpty()) {
            settings.provider = new AIProvider(AIProviderService.fromKey(assistant.optString("provider")),
                    assistant.optString("base-url"), assistant.optString("api-key"),
                    assistant.optString("model"), assistant.optString("assistant-id"));
        }
        return settings;
    }

    /** The assistant's provider, or null when the data file names none. */
    public AIProvider getProvider() {
        return provider;
    }
}
