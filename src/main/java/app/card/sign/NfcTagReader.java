/*
 * Base NFC reader that keeps a context and the device's default NFC adapter.
 */
package app.card.sign;

import android.content.Context;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.util.Log;

import java.io.IOException;

public class NfcTagReader {

    public Context context;

    public NfcAdapter nfcAdapter;

    /**
     * Casts this object to IsoDepTagReader, so it works only on that subclass, and sends the APDU
     * over the stored IsoDep connection.
     */
    public byte[] transceive(byte[] apdu) throws IOException {
        AppLogger.logEvent("", new Throwable().getStackTrace());
        IsoDepTagReader isoDepReader = (IsoDepTagReader) this;
        AppLogger.logEvent("", new Throwable().getStackTrace());
        TagConnection connection = isoDepReader.connection;
        AppLogger.logEvent("", new Throwable().getStackTrace());
        // When the tag is not connected, ES102 is logged and null is returned instead of an
        // exception, so callers must check the result for null.
        if (connection.isoDep.isConnected()) {
            return connection.isoDep.transceive(apdu);
        }
        ClientUtils.logError("ES102", new Throwable().getStackTrace());
        Log.e("NfcTagReader", "Can't connect to tag.");
        return null;
    }

    public NfcTagReader(Context ctx) {
        this.context = ctx;
        this.nfcAdapter = NfcAdapter.getDefaultAdapter(ctx);
    }

    public interface ReadEvents {
    }

    public void onTagConnected(Tag t) throws IOException {
        throw null;
    }

}
