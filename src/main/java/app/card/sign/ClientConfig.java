/*
 * Holds three credential strings and an Android Context exactly as passed, with no checks.
 */
package app.card.sign;

import android.content.Context;

public class ClientConfig {
    public String token;
    public String apiKey;
    public String apiSubKey;
    public Context context;

    public ClientConfig(String token, String apiKey, String apiSubKey, Context context) {
        this.token = token;
        this.apiKey = apiKey;
        this.apiSubKey = apiSubKey;
        this.context = context;
    }
}
