/*
 * Holds the settings detail as Gson maps it, with field names equal to the JSON keys. JobsTest
 * reads app_setting_version and rsa_cert back from the stored copy.
 */
package com.welterel.idaasclient;

import java.util.List;

/**
 * The settings detail the identity service sends; IdaasBridge stores it as JSON in the
 * SharedPreferences "DataStore" under "app_settings_detail".
 */
public class AppSettingsDetailInfo {
    /**
     * When the service reports a different version, getSettings fetches the detail again, as
     * JobsTest shows by moving from "1" to "2".
     */
    public String app_setting_version;
    public List<String> redirect_types;
    public String ui_customize_data;
    public String tos_of_service;
    /**
     * The service's RSA public key (PEM) that RevocationCheckClient encrypts the AES key with.
     */
    public String rsa_cert;
}
