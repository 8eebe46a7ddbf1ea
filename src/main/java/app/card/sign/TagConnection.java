package app.card.sign;

import android.nfc.tech.IsoDep;

// The app uses instances of TagConnection class
// to describe a connection with a tag
public class TagConnection {
    public IsoDep isoDep;
    /**
     * Open state of the session on this tag; starts as false.
     */
    public boolean sessionOpen = false;
}
