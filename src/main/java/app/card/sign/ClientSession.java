package app.card.sign;

public class ClientSession extends CertificateStatus {
    public ClientSession(String clientId, String baseUrl, String apiKey) {
        super(clientId, baseUrl, apiKey);
    }
}
