package app.card.sign;

/**
 * Passes the access token, API key and API sub key to CertificateStatus unchanged.
 */
public class ApiCallRequest extends CertificateStatus {

    public ApiCallRequest(String token, String apiKey, String apiSubKey) {
        super(token, apiKey, apiSubKey);
    }

}
