package app.card.sign;

import android.content.Context;

public class ClientConfig {
    public String clientId;
    public String baseUrl;
    public String apiKey;
    public Context context;

    public ClientConfig(String clientId, String baseUrl, String apiKey, Context context) {
        this.clientId = clientId;
        this.baseUrl = baseUrl;
        this.apiKey = apiKey;
        this.context = context;
    }
}
