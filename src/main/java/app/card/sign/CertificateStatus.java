/*
 * Pairs a RevocationCheckClient and an XpkiApiClient, both built from one token and key set, with
 * certInfo, the map holding the last check's answer. Every getter reads one status field from
 * certInfo and gives null until a caller sets certInfo. attachTicket asks the API client for a
 * ticket on a processed result and writes the ticket, or the last error, into the caller's map.
 */
package app.card.sign;

import java.util.Map;

/**
 * Certificate checks of one kind (sign or user certificate): the service's answer to the last
 * check is kept in certInfo, and the getters read its status fields.
 */
public class CertificateStatus {
    public RevocationCheckClient revocationClient;
    public XpkiApiClient api;
    public Map<String, Object> certInfo;

    public CertificateStatus(String token, String apiKey, String apiSubKey) {
        this.revocationClient = new RevocationCheckClient(token, apiKey);
        // The revocation client receives the sub key through its field; its constructor takes only
        // the token and key.
        this.revocationClient.apiSubKey = apiSubKey;
        this.api = new XpkiApiClient(token, apiKey, apiSubKey);
    }

    /**
     * Builds the JSON of a processed result; attachTicket sends it for a ticket.
     */
    public interface ReceiptSource {
        String getReceiptCode();
    }

    public String getCertStatus() {
        return field("certStatus");
    }

    public String getCertRevocationTime() {
        return field("certRevocationTime");
    }

    public String getCertRevocationReason() {
        return field("certRevocationReason");
    }

    public String getCertRevocationExpiresIn() {
        return field("certRevocationExpiresIn");
    }

    public String getCertReceiptCode() {
        return field("certReceiptCode");
    }

    public String getLinkingResultStatus() {
        return field("linkingResultStatus");
    }

    public String getLinkedReceiptCode() {
        return field("linkedReceiptCode");
    }

    private String field(String key) {
        // A null certInfo or a missing key both give null; a value that isn't a String would throw
        // a ClassCastException.
        return this.certInfo != null ? (String) this.certInfo.get(key) : null;
    }

    /**
     * Sends the processed result to getProcessedResultTicket and puts the "ticket" entry ("" when
     * none came back) in the map. On an empty ticket errorCode and errorMessage take ClientUtils'
     * current values.
     */
    public final void attachTicket(Map<String, Object> map, ReceiptSource source) {
        AppLogger.logEvent("", new Throwable().getStackTrace());
        // The receipt code becomes the request body, so a null code turns this into a GET with no
        // body, as dispatchRequest chooses.
        String response = this.api.call("getProcessedResultTicket", source.getReceiptCode());
        Map<String, Object> parsed = response != null ? ClientUtils.fromJson(response, Map.class) : null;
        String ticket = parsed != null && parsed.containsKey("ticket") ? (String) parsed.get("ticket") : "";
        map.put("ticket", ticket);
        // Errors are copied only when the ticket is empty; when a ticket comes back, any errorCode
        // and errorMessage already in the map are left untouched.
        if (ticket.isEmpty()) {
            map.put("errorCode", ClientUtils.lastErrorCode);
            map.put("errorMessage", ClientUtils.lastErrorMessage);
        }
    }
}
