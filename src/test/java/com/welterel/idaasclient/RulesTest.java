/*
 * Runs the client's password dialogs, read dialog and error codes through SdkHarness, one case per
 * test. Each test calls initialized(), starts a query on the worker thread, answers or cancels
 * each dialog that awaitDialog finds, and collects the response with finish or run, which keep the
 * main looper turning and put the card on the reader. Dialogs with the same title are told apart
 * by the length cap of PasswordInputActivity.passwordField, which maxLength reads. The card is
 * shared between tests, so tests that must send no APDU compare against apdusBefore, and the test
 * that uses up PIN retries builds its own card.
 */
package com.welterel.idaasclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.text.InputFilter;
import android.text.InputType;
import android.widget.EditText;

import app.card.sign.PasswordInputActivity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Future;

import org.junit.Test;
import org.robolectric.shadows.ShadowNfcAdapter;

import stubs.VirtualCard;

/** The dialogs and the error results that the jobs rest on. */
public class RulesTest extends SdkHarness {
    /**
     * Every password dialog here has this one title, whether it asks for a PIN, the signature
     * password or the individual number, so the tests check the field's length cap to know which
     * one is showing.
     */
    private static final String PASSWORD_TITLE = "パスワードを入力してください";

    @Test
    public void pinDialogPassesOnlyInputOfFullLength() throws Exception {
        initialized();
        // A null PIN is what brings up the password dialog; the read-dialog tests pass PIN and get
        // the read dialog first.
        Future<ResponseBasic4info> query = start(() -> client.getBasic4info(null));
        AlertDialog dialog = awaitDialog(PASSWORD_TITLE);
        assertEquals(4, maxLength(PasswordInputActivity.passwordField));
        // Three digits are one short of the cap of 4, so after the positive button the same dialog
        // must still be showing.
        enter(dialog, "123");
        assertTrue(dialog.isShowing());
        enter(dialog, PIN);
        ResponseBasic4info info = finish(query);
        // An empty errorCode is how these responses report success.
        assertEquals("", info.errorCode);
        assertEquals(NAME, info.name);
    }

    @Test
    public void signaturePasswordDialogTakesTextAndPassesItUpperCased() throws Exception {
        initialized();
        Future<ResponseSignCert> query = start(() -> client.checkRevocationSignCert(null));
        AlertDialog dialog = awaitDialog(PASSWORD_TITLE);
        EditText field = PasswordInputActivity.passwordField;
        assertEquals(16, maxLength(field));
        // The mask keeps only the class bits and drops the variation bits, such as a password
        // variation, so this checks only that the class is text.
        assertEquals(InputType.TYPE_CLASS_TEXT, field.getInputType() & InputType.TYPE_MASK_CLASS);
        enter(dialog, "abc12");
        assertTrue(dialog.isShowing());
        // VirtualCard compares the password bytes exactly against SIGN_PASSWORD, which is upper
        // case, so success with the lower-cased entry shows it was upper-cased before it reached
        // the card.
        enter(dialog, SIGN_PASSWORD.toLowerCase());
        ResponseSignCert info = finish(query);
        assertEquals("", info.errorCode);
        // service.revoked is empty, so IdentityService reports the serial as valid.
        assertEquals("valid", info.certStatus);
    }

    @Test
    public void cardFaceWithIndividualNumberAsksForThePinThenTheNumber() throws Exception {
        initialized();
        Future<ResponseCardFaceInfoIndividualNumber> query = start(() -> client.getCardFaceInfoIndividualNumber(null, null));
        AlertDialog pinDialog = awaitDialog(PASSWORD_TITLE);
        // 14 = 6 digits of the birthday as yyMMdd + 4 of the expiry year + 4 of the security code,
        // which is how both FACE_PIN and VirtualCard's card-face PIN are made.
        assertEquals(14, maxLength(PasswordInputActivity.passwordField));
        enter(pinDialog, FACE_PIN);
        // awaitDialog returns the newest showing dialog with the title, now the individual-number
        // one, capped at 12 like NUMBER.
        AlertDialog numberDialog = awaitDialog(PASSWORD_TITLE);
        assertEquals(12, maxLength(PasswordInputActivity.passwordField));
        enter(numberDialog, NUMBER);
        ResponseCardFaceInfoIndividualNumber info = finish(query);
        assertEquals("", info.errorCode);
        assertFalse(info.imageIndividualNumber.isEmpty());
    }

    @Test
    public void ticketCallsAndTheSignatureAskForThePasswordOfTheirPlainCall() throws Exception {
        initialized();
        Future<ResponseTicket> signCert = start(() -> client.checkRevocationSignCertTicket(null));
        AlertDialog dialog = awaitDialog(PASSWORD_TITLE);
        assertEquals(16, maxLength(PasswordInputActivity.passwordField));
        enter(dialog, SIGN_PASSWORD);
        ResponseTicket ticket = finish(signCert);
        assertEquals("", ticket.errorCode);
        // IdentityService stores each ticket it issues with the body posted for it, so the key
        // shows this ticket came from getProcessedResultTicket.
        assertTrue(service.tickets.containsKey(ticket.ticket));

        Future<ResponseTicket> cardFace = start(() -> client.getCardFaceInfoIndividualNumberTicket(null, null));
        dialog = awaitDialog(PASSWORD_TITLE);
        assertEquals(14, maxLength(PasswordInputActivity.passwordField));
        enter(dialog, FACE_PIN);
        dialog = awaitDialog(PASSWORD_TITLE);
        assertEquals(12, maxLength(PasswordInputActivity.passwordField));
        // Cancelling the second dialog still ends the whole call with ES901, although the first
        // was answered.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertEquals("ES901", finish(cardFace).errorCode);

        // A HashMap copy, because a map from Map.of is immutable and any put on it throws.
        Map<String, Object> request = new HashMap<>(Map.of("requestType", "SIGNATURE_DIGITAL_SIGNATURE"));
        Future<Map<String, Object>> signature = start(() -> client.readCard(request));
        dialog = awaitDialog(PASSWORD_TITLE);
        assertEquals(16, maxLength(PasswordInputActivity.passwordField));
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // The result is not checked; finish only requires the cancelled call to end within 60
        // seconds without throwing.
        finish(signature);
    }

    @Test
    public void cancellingThePinDialogEndsTheQueryWithEs901() throws Exception {
        initialized();
        Future<ResponseIndividualNumber> query = start(() -> client.getIndividualNumber(null));
        awaitDialog(PASSWORD_TITLE).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ResponseIndividualNumber info = finish(query);
        assertEquals("ES901", info.errorCode);
        assertEquals("Cancel read", info.errorMessage);
        assertEquals("", info.individualNumber);
        // apduCount lives on the shared card and keeps growing across tests, so only the rise
        // since setup counts; zero means the card was never touched.
        assertEquals(0, card.apduCount - apdusBefore);
    }

    @Test
    public void readDialogWaitsForTheCardShowsTheReadAndCloses() throws Exception {
        initialized();
        // With cardHeld false, finish never dispatches the tag, so this test places the card
        // itself.
        cardHeld = false;
        Future<ResponseIndividualNumber> query = start(() -> client.getIndividualNumber(PIN));
        AlertDialog dialog = awaitDialog("読み取り開始");
        assertEquals("カードをかざしてください", shadowOf(dialog).getMessage().toString());
        ShadowNfcAdapter adapter = shadowOf(nfcAdapter());
        // The worker turns reader mode on some time after the dialog shows, and the tag is
        // dispatched only after that.
        while (!adapter.isInReaderMode()) {
            Thread.sleep(5);
        }
        adapter.dispatchTagDiscovered(isoDepTag());
        // One main-looper task rather than idle(), so the dialog can be seen in its reading state
        // before finish runs the rest and the dialog closes.
        shadowOf(Looper.getMainLooper()).runOneTask();
        assertEquals("読込み中", shadowOf(dialog).getTitle().toString());
        ResponseIndividualNumber info = finish(query);
        assertEquals(NUMBER, info.individualNumber);
        assertFalse(dialog.isShowing());
        assertFalse(adapter.isInReaderMode());
    }

    @Test
    public void cancellingTheReadDialogEndsTheQueryWithEs901() throws Exception {
        initialized();
        cardHeld = false;
        Future<ResponseBasic4info> query = start(() -> client.getBasic4info(PIN));
        AlertDialog dialog = awaitDialog("読み取り開始");
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ResponseBasic4info info = finish(query);
        assertEquals("ES901", info.errorCode);
        assertEquals("", info.name);
        assertFalse(dialog.isShowing());
        assertFalse(shadowOf(nfcAdapter()).isInReaderMode());
    }

    @Test
    public void wrongPinsCountDownThenBlock() throws Exception {
        // A new card, because the retry counters live on the card, and blocking the shared card's
        // PIN would break every later test that uses PIN.
        VirtualCard.inField = card = newCard();
        initialized();
        // VirtualCard's user PINs start with 3 retries; a wrong VERIFY leaves 2 and the card
        // answers 63C0 | 2 = 63C2, which must become ES301 with that count in the message.
        ResponseBasic4info first = run(() -> client.getBasic4info("9999"));
        assertEquals("ES301", first.errorCode);
        assertEquals("PIN verification failure2 more times", first.errorMessage);
        assertEquals("", first.name);
        run(() -> client.getBasic4info("9999"));
        run(() -> client.getBasic4info("9999"));
        // After three wrong tries the counter is 0, so the card refuses even the right PIN and the
        // result must be ES302.
        ResponseBasic4info blocked = run(() -> client.getBasic4info(PIN));
        assertEquals("ES302", blocked.errorCode);
        assertEquals("PIN entry is locked", blocked.errorMessage);
    }

    @Test
    public void cardWithoutTheApplicationsIsAnotherCard() throws Exception {
        // Every APDU gets 6A82, the status VirtualCard gives when an application or file is not
        // there, so selecting the first application already fails, and that must be ES103 with
        // empty fields.
        VirtualCard.inField = new VirtualCard(NAME, ADDRESS, BIRTHDAY, "1", NUMBER, "20301231", "4321", PIN, SIGN_PASSWORD) {
            @Override
            public synchronized byte[] transceive(byte[] apdu) {
                return new byte[] {0x6A, (byte) 0x82};
            }
        };
        initialized();
        ResponseIndividualNumber info = run(() -> client.getIndividualNumber(PIN));
        assertEquals("ES103", info.errorCode);
        assertEquals("NFC tag is different", info.errorMessage);
        assertEquals("", info.individualNumber);
    }

    @Test
    public void cardTakenAwayDuringTheReadIsEs101() throws Exception {
        initialized();
        // From here the fifth APDU throws TagLostException in VirtualCard.transceive;
        // startStandIns sets -1 again before the next test.
        card.apdusBeforeRemoval = 4;
        ResponseCardFaceInfo info = run(() -> client.getCardFaceInfo(FACE_PIN));
        assertEquals("ES101", info.errorCode);
        assertEquals("", info.imageFace);
    }

    @Test
    public void phoneWithoutNfcIsEs001() throws Exception {
        // A static Robolectric setting, so it outlives the test unless the finally block resets
        // it.
        ShadowNfcAdapter.setNfcHardwareExists(false);
        try {
            client = new IDaaSClientJpki(activity);
            initialized();
            ResponseBasic4info info = run(() -> client.getBasic4info(PIN));
            assertEquals("ES001", info.errorCode);
            assertEquals("It is a terminal that does not support NFC", info.errorMessage);
        } finally {
            ShadowNfcAdapter.setNfcHardwareExists(true);
        }
    }

    @Test
    public void wrongTokenOrKeyIsEs703AndStopsBeforeTheCard() throws Exception {
        // With the wrong token IdentityService answers with 403 and an errorList, which must map
        // to ES703 before any APDU is sent.
        client.init("wrong-token", KEY, "", null);
        ResponseBasic4info info = run(() -> client.getBasic4info(PIN));
        assertEquals("ES703", info.errorCode);
        assertEquals("API permission Error", info.errorMessage);
        assertEquals(0, card.apduCount - apdusBefore);

        // With the wrong key IdentityService refuses before it looks at the token.
        client.init(TOKEN, "wrong-key", "", null);
        assertEquals("ES703", run(() -> client.checkRevocationUserCert(PIN)).errorCode);
        assertEquals(0, card.apduCount - apdusBefore);
    }

    @Test
    public void serviceErrorsAndAStoppedServiceAreEs704() throws Exception {
        initialized();
        // failures is keyed by the path after /v1/api/, so only getSettings fails, with 500 and
        // the empty failureBody.
        service.failures.put("getSettings", 500);
        ResponseIndividualNumber failing = run(() -> client.getIndividualNumber(PIN));
        assertEquals("ES704", failing.errorCode);
        assertEquals("API process Error", failing.errorMessage);

        service.close();
        assertEquals("ES704", run(() -> client.getSettings()).errorCode);
        assertEquals(0, card.apduCount - apdusBefore);
    }

    @Test
    public void errorBodiesWithoutAnErrorListAreLoggedAndTheCallEnds() throws Exception {
        initialized();
        service.failureBody = "<html><body>502 Bad Gateway</body></html>";
        service.failures.put("setNativeAppLogs", 502);
        // The failing log upload must not stop the query, so the number still comes back.
        assertEquals(NUMBER, run(() -> client.getIndividualNumber(PIN)).individualNumber);
        service.failures.put("getSettings", 502);
        assertEquals("ES704", run(() -> client.getSettings()).errorCode);
        // JSON without an errorList must end the same way as the HTML body.
        service.failureBody = "{\"message\":\"Bad Gateway\"}";
        assertEquals("ES704", run(() -> client.getSettings()).errorCode);
    }

    @Test
    public void certificateCheckWithNoStoredKeyIsEs801AndSendsNothing() throws Exception {
        initialized();
        Map<String, Object> request = new HashMap<>(Map.of("requestType", "checkRevocationSignCerts", "pinNumber", SIGN_PASSWORD));
        Map<String, Object> result = run(() -> client.readCard(request));
        assertEquals("ES801", result.get("errorCode"));
        // service.calls records every path asked for, so this shows that no /jpki/ check was
        // posted.
        assertTrue(service.calls.stream().noneMatch(call -> call.contains("/jpki/")));
    }

    @Test
    public void anEmptyTicketReplacesTheErrorFields() throws Exception {
        initialized();
        service.failures.put("getProcessedResultTicket", 500);
        ResponseTicket cardData = run(() -> client.getIndividualNumberTicket(PIN));
        // Both ticket forms must return an empty ticket together with the error of the failed
        // ticket request.
        assertEquals("", cardData.ticket);
        assertEquals("ES704", cardData.errorCode);
        ResponseTicket certificate = run(() -> client.checkOldCertSerialUserCertTicket(PIN));
        assertEquals("", certificate.ticket);
        assertEquals("ES704", certificate.errorCode);
    }

    @Test
    public void redirectUriMustBeOneOfTheRedirectTypes() throws Exception {
        service.redirectTypes = List.of("app://callback");
        client.init(TOKEN, KEY, "", "app://callback");
        ResponseSettings allowed = run(() -> client.getSettings());
        assertEquals("", allowed.errorCode);
        assertEquals(service.tosOfService, allowed.tosOfService);

        // A URI that is not in redirectTypes must make the settings call fail with ES703 and an
        // empty tosOfService, and card queries after it must fail the same way.
        client.init(TOKEN, KEY, "", "app://elsewhere");
        ResponseSettings refused = run(() -> client.getSettings());
        assertEquals("ES703", refused.errorCode);
        assertEquals("", refused.tosOfService);
        assertEquals("ES703", run(() -> client.getIndividualNumber(PIN)).errorCode);
    }

    private static int maxLength(EditText field) {
        // Only the first input filter is read and cast, so the test throws if the field has no
        // filter or another filter comes first.
        return ((InputFilter.LengthFilter) field.getFilters()[0]).getMax();
    }

    private static void enter(AlertDialog dialog, String text) {
        // passwordField is static and is taken to be the field of the dialog that is showing now.
        PasswordInputActivity.passwordField.setText(text);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    private static VirtualCard newCard() throws Exception {
        return new VirtualCard(NAME, ADDRESS, BIRTHDAY, "1", NUMBER, "20301231", "4321", PIN, SIGN_PASSWORD);
    }
}
