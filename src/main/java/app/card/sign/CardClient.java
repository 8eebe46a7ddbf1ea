package app.card.sign;

import android.content.Context;
import android.os.HandlerThread;

public class CardClient {
    public HandlerThread handlerThread;
    public CardDataListener cardDataListener;
    public CardReaderListener cardReaderListener;
    public XpkiApiClient serviceClient;
    public AppSettingsStore settingsStore;
    public String token = null;

    public CardClient(String clientId, String baseUrl, String apiKey, Context context) {
        AppSettingsStore.appContext = context;
        this.settingsStore = new AppSettingsStore();
        this.serviceClient = new XpkiApiClient(clientId, baseUrl, apiKey);
    }
}
