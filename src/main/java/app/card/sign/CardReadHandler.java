/*
 * Carries a controller and one request from readCard into TagDiscoveryCallback, which uses them to
 * run that request once a tag connects.
 */
package app.card.sign;

import java.util.Map;

/**
 * What TagDiscoveryCallback needs once a tag is there: the controller and the request to run.
 */
public class CardReadHandler implements NfcTagReader.ReadEvents {
    public final CardReadController controller;
    public final Map<String, Object> request;

    public CardReadHandler(CardReadController controller, Map<String, Object> request) {
        this.controller = controller;
        this.request = request;
    }
}
