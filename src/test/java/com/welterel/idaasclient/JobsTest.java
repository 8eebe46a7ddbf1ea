/*
 * Checks each public job of IDaaSClientJpki end to end against SdkHarness's card and service. Most
 * tests call initialized(), run one query through run(...) and compare the response with the
 * card's values and the service's recorded calls, tickets and logs. service.revoked and
 * service.links change the service's answer for a serial number, and VirtualCard.inField swaps the
 * card the reader sees. The helpers at the end read the stored settings detail, find the last
 * /jpki/ path, build signature requests and verify RSA signatures.
 */
package com.welterel.idaasclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import app.card.sign.AppLogger;
import app.card.sign.RevocationCheckClient;

import com.google.gson.Gson;

import java.nio.charset.StandardCharsets;
import java.security.Signature;
import java.security.cert.X509Certificate;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

import stubs.VirtualCard;

/** One test a job of the SDK, through IDaaSClientJpki as a host app calls it. */
public class JobsTest extends SdkHarness {

    @Test
    public void initAnswersOkAndSendsTheLog() {
        // A successful init answers "OK" and must already have sent at least one log to the
        // service.
        assertEquals("OK", client.init(TOKEN, KEY, "sub", null));
        assertFalse(service.logs.isEmpty());
    }

    @Test
    public void initWithoutTokenOrKeyAnswersNgOnAFreshClient() {
        // AppLogger.apiClient is static, so it is cleared to keep a client set by an earlier test
        // out of this one.
        AppLogger.apiClient = null;
        // Each case uses a fresh client, and a null token or a null key alone is enough to get
        // "NG".
        assertEquals("NG", new IDaaSClientJpki(activity).init(null, KEY, "", null));
        assertEquals("NG", new IDaaSClientJpki(activity).init(TOKEN, null, "", null));
    }

    @Test
    public void getSettingsStoresTheDetailAndRefetchesItOnAVersionMismatch() throws Exception {
        initialized();
        ResponseSettings settings = run(() -> client.getSettings());
        assertEquals("", settings.errorCode);
        assertEquals(service.uiCustomize, settings.uiCustomize);
        assertEquals(service.tosOfService, settings.tosOfService);
        // After the first getSettings, the stored detail carries version "1" and the service's
        // public key PEM in rsa_cert.
        assertEquals("1", storedDetail().app_setting_version);
        assertEquals(service.publicKeyPem(), storedDetail().rsa_cert);

        // Raising the service's version to "2" makes the next getSettings see a mismatch and fetch
        // the detail again, so getSettingsDetail is called twice in total.
        service.settingVersion = "2";
        run(() -> client.getSettings());
        assertEquals("2", storedDetail().app_setting_version);
        assertEquals(2, service.calls.stream().filter(c -> c.endsWith("/getSettingsDetail")).count());
    }

    @Test
    public void getBasic4infoReadsTheHoldersFourItems() throws Exception {
        initialized();
        ResponseBasic4info info = run(() -> client.getBasic4info(PIN));
        assertEquals("", info.errorCode);
        assertEquals(NAME, info.name);
        assertEquals(ADDRESS, info.address);
        assertEquals(BIRTHDAY, info.birthday);
        // Gender comes back as the code "1" the card holds, not as a word.
        assertEquals("1", info.gender);

        // A 143-byte address in 185 bytes of data: both lengths take the one-byte long form, 81 xx.
        String longAddress = ADDRESS + " 千代田パークサイドレジデンス東棟二十三階二三〇一号室 山田様方（北側入口）";
        // Only the address changes on the new card, so this read exercises the long length form
        // and nothing else.
        VirtualCard.inField = new VirtualCard(NAME, longAddress, BIRTHDAY, "1", NUMBER, "20301231", "4321", PIN, SIGN_PASSWORD);
        ResponseBasic4info longOne = run(() -> client.getBasic4info(PIN));
        assertEquals("", longOne.errorCode);
        assertEquals(longAddress, longOne.address);
        assertEquals(BIRTHDAY, longOne.birthday);
    }

    @Test
    public void getBasic4infoTicketIssuesATicketForTheProcessedResult() throws Exception {
        initialized();
        ResponseTicket info = run(() -> client.getBasic4infoTicket(PIN));
        assertEquals("", info.errorCode);
        // service.tickets maps each ticket to the processed-result JSON it was issued for, so that
        // text must carry the holder's name and address.
        String processed = service.tickets.get(info.ticket);
        assertTrue(processed, processed.contains("\"name\":\"" + NAME + "\""));
        assertTrue(processed, processed.contains("\"address\":\"" + ADDRESS + "\""));
    }

    @Test
    public void getIndividualNumberReadsTheTwelveDigits() throws Exception {
        initialized();
        ResponseIndividualNumber info = run(() -> client.getIndividualNumber(PIN));
        assertEquals("", info.errorCode);
        assertEquals(NUMBER, info.individualNumber);
    }

    @Test
    public void getBasic4InfoIndividualNumberReadsBoth() throws Exception {
        initialized();
        ResponseBasic4infoIndividualNumber info = run(() -> client.getBasic4InfoIndividualNumber(PIN));
        assertEquals("", info.errorCode);
        assertEquals(NUMBER, info.individualNumber);
        assertEquals(NAME, info.name);
        assertEquals(ADDRESS, info.address);
    }

    @Test
    public void getCardFaceInfoReadsTheTextAndTheImages() throws Exception {
        initialized();
        // Card face reads use FACE_PIN rather than PIN.
        ResponseCardFaceInfo info = run(() -> client.getCardFaceInfo(FACE_PIN));
        assertEquals("", info.errorCode);
        assertEquals(BIRTHDAY, info.birthday);
        assertEquals("1", info.gender);
        assertEquals("20301231", info.expireIn);
        // Binary values come back as Base64; for example, the security code "4321" is compared as
        // the Base64 of its four ASCII bytes.
        assertEquals(base64("4321".getBytes(StandardCharsets.US_ASCII)), info.securityCode);
        assertEquals(base64(card.imageName), info.imageName);
        assertEquals(base64(card.imageAddress), info.imageAddress);
        assertEquals(base64(card.imageFace), info.imageFace);
        // The public key is compared in its getEncoded form, the X.509 encoding Java gives for
        // public keys.
        assertEquals(base64(card.userKeys.getPublic().getEncoded()), info.publicKeyInternalAuthentication);
    }

    @Test
    public void getCardFaceInfoIndividualNumberAddsTheNumberImage() throws Exception {
        initialized();
        ResponseCardFaceInfoIndividualNumber info = run(() -> client.getCardFaceInfoIndividualNumber(FACE_PIN, NUMBER));
        assertEquals("", info.errorCode);
        assertEquals(base64(card.imageIndividualNumber), info.imageIndividualNumber);
        assertEquals(base64(card.imageFace), info.imageFace);
        assertEquals(BIRTHDAY, info.birthday);
    }

    @Test
    public void checkRevocationSignCertReportsTheStatusAndTheHolder() throws Exception {
        initialized();
        ResponseSignCert valid = run(() -> client.checkRevocationSignCert(SIGN_PASSWORD));
        assertEquals("", valid.errorCode);
        assertEquals("valid", valid.certStatus);
        // A valid certificate has an empty revocation time, not a null one.
        assertEquals("", valid.certRevocationTime);
        // The receipt code is "RC" followed by the serial number in decimal; for example, serial
        // 12 gives "RC12".
        assertEquals("RC" + card.signCert.getSerialNumber(), valid.certReceiptCode);
        assertEquals(NAME, valid.name);
        assertEquals(ADDRESS, valid.address);
        assertEquals(BIRTHDAY, valid.birthday);
        assertEquals("1", valid.gender);

        // Recording a revocation for the sign certificate's serial changes the service's next
        // answer for the same card.
        service.revoked.put(card.signCert.getSerialNumber(), new String[] {"2026-01-02T03:04:05Z", "keyCompromise"});
        ResponseSignCert revoked = run(() -> client.checkRevocationSignCert(SIGN_PASSWORD));
        assertEquals("revoked", revoked.certStatus);
        // The UTC time is reported at +09:00, so 03:04:05Z reads as 12:04:05+09:00.
        assertEquals("2026-01-02T12:04:05+09:00", revoked.certRevocationTime);
        assertEquals("keyCompromise", revoked.certRevocationReason);
        // For a revoked certificate, certRevocationExpiresIn is the certificate's notAfter shown
        // at Tokyo's offset, as tokyo() renders it.
        assertEquals(tokyo(card.signCert), revoked.certRevocationExpiresIn);
    }

    @Test
    public void checkRevocationSignCertTicketIssuesATicketForTheStatus() throws Exception {
        initialized();
        ResponseTicket info = run(() -> client.checkRevocationSignCertTicket(SIGN_PASSWORD));
        assertEquals("", info.errorCode);
        String processed = service.tickets.get(info.ticket);
        assertTrue(processed, processed.contains("check_revocation_sign_cert_ticket"));
        assertTrue(processed, processed.contains("RC" + card.signCert.getSerialNumber()));
    }

    @Test
    public void checkRevocationUserCertReportsTheUserCertificatesStatus() throws Exception {
        initialized();
        service.revoked.put(card.userCert.getSerialNumber(), new String[] {"2025-12-31T15:00:00Z", "superseded"});
        ResponseUserCert info = run(() -> client.checkRevocationUserCert(PIN));
        assertEquals("", info.errorCode);
        assertEquals("revoked", info.certStatus);
        // 15:00:00Z moves to midnight of the next day at +09:00, and the zero seconds are left out
        // of the text, as OffsetDateTime.toString does.
        assertEquals("2026-01-01T00:00+09:00", info.certRevocationTime);
        assertEquals("superseded", info.certRevocationReason);
        assertEquals("RC" + card.userCert.getSerialNumber(), info.certReceiptCode);
    }

    @Test
    public void checkCertSerialSignCertReportsTheLink() throws Exception {
        initialized();
        // The service answers this status and linked receipt code for the sign certificate's
        // serial.
        link(card.signCert, "linked", "RC9");
        ResponseCertSerialSignCert info = run(() -> client.checkCertSerialSignCert(SIGN_PASSWORD));
        assertEquals("", info.errorCode);
        assertEquals("valid", info.certStatus);
        assertEquals("linked", info.linkingResultStatus);
        assertEquals("RC9", info.linkedReceiptCode);
        // The job must have called this path; it is the last /jpki/ call the service recorded.
        assertEquals("/v1/api/jpki/sign-certs/revocation/check/user-cert-serial", lastJpkiCall());
    }

    @Test
    public void checkCertSerialUserCertReportsTheLink() throws Exception {
        initialized();
        link(card.userCert, "linked", "RC8");
        ResponseCertSerialUserCert info = run(() -> client.checkCertSerialUserCert(PIN));
        assertEquals("", info.errorCode);
        assertEquals("RC" + card.userCert.getSerialNumber(), info.certReceiptCode);
        assertEquals("linked", info.linkingResultStatus);
        assertEquals("RC8", info.linkedReceiptCode);
        assertEquals("/v1/api/jpki/user-certs/revocation/check/sign-cert-serial", lastJpkiCall());
    }

    @Test
    public void checkOldCertSerialSignCertReportsTheLink() throws Exception {
        initialized();
        link(card.signCert, "old-linked", "RC7");
        ResponseOldCertSerialSignCert info = run(() -> client.checkOldCertSerialSignCert(SIGN_PASSWORD));
        assertEquals("", info.errorCode);
        assertEquals("old-linked", info.linkingResultStatus);
        assertEquals("RC7", info.linkedReceiptCode);
        assertEquals("/v1/api/jpki/sign-certs/revocation/check/old-cert-serial", lastJpkiCall());
    }

    @Test
    public void checkOldCertSerialUserCertReportsTheLink() throws Exception {
        initialized();
        // No link is recorded for the user certificate, so the service answers "unlinked".
        ResponseOldCertSerialUserCert info = run(() -> client.checkOldCertSerialUserCert(PIN));
        assertEquals("", info.errorCode);
        assertEquals("RC" + card.userCert.getSerialNumber(), info.certReceiptCode);
        assertEquals("unlinked", info.linkingResultStatus);
        assertEquals("/v1/api/jpki/user-certs/revocation/check/old-cert-serial", lastJpkiCall());
    }

    @Test
    public void bothDigitalSignaturesVerifyWithTheirCertificates() throws Exception {
        initialized();
        // The sentence is signed as its UTF-8 bytes, which signatureRequest sends Base64 encoded.
        byte[] sentence = "契約書 第1条".getBytes(StandardCharsets.UTF_8);
        Map<String, Object> user = run(() -> client.readCard(signatureRequest("USER_DIGITAL_SIGNATURE", sentence, PIN)));
        // The user signature, read with PIN, must verify against the user certificate.
        assertTrue(verifies(card.userCert, sentence, (byte[]) user.get("UserDigitalSignature")));
        Map<String, Object> sign = run(() -> client.readCard(signatureRequest("SIGNATURE_DIGITAL_SIGNATURE", sentence, SIGN_PASSWORD)));
        assertTrue(verifies(card.signCert, sentence, (byte[]) sign.get("DigitalSignature")));
        // The sign signature must fail against the user certificate, which shows the card used two
        // different keys.
        assertFalse(verifies(card.userCert, sentence, (byte[]) sign.get("DigitalSignature")));
    }

    @Test
    public void checkParamAnswersOk() throws Exception {
        initialized();
        Map<String, Object> request = new HashMap<>();
        request.put("requestType", "checkParam");
        // checkParam runs through readCard with no PIN, dialog or card, and the answer is just
        // result "OK".
        assertEquals(Map.of("result", "OK"), run(() -> client.readCard(request)));
    }

    @Test
    public void requestTokenReturnsTheTokenResponse() {
        // requestToken works on a bare RevocationCheckClient without init and must answer a bearer
        // token with a non-empty access_token.
        RevocationCheckClient connection = new RevocationCheckClient(TOKEN, KEY);
        Map<?, ?> response = new Gson().fromJson(connection.requestToken(), Map.class);
        assertEquals("Bearer", response.get("token_type"));
        assertFalse(((String) response.get("access_token")).isEmpty());
    }

    /**
     * Maps back the detail JSON that getSettings stored; it gives null when nothing has been
     * stored yet.
     */
    private AppSettingsDetailInfo storedDetail() {
        SharedPreferences preferences = activity.getSharedPreferences("DataStore", Context.MODE_PRIVATE);
        return new Gson().fromJson(preferences.getString("app_settings_detail", null), AppSettingsDetailInfo.class);
    }

    private void link(X509Certificate cert, String status, String receiptCode) {
        service.links.put(cert.getSerialNumber(), new String[] {status, receiptCode});
    }

    private String lastJpkiCall() {
        // reduce keeps the second argument each time, so the last matching call in recorded order
        // survives; with no /jpki/ call the result is "".
        return service.calls.stream().filter(c -> c.contains("/jpki/")).reduce((a, b) -> b).orElse("");
    }

    /**
     * Builds the map readCard expects for a signature. Because pinNumber is already set, readCard
     * shows no password dialog.
     */
    private static Map<String, Object> signatureRequest(String type, byte[] sentence, String pin) {
        Map<String, Object> request = new HashMap<>();
        request.put("requestType", type);
        request.put("sentence", base64(sentence));
        request.put("pinNumber", pin);
        return request;
    }

    /**
     * Uses SHA256withRSA over the raw sentence bytes; verify answers false for a signature made
     * with any other key.
     */
    private static boolean verifies(X509Certificate cert, byte[] sentence, byte[] signature) throws Exception {
        Signature verifier = Signature.getInstance("SHA256withRSA");
        verifier.initVerify(cert.getPublicKey());
        verifier.update(sentence);
        return verifier.verify(signature);
    }

    /**
     * Renders notAfter at Tokyo's offset in OffsetDateTime's text form, the form the SDK returns
     * for certRevocationExpiresIn.
     */
    private static String tokyo(X509Certificate cert) {
        return ZonedDateTime.ofInstant(cert.getNotAfter().toInstant(), ZoneId.of("Asia/Tokyo"))
                .toOffsetDateTime().toString();
    }

    private static String base64(byte[] bytes) {
        return Base64.getEncoder().encodeToString(bytes);
    }
}
