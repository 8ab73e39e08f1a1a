// Local stand-in for the maker's assistant library (org.sil.app.lib.common.ai): the Anthropic Messages client
// (POST {baseUrl}/messages, x-api-key, streamed content_block_delta events until message_stop).
package org.sil.app.lib.common.ai.anthropic;

import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.sil.app.lib.common.ai.AIManager;
import org.sil.app.lib.common.ai.AIProvider;
import org.sil.app.lib.common.ai.AISettings;
import org.sil.app.lib.common.ai.Message;
import org.sil.app.lib.common.ai.Messages;

public class AnthropicManager extends AIManager {
    /** The Messages API requires max_tokens; used when the settings give none. */
    private static final int DEFAULT_MAX_TOKENS = 1024;

    public AnthropicManager(AIProvider provider) {
        super(provider);
    }

    @Override
    protected Request buildRequest(String baseUrl, Messages messages, AISettings settings) throws JSONException {
        AIProvider provider = getProvider();
        JSONArray list = new JSONArray();
        for (Message message : messages.getList()) {
            // Only user and assistant turns go in "messages"; the instructions go in "system".
            if (Message.ROLE_USER.equals(message.getRole()) || Message.ROLE_ASSISTANT.equals(message.getRole())) {
                list.put(new JSONObject().put("role", message.getRole()).put("content", message.getContent()));
            }
        }
        int maxTokens = settings != null && settings.getMaxTokens() > 0 ? settings.getMaxTokens() : DEFAULT_MAX_TOKENS;
        JSONObject body = new JSONObject();
        body.put("model", provider.getModel());
        body.put("max_tokens", maxTokens);
        if (messages.hasInstructions()) {
            body.put("system", messages.getInstructions());
        }
        body.put("messages", list);
        body.put("stream", true);
        if (settings != null) {
            // this API takes a temperature from 0 to 1
            body.put("temperature", Math.max(0.0, Math.min(1.0, settings.getTemperature())));
        }
        Request.Builder builder = new Request.Builder()
                .url(baseUrl + "/messages")
                .header("anthropic-version", "2023-06-01")
                .header("Accept", "text/event-stream")
                .post(RequestBody.create(JSON_TYPE, body.toString()));
        String key = provider.getApiKey();
        if (key != null && !key.isEmpty()) {
            builder.header("x-api-key", key);
        }
        return builder.build();
    }

    @Override
    protected String readEvent(String data) throws JSONException, ResponseError {
        JSONObject event = new JSONObject(data);
        String type = event.optString("type");
        if ("content_block_delta".equals(type)) {
            JSONObject delta = event.optJSONObject("delta");
            return delta != null ? delta.optString("text", null) : null;
        }
        if ("message_stop".equals(type)) {
            return DONE;
        }
        if ("error".equals(type)) {
            JSONObject error = event.optJSONObject("error");
            throw new ResponseError(error != null ? error.optString("message", error.toString()) : data);
        }
        return null;
    }
}
