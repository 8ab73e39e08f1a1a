// Local stand-in for the maker's assistant library (org.sil.app.lib.common.ai): the Gloo client. Gloo's chat API
// is OpenAI-compatible (POST {baseUrl}/chat/completions, Bearer key, streamed "data:" events), so it shares that code.
package org.sil.app.lib.common.ai.gloo;

import org.sil.app.lib.common.ai.AIProvider;
import org.sil.app.lib.common.ai.openai.OpenAIManager;

public class GlooManager extends OpenAIManager {
    public GlooManager(AIProvider provider) {
        super(provider);
    }
}
