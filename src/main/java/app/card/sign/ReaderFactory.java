/*
 * Logs the call, then returns an IsoDepTagReader for operation types 0 and 1 and null for any
 * other value, so callers have to handle null.
 */
package app.card.sign;

import android.content.Context;

public class ReaderFactory {
    public NfcTagReader createReader(int operationType, Context ctx) {
        AppLogger.logEvent("", new Throwable().getStackTrace());
        // Operation types 0 and 1 use the IsoDep reader
        if (operationType == 0 || operationType == 1) {
            return new IsoDepTagReader(ctx);
        } else {
            return null;
        }
    }
}
