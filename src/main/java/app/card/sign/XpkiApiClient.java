/*
 * Sends the identity service's API calls. call logs through AppLogger and then hands off to
 * dispatchRequest, which adds the bearer token and picks GET or POST depending on whether there is
 * a JSON body. HttpConnection does the HTTP itself.
 */
package app.card.sign;

import com.welterel.idaasclient.HttpConnection;

import java.util.Map;

/**
 * Client of the identity service's API (settings, settings detail, tickets for processed results
 * and the app log), at the base URL that RevocationCheckClient uses too.
 */
public class XpkiApiClient extends HttpConnection {

    public XpkiApiClient(String token, String apiKey, String apiSubKey) {
        this.token = token;
        this.apiKey = apiKey;
        this.apiSubKey = apiSubKey;
    }

    /**
     * Logs the call, then sends it as dispatchRequest does.
     */
    public String call(String method, String json) {
        // Every call is logged under its method name before the request goes out.
        AppLogger.logEvent(method, new Throwable().getStackTrace());
        return dispatchRequest(method, json);
    }

    /**
     * GETs the method when there is no JSON body, otherwise POSTs the body; returns the response
     * body ("" when the request failed).
     */
    public String dispatchRequest(String method, String json) {
        Map<String, String> headers = getHeaders();
        // The bearer value is read from the token field at the moment of each call.
        headers.put("Authorization", "Bearer " + this.token);
        // The method name becomes the last path segment; for example, "getProcessedResultTicket"
        // is appended directly to the base path.
        String url = "https://dev.api.example/v1/api/" + method;
        if (json == null) {
            return httpGet(url, "UTF-8", headers);
        }
        // Only POST bodies are marked as JSON; a GET carries no Content-Type header.
        headers.put("Content-Type", "application/json");
        return httpPost(url, "UTF-8", headers, json);
    }
}
