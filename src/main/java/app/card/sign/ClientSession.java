/*
 * A CertificateStatus built from the three strings, adding nothing of its own.
 */
package app.card.sign;

public class ClientSession extends CertificateStatus {
    public ClientSession(String token, String apiKey, String apiSubKey) {
        super(token, apiKey, apiSubKey);
    }
}
