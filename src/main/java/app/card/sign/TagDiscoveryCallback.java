/*
 * When a tag is found, the reader connects to it first. Then, with callbacks cast to
 * CardReadHandler, the listener is told that reading has started, the card is read using the
 * handler's request, and the result goes to the result listener.
 */
package app.card.sign;

import android.nfc.NfcAdapter;
import android.nfc.Tag;

import java.io.IOException;
import java.util.Map;

// Implements a callback for an NFC reader
public class TagDiscoveryCallback implements NfcAdapter.ReaderCallback {
    public final NfcTagReader reader;
    public final NfcTagReader.ReadEvents callbacks;

    public TagDiscoveryCallback(NfcTagReader reader, NfcTagReader.ReadEvents callbacks) {
        this.reader = reader;
        this.callbacks = callbacks;
    }

    @Override
    public void onTagDiscovered(Tag t) {
        try {
            reader.onTagConnected(t);

            // Any other ReadEvents implementation makes this cast throw ClassCastException, which
            // is not caught here.
            CardReadHandler handler = (CardReadHandler) callbacks;
            handler.controller.listener.cardReaderStart();

            Map<String, Object> info = handler.controller.readCard(handler.request);
            handler.controller.resultListener.getCardData(info);
        } catch (IOException e) {
            ClientUtils.logError("ES801", "", e.getClass().getName(), new Throwable().getStackTrace());
            e.printStackTrace();
        }
    }
}
