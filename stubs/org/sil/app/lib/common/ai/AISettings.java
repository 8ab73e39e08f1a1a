// Local stand-in for the maker's assistant library (org.sil.app.lib.common.ai): sampling settings for one request.
package org.sil.app.lib.common.ai;

public class AISettings {
    private final double temperature;
    private final int maxTokens;

    public AISettings(double temperature, int maxTokens) {
        this.temperature = temperature;
        this.maxTokens = maxTokens;
    }

    public double getTemperature() {
        return temperature;
    }

    public int getMaxTokens() {
        return maxTokens;
    }
}
