/*
 * Callbacks for reader and password-dialog events. Every method has an empty default, so
 * implementers override only what they need.
 */
package app.card.sign;

public interface CardReaderListener {
    default void cardReaderNegativeButton() {
    }

    default void cardReaderReady() {
    }

    default void cardReaderStart() {
    }

    default void passwordInputNegativeButton() {
    }

    default void passwordInputPositiveButton(String password) {
    }
}
