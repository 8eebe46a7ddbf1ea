/*
 * Callback for card data delivered as a map; the default does nothing.
 */
package app.card.sign;

import java.util.Map;

public interface CardDataListener {
    default void getCardData(Map<String, Object> map) {
    }
}
