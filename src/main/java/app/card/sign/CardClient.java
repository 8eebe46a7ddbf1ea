/*
 * Creates the settings store and the XpkiApiClient from the caller's credentials; the handler
 * thread, the listeners and redirectUri start null.
 */
package app.card.sign;

import android.content.Context;
import android.os.HandlerThread;

public class CardClient {
    public HandlerThread handlerThread;
    public CardDataListener cardDataListener;
    public CardReaderListener cardReaderListener;
    public XpkiApiClient serviceClient;
    public AppSettingsStore settingsStore;
    public String redirectUri = null;

    public CardClient(String token, String apiKey, String apiSubKey, Context context) {
        // The static context must be set before new AppSettingsStore(), whose constructor reads
        // it.
        AppSettingsStore.appContext = context;
        this.settingsStore = new AppSettingsStore();
        this.serviceClient = new XpkiApiClient(token, apiKey, apiSubKey);
    }
}
