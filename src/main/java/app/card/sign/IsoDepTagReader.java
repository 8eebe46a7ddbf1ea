/*
 * Reads cards over ISO-DEP: a connected tag is wrapped as IsoDep and connected, and the shared
 * TagConnection is marked open, which is the flag readCard checks to send a request straight to
 * the card.
 */
package app.card.sign;

import android.content.Context;
import android.nfc.Tag;
import android.nfc.tech.IsoDep;

import java.io.IOException;

/**
 * Talks to the card over ISO-DEP through its connection.
 */
public class IsoDepTagReader extends NfcTagReader {
    public TagConnection connection = new TagConnection();

    public IsoDepTagReader(Context ctx) {
        super(ctx);
    }

    /**
     * Connects the tag's IsoDep and opens the session; the caller of readCard closes it.
     */
    @Override
    public void onTagConnected(Tag t) throws IOException {
        connection.isoDep = IsoDep.get(t);
        connection.isoDep.connect();
        // sessionOpen is set only after connect succeeds, so an IOException from connect leaves it
        // false.
        connection.sessionOpen = true;
    }
}
