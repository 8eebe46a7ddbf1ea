/*
 * Runs one card request on a worker thread. readCard asks for any missing password through
 * PasswordInputActivity, posts the read dialog to the main thread, turns on NFC reader mode, and
 * then polls every 10 ms. The wait ends when getCardData hands in a map or when a negative button
 * sets cancelled. The volatile fields cancelled, cardData, ready and password are the only link
 * between those UI or NFC callbacks and the waiting thread. When a tag connects,
 * TagDiscoveryCallback calls readCard again through CardReadHandler; that nested call finds the
 * session open and sends the request straight to the card.
 */
package app.card.sign;

import android.app.Activity;
import android.content.Context;
import android.nfc.NfcAdapter;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Runs one request of the host app: asks for a missing PIN, shows the read dialog, waits in NFC
 * reader mode for the card and returns what IdaasBridge read from it. Every call blocks, so the
 * host calls from a worker thread.
 */
public class CardReadController implements CardReaderListener, CardDataListener {
    public Context context;
    public ClientConfig config;
    /**
     * Must be an IdaasBridge, because readCard casts it to reach the card reader and to run
     * requests.
     */
    public CardClient session;
    /**
     * Either dialog's negative button sets this, and every wait loop checks it, so a cancel ends
     * whichever wait is running.
     */
    public volatile boolean cancelled;
    /**
     * Stays null while the card is awaited; any non-null map from getCardData ends readCard's
     * wait.
     */
    public volatile Map<String, Object> cardData;
    public volatile boolean ready;
    public CardReaderListener listener;
    public CardDataListener resultListener;
    private final CardReadActivity readDialog;
    private final PasswordInputActivity passwordDialog;
    /**
     * Written on the UI thread and read by askPassword only after ready turns true.
     */
    private volatile String password;

    public CardReadController(Context context) {
        this.context = context;
        // Both dialog helpers are activities, so they are made here on the host's main thread.
        this.readDialog = new CardReadActivity((Activity) context, this);
        // The context must be an Activity; any other Context fails here with a ClassCastException.
        this.passwordDialog = new PasswordInputActivity((Activity) context, this);
    }

    public void setCallback(CardReadController callback) {
        this.listener = callback;
        this.resultListener = callback;
    }

    /**
     * Called by a query, runs the request and returns its result (an empty map on a cancel or
     * without NFC, with the error in ClientUtils). Called by TagDiscoveryCallback while the tag's
     * session is open, runs the request on the card.
     */
    public Map<String, Object> readCard(Map<String, Object> request) {
        IdaasBridge bridge = (IdaasBridge) session;
        NfcTagReader tagReader = bridge.cardReader.tagReader;
        TagConnection connection = ((IsoDepTagReader) tagReader).connection;
        // An open session means this is the nested call from the tag callback, so the request goes
        // to the card with no dialogs and no waiting.
        if (connection.sessionOpen) {
            return bridge.processRequest(request);
        }
        // Clearing the last error lets the host tell this request's failure from an earlier one's.
        // The nested path skips this step, so errors set during the read are kept.
        ClientUtils.lastErrorCode = "";
        ClientUtils.lastErrorMessage = "";
        // Without this reset, a cancelled flag left over from the previous request would end every
        // wait at once.
        cancelled = false;
        String requestType = (String) request.get("requestType");
        // These two request types run through the bridge with no card, PIN or dialog; checkParam
        // answers a map with result "OK".
        if ("getSettings".equals(requestType) || "checkParam".equals(requestType)) {
            return bridge.processRequest(request);
        }
        // Index 0 selects the PIN dialog kind for pinNumber; a request that already carries a PIN
        // skips the dialog.
        if (request.get("pinNumber") == null) {
            askPassword(request, "pinNumber", 0);
        }
        // The key must be present with a null value to ask for it. A request without a myNumber
        // key gets no second dialog, and a cancel on the first dialog skips it too.
        if (!cancelled && request.containsKey("myNumber") && request.get("myNumber") == null) {
            askPassword(request, "myNumber", 1);
        }
        if (cancelled) {
            return new HashMap<>();
        }
        // With no adapter there is no NFC, so ES001 goes to ClientUtils and the caller gets an
        // empty map.
        NfcAdapter nfcAdapter = tagReader.nfcAdapter;
        if (nfcAdapter == null) {
            ClientUtils.logError("ES001", new Throwable().getStackTrace());
            return new HashMap<>();
        }
        Activity activity = (Activity) context;
        Handler mainHandler = new Handler(Looper.getMainLooper());
        // Cleared before reader mode starts, so a map left from an earlier request can't end this
        // wait.
        cardData = null;
        mainHandler.post(new ShowReadDialogTask(readDialog));
        // Only NFC-A and NFC-B tags are accepted, and the NDEF check is skipped. CardReadHandler
        // carries this request to the callback.
        nfcAdapter.enableReaderMode(activity, new TagDiscoveryCallback(tagReader, new CardReadHandler(this, request)),
                NfcAdapter.FLAG_READER_NFC_A | NfcAdapter.FLAG_READER_NFC_B | NfcAdapter.FLAG_READER_SKIP_NDEF_CHECK, null);
        // There is no time limit here, so only a card result or a cancel ends the loop.
        while (cardData == null && !cancelled) {
            pause();
        }
        // Reader mode is turned off first. The session opened by onTagConnected is then closed,
        // with sessionOpen cleared before the close so that a later readCard never takes the
        // nested path, even if close throws.
        nfcAdapter.disableReaderMode(activity);
        if (connection.sessionOpen) {
            connection.sessionOpen = false;
            try {
                connection.isoDep.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        mainHandler.post(new DismissDialogTask(readDialog));
        // A cancel that arrives after the card has answered still yields an empty map.
        return cancelled ? new HashMap<>() : cardData;
    }

    /**
     * Shows the password dialog of the kind getInputType gives and waits for its answer, which
     * goes into the request under the key.
     */
    private void askPassword(Map<String, Object> request, String key, int passwordIndex) {
        passwordDialog.inputType = passwordDialog.getInputType((String) request.get("requestType"), passwordIndex);
        // Reset before the dialog is shown, so an earlier answer can't end this wait.
        ready = false;
        passwordDialog.showPasswordDialog();
        while (!ready && !cancelled) {
            pause();
        }
        // After a cancel the key stays null in the request, and readCard then returns an empty
        // map.
        if (ready) {
            request.put(key, password);
        }
    }

    /**
     * An interrupt is printed and swallowed, so it doesn't end the surrounding wait loop.
     */
    private static void pause() {
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void getCardData(Map<String, Object> map) {
        cardData = map;
    }

    @Override
    public void cardReaderStart() {
        new Handler(Looper.getMainLooper()).post(new UpdateDialogTextTask(readDialog));
    }

    @Override
    public void cardReaderNegativeButton() {
        cancel();
    }

    @Override
    public void passwordInputNegativeButton() {
        cancel();
    }

    @Override
    public void passwordInputPositiveButton(String password) {
        // password is written before ready; a thread that sees ready as true through the volatile
        // write also sees this password.
        this.password = password;
        ready = true;
    }

    /**
     * Logs ES901 and sets cancelled. Reader mode keeps running until readCard's loop notices the
     * flag and turns it off.
     */
    private void cancel() {
        ClientUtils.logError("ES901", new Throwable().getStackTrace());
        cancelled = true;
    }
}
