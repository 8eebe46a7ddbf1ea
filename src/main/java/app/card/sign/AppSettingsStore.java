/*
 * Reads app settings stored as JSON in the private "DataStore" preferences and parses them with
 * Gson.
 */
package app.card.sign;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.welterel.idaasclient.AppSettingsDetailInfo;

public class AppSettingsStore {
    public static Context appContext;
    public SharedPreferences preferences;

    /**
     * appContext must be set first, as CardClient does; otherwise preferences stays null.
     */
    public AppSettingsStore() {
        Context context = appContext;
        if (context != null) {
            this.preferences = context.getSharedPreferences("DataStore", Context.MODE_PRIVATE);
        }
    }

    public AppSettingsDetailInfo getAppSettings() {
        Gson gson = new Gson();
        String string = this.preferences.getString("app_settings_detail", "Nothing");
        // "Nothing" is the default for a missing key, so an absent entry gives null.
        if (!string.equals("Nothing")) {
            return gson.fromJson(string, AppSettingsDetailInfo.class);
        }
        return null;
    }
}
