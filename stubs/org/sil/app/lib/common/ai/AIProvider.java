// Local stand-in for the maker's assistant library (org.sil.app.lib.common.ai): one configured chat provider.
package org.sil.app.lib.common.ai;

public class AIProvider {
    private final AIProviderService providerService;
    private final String baseUrl;
    private final String apiKey;
    private final String model;
    private final String assistantId;

    public AIProvider(AIProviderService service, String baseUrl, String apiKey, String model, String assistantId) {
        this.providerService = service != null ? service : AIProviderService.OPENAI;
        this.baseUrl = baseUrl;
        this.apiKey = apiKey;
        this.model = model;
        this.assistantId = assistantId;
    }

    public AIProviderService getProviderService() {
        return providerService;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public String getApiKey() {
        return apiKey;
    }

    public String getModel() {
        return model;
    }

    public String getAssistantId() {
        return assistantId;
    }

    public boolean hasAssistantId() {
        return assistantId != null && !assistantId.trim().isEmpty();
    }
}
