/*
 * Turns a request map keyed by "requestType" into card reads, certificate revocation checks,
 * settings synchronisation or digest signing, and returns a string-keyed result map.
 * processRequest resets the per-request fields and reads the card through cardReader with the PIN
 * bytes. It then fills a map from the card data, or from a certificate handler's state after a
 * server check, and usually passes it to dispatchResult. When errorCode is empty, dispatchResult
 * either lets the matching certificate handler attach a ticket or serializes a typed result with
 * Gson and gets a ticket through attachTicket. Error fields come from the static
 * ClientUtils.lastErrorCode and lastErrorMessage, and the per-request fields are instance state,
 * so overlapping calls on one instance would overwrite each other.
 */
package app.card.sign;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.welterel.idaasclient.AppSettingsDetailInfo;
import com.welterel.idaasclient.ResultBasic4Info;
import com.welterel.idaasclient.ResultBasic4InfoIndividualNumber;
import com.welterel.idaasclient.ResultBasic4InfoIndividualNumberTicket;
import com.welterel.idaasclient.ResultBasic4InfoTicket;
import com.welterel.idaasclient.ResultCardFaceInfo;
import com.welterel.idaasclient.ResultCardFaceInfoIndividualNumber;
import com.welterel.idaasclient.ResultCardFaceInfoIndividualNumberTicket;
import com.welterel.idaasclient.ResultCardFaceInfoTicket;
import com.welterel.idaasclient.ResultIndividualNumber;
import com.welterel.idaasclient.ResultIndividualNumberTicket;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

/*
 * Dispatches card and certificate requests by their "requestType" and returns
 * the results as a string-keyed map.
 */
public class IdaasBridge extends CardClient {

    /**
     * Handles signing-certificate checks. processRequest stores the checkRevocation result in its
     * certInfo and reads the status fields back through its getters. dispatchResult lets it attach
     * the ticket for every sign-cert request type.
     */
    public ClientSession signCertHandler;
    /**
     * Plays the same role for the user certificate. buildCertStatusMap reads only from this
     * handler.
     */
    public ApiCallRequest userCertHandler;
    /**
     * Null until getSettings runs. It then holds either the stored settings or freshly fetched
     * detail, and both the redirect check and the uiCustomize/tosOfService output read it.
     */
    public AppSettingsDetailInfo settingsDetail;
    /**
     * Raw signing-certificate bytes from the last read. processRequest resets this to null, so a
     * null after readSignCert means the read failed and the revocation call is skipped.
     */
    public byte[] signCert;
    /**
     * Raw user-certificate bytes. They are reset to null per request and tested the same way
     * before the user-certificate revocation call.
     */
    public byte[] userCert;
    /**
     * Bytes returned by signDigest for SIGNATURE_DIGITAL_SIGNATURE, or null when signing returned
     * nothing. It is reset to null at the start of every request.
     */
    public byte[] signatureResult;
    /**
     * Counterpart of signatureResult for USER_DIGITAL_SIGNATURE, with the same reset and null
     * rules.
     */
    public byte[] userSignatureResult;
    /**
     * Reset to "" per request. It becomes the ASCII-decoded number after a successful read, or
     * null if the decoding in loadIndividualNumber throws.
     */
    public String individualNumber;
    public CardReader cardReader;
    /**
     * Record from the last readBasicInfo. loadBasicInfo copies its name, address, birthday and
     * gender bytes into resultMap.
     */
    public ByteParts basicInfo;
    /**
     * A fresh map is created at each processRequest. loadBasicInfo writes into it, so it must be
     * non-null before loadBasicInfo runs, which processRequest ensures.
     */
    public Map<String, Object> resultMap;

    /**
     * The context is cast to Activity for AppLogger.init, so passing any other Context throws
     * ClassCastException. Both handlers get the same token and keys.
     */
    public IdaasBridge(String token, String apiKey, String apiSubKey, Context ctx) {
        super(token, apiKey, apiSubKey, ctx);

        // The super call has already run here, so serviceClient exists before it is handed to
        // AppLogger.
        AppLogger.setApiClient(this.serviceClient);
        AppLogger.init((Activity) ctx);
        this.userCertHandler = new ApiCallRequest(token, apiKey, apiSubKey);
        this.signCertHandler = new ClientSession(token, apiKey, apiSubKey);
        this.cardReader = new CardReader(ctx);
        this.settingsDetail = null;
    }

    /**
     * Reads the signature certificate ("Signing") with the PIN bytes. A null result means the read
     * failed, and callers then skip the server check.
     */
    public final void readSignCert(byte[] pin) {
        // Each logEvent call passes a fresh stack trace, so the log entry is tied to the method
        // that made the call.
        AppLogger.logEvent("", new Throwable().getStackTrace());
        this.signCert = this.cardReader.readCertificate("Signing", pin);
    }

    /**
     * Same as readSignCert, but reads the user certificate ("User") for the user certificate
     * checks.
     */
    public final void readUserCert(byte[] pin) {
        AppLogger.logEvent("", new Throwable().getStackTrace());
        this.userCert = this.cardReader.readCertificate("User", pin);
    }

    /**
     * Builds the status map for the user-certificate revocation and old-serial checks from
     * userCertHandler's getters. The two time values pass through DateConverter.toTokyoTime first.
     * errorCode and errorMessage are read last from the static ClientUtils fields. They therefore
     * carry whatever error was most recently recorded, including one left by readUserCert when the
     * revocation call was skipped.
     */
    public final Map<String, Object> buildCertStatusMap() {
        Map<String, Object> ret = new HashMap<>();
        DateConverter dateConverter = new DateConverter();
        String certStatus = this.userCertHandler.getCertStatus();
        String certRevocationTime = dateConverter.toTokyoTime(this.userCertHandler.getCertRevocationTime());
        String certRevocationReason = this.userCertHandler.getCertRevocationReason();
        String certRevocationExpiresIn = dateConverter.toTokyoTime(this.userCertHandler.getCertRevocationExpiresIn());
        String certReceiptCode = this.userCertHandler.getCertReceiptCode();
        ret.put("certStatus", certStatus);
        ret.put("certRevocationTime", certRevocationTime);
        ret.put("certRevocationReason", certRevocationReason);
        ret.put("certRevocationExpiresIn", certRevocationExpiresIn);
        ret.put("certReceiptCode", certReceiptCode);
        ret.put("errorCode", ClientUtils.lastErrorCode);
        ret.put("errorMessage", ClientUtils.lastErrorMessage);
        return ret;
    }

    /**
     * When readBasicInfo returns null, nothing is added and resultMap keeps its earlier entries.
     * Callers then see only the error fields they add themselves.
     */
    public void loadBasicInfo(byte[] pin) {
        AppLogger.logEvent("", new Throwable().getStackTrace());
        this.basicInfo = this.cardReader.readBasicInfo(pin);
        if (this.basicInfo != null) {
            // Each byte field is decoded with the platform default charset, unlike the individual
            // number, which is decoded as US-ASCII.
            String name = new String(this.basicInfo.name);
            this.resultMap.put("name", name);
            String address = new String(this.basicInfo.address);
            this.resultMap.put("address", address);
            String birthday = new String(this.basicInfo.birthday);
            this.resultMap.put("birthday", birthday);
            String gender = new String(this.basicInfo.gender);
            this.resultMap.put("gender", gender);
        }
    }

    /**
     * When the individual number read returns null, individualNumber keeps its current value (""
     * inside processRequest).
     */
    public void loadIndividualNumber(byte[] pin) {
        AppLogger.logEvent("", new Throwable().getStackTrace());
        byte[] number = this.cardReader.readIndividualNumber(pin);
        // A null read leaves individualNumber untouched, so the caller sees the "" set by
        // processRequest.
        if (number != null) {
            String id = null;
            try {
                id = new String(number, "US-ASCII");
            } catch (UnsupportedEncodingException e) {
                StackTraceElement[] stackTrace = new Throwable().getStackTrace();
                ClientUtils.logError("ES801", "", e.getClass().getName(), stackTrace);
                e.printStackTrace();
            }
            // If the decoding threw, id is still null. individualNumber then becomes null rather
            // than "", after ES801 has been logged.
            this.individualNumber = id;
        }
    }

    /**
     * Acts only on maps whose errorCode is exactly "". Certificate request types hand the map to
     * signCertHandler or userCertHandler with a request-specific body, and that handler's
     * attachTicket writes into the same map. Card-data request types wrap the map in a typed
     * result and send its Gson JSON through this class's attachTicket. Types not listed, such as
     * getSettings, checkParam and the two signature types, get no ticket.
     */
    public final void dispatchResult(String requestType, Map<String, Object> map) {
        // Only successful results get a ticket attached
        if (map.get("errorCode") != null && map.get("errorCode").equals("")) {
            // Every card-data case assigns this before breaking, and every other case returns, so
            // the final attachTicket runs only with an assigned supplier.
            JsonSupplier jsonSupplier;
            switch (requestType) {
                case "checkRevocationSignCerts": {
                    // The plain and Ticket variants of each sign-cert check differ only in the
                    // body class passed here.
                    ClientSession clientSession = this.signCertHandler;
                    AppLogger.logEvent("", new Throwable().getStackTrace());
                    clientSession.attachTicket(map, new SignCertPayload(clientSession, map));
                    return;
                }
                case "getCardFaceInfo": {
                    // set(map) copies the map into the typed result now. Gson serialization is
                    // deferred until attachTicket calls toJson.
                    ResultCardFaceInfo resultCardFaceInfo = new ResultCardFaceInfo();
                    resultCardFaceInfo.set(map);
                    jsonSupplier = new JsonSupplier() {
                        @Override
                        public String toJson() {
                            return new Gson().toJson(resultCardFaceInfo);
                        }
                    };
                    break;
                }
                case "checkOldCertSerialSignCertTicket": {
                    ClientSession clientSession = this.signCertHandler;
                    AppLogger.logEvent("", new Throwable().getStackTrace());
                    clientSession.attachTicket(map, new SignCertOldTicketBody(clientSession, map));
                    return;
                }
                case "checkCertSerialSignCertTicket": {
                    ClientSession clientSession = this.signCertHandler;
                    AppLogger.logEvent("", new Throwable().getStackTrace());
                    clientSession.attachTicket(map, new SignCertUserCertSerialTicketBody(clientSession, map));
                    return;
                }
                case "getIndividualNumber": {
                    ResultIndividualNumber resultIndividualNumber = new ResultIndividualNumber();
                    resultIndividualNumber.set(map);
                    jsonSupplier = new JsonSupplier() {
                        @Override
                        public String toJson() {
                            return new Gson().toJson(resultIndividualNumber);
                        }
                    };
                    break;
                }
                case "checkOldCertSerialUserCertTicket": {
                    // User-certificate request types go through userCertHandler the same way the
                    // sign-cert types use signCertHandler.
                    ApiCallRequest apiCallRequest = this.userCertHandler;
                    AppLogger.logEvent("", new Throwable().getStackTrace());
                    apiCallRequest.attachTicket(map, new UserCertOldCertSerialTicketBody(apiCallRequest, map));
                    return;
                }
                case "getBase4Information": {
                    ResultBasic4Info resultBasic4Info = new ResultBasic4Info();
                    resultBasic4Info.set(map);
                    jsonSupplier = new JsonSupplier() {
                        @Override
                        public String toJson() {
                            return new Gson().toJson(resultBasic4Info);
                        }
                    };
                    break;
                }
                case "checkOldCertSerialUserCert": {
                    ApiCallRequest apiCallRequest = this.userCertHandler;
                    AppLogger.logEvent("", new Throwable().getStackTrace());
                    apiCallRequest.attachTicket(map, new UserCertOldCertSerialBody(apiCallRequest, map));
                    return;
                }
                case "getBasic4InfoIndividualNumber": {
                    ResultBasic4InfoIndividualNumber resultBasic4InfoIndividualNumber =
                            new ResultBasic4InfoIndividualNumber();
                    resultBasic4InfoIndividualNumber.set(map);
                    jsonSupplier = new JsonSupplier() {
                        @Override
                        public String toJson() {
                            return new Gson().toJson(resultBasic4InfoIndividualNumber);
                        }
                    };
                    break;
                }
                case "checkOldCertSerialSignCert": {
                    ClientSession clientSession = this.signCertHandler;
                    AppLogger.logEvent("", new Throwable().getStackTrace());
                    clientSession.attachTicket(map, new SignCertOldSerialBody(clientSession, map));
                    return;
                }
                case "checkCertSerialUserCert": {
                    ApiCallRequest apiCallRequest = this.userCertHandler;
                    AppLogger.logEvent("", new Throwable().getStackTrace());
                    apiCallRequest.attachTicket(map, new UserCertSignCertSerialBody(apiCallRequest, map));
                    return;
                }
                case "checkCertSerialUserCertTicket": {
                    ApiCallRequest apiCallRequest = this.userCertHandler;
                    AppLogger.logEvent("", new Throwable().getStackTrace());
                    apiCallRequest.attachTicket(map, new UserCertSignCertSerialTicketBody(apiCallRequest, map));
                    return;
                }
                case "getIndividualNumberTicket": {
                    ResultIndividualNumberTicket resultIndividualNumberTicket =
                            new ResultIndividualNumberTicket();
                    resultIndividualNumberTicket.set(map);
                    jsonSupplier = new JsonSupplier() {
                        @Override
                        public String toJson() {
                            return new Gson().toJson(resultIndividualNumberTicket);
                        }
                    };
                    break;
                }
                case "getBase4InformationTicket": {
                    ResultBasic4InfoTicket resultBasic4InfoTicket = new ResultBasic4InfoTicket();
                    resultBasic4InfoTicket.set(map);
                    jsonSupplier = new JsonSupplier() {
                        @Override
                        public String toJson() {
                            return new Gson().toJson(resultBasic4InfoTicket);
                        }
                    };
                    break;
                }
                case "checkRevocationUserCertsTicket": {
                    ApiCallRequest apiCallRequest = this.userCertHandler;
                    AppLogger.logEvent("", new Throwable().getStackTrace());
                    apiCallRequest.attachTicket(map, new UserCertTicketBody(apiCallRequest, map));
                    return;
                }
                case "checkCertSerialSignCert": {
                    ClientSession clientSession = this.signCertHandler;
                    AppLogger.logEvent("", new Throwable().getStackTrace());
                    clientSession.attachTicket(map, new SignCertUserCertSerialBody(clientSession, map));
                    return;
                }
                case "getCardFaceInfoIndividualNumberTicket": {
                    ResultCardFaceInfoIndividualNumberTicket resultCardFaceInfoIndividualNumberTicket =
                            new ResultCardFaceInfoIndividualNumberTicket();
                    resultCardFaceInfoIndividualNumberTicket.set(map);
                    jsonSupplier = new JsonSupplier() {
                        @Override
                        public String toJson() {
                            return new Gson().toJson(resultCardFaceInfoIndividualNumberTicket);
                        }
                    };
                    break;
                }
                case "getCardFaceInfoTicket": {
                    ResultCardFaceInfoTicket resultCardFaceInfoTicket = new ResultCardFaceInfoTicket();
                    resultCardFaceInfoTicket.set(map);
                    jsonSupplier = new JsonSupplier() {
                        @Override
                        public String toJson() {
                            return new Gson().toJson(resultCardFaceInfoTicket);
                        }
                    };
                    break;
                }
                case "getCardFaceInfoIndividualNumber": {
                    ResultCardFaceInfoIndividualNumber resultCardFaceInfoIndividualNumber =
                            new ResultCardFaceInfoIndividualNumber();
                    resultCardFaceInfoIndividualNumber.set(map);
                    jsonSupplier = new JsonSupplier() {
                        @Override
                        public String toJson() {
                            return new Gson().toJson(resultCardFaceInfoIndividualNumber);
                        }
                    };
                    break;
                }
                case "checkRevocationUserCerts": {
                    ApiCallRequest apiCallRequest = this.userCertHandler;
                    AppLogger.logEvent("", new Throwable().getStackTrace());
                    apiCallRequest.attachTicket(map, new UserCertBody(apiCallRequest, map));
                    return;
                }
                case "getBasic4InfoIndividualNumberTicket": {
                    ResultBasic4InfoIndividualNumberTicket resultBasic4InfoIndividualNumberTicket =
                            new ResultBasic4InfoIndividualNumberTicket();
                    resultBasic4InfoIndividualNumberTicket.set(map);
                    jsonSupplier = new JsonSupplier() {
                        @Override
                        public String toJson() {
                            return new Gson().toJson(resultBasic4InfoIndividualNumberTicket);
                        }
                    };
                    break;
                }
                case "checkRevocationSignCertsTicket": {
                    ClientSession clientSession = this.signCertHandler;
                    AppLogger.logEvent("", new Throwable().getStackTrace());
                    clientSession.attachTicket(map, new SignCertTicketPayload(clientSession, map));
                    return;
                }
                default:
                    return;
            }
            // Reached only from the card-data cases. The ticket and any error fields are written
            // back into map.
            attachTicket(map, jsonSupplier);
        }
    }

    /**
     * Reads requestType, pinNumber, myNumber and sentence from the input map. A null requestType,
     * an unknown type or a missing PIN returns an empty map without reading the card. The
     * sign-cert checks, checkCertSerialUserCert and getIndividualNumber break to the shared
     * dispatchResult at the end. The other card-reading cases call dispatchResult themselves and
     * return. Settings, checkParam and signing never dispatch.
     */
    public Map<String, Object> processRequest(Map<String, Object> map) {
        AppLogger.logEvent("", new Throwable().getStackTrace());
        Map<String, Object> hashMap = new HashMap<>();
        String requestType = (String) map.get("requestType");
        String pinNumber = (String) map.get("pinNumber");
        String myNumber = (String) map.get("myNumber");
        AppLogger.logEvent("", new Throwable().getStackTrace());
        // Clears all results from the previous request, so a null or "" after this request's read
        // reliably means this request produced nothing.
        this.individualNumber = "";
        this.signCert = null;
        this.userCert = null;
        this.signatureResult = null;
        this.userSignatureResult = null;
        this.resultMap = new HashMap<>();
        if (requestType != null) {
            // Only the two signature request types use sentence, which they treat as Base64.
            String sentence = (String) map.get("sentence");
            switch (requestType) {
                case "checkRevocationSignCerts":
                case "checkRevocationSignCertsTicket":
                    if (pinNumber != null) {
                        // The PIN string becomes bytes in the platform default charset before it
                        // reaches the card reader.
                        readSignCert(pinNumber.getBytes());
                        AppLogger.logEvent("", new Throwable().getStackTrace());
                        // When the certificate read fails, the server call is skipped. The status
                        // fields then come from the handler's current state, and errorCode carries
                        // the error left by the read.
                        if (this.signCert != null) {
                            ClientSession clientSession = this.signCertHandler;
                            AppLogger.logEvent("", new Throwable().getStackTrace());
                            // The result is stored on the handler, and the getters and the
                            // certInfo lookups below read from it. The first argument names the
                            // server operation, which differs for each check type.
                            clientSession.certInfo =
                                    clientSession.revocationClient.checkRevocation("checkSignCertsRevocation", this.signCert, clientSession.api);
                        }
                        HashMap<String, Object> certMap = new HashMap<>();
                        DateConverter dateConverter = new DateConverter();
                        String certStatus = this.signCertHandler.getCertStatus();
                        String certRevocationTime = dateConverter.toTokyoTime(this.signCertHandler.getCertRevocationTime());
                        String certRevocationReason = this.signCertHandler.getCertRevocationReason();
                        Map<String, Object> certInfo = this.signCertHandler.certInfo;
                        // The four person fields come from the nested basic4Info map. For example,
                        // certInfo {"basic4Info":{"commonName":"A"}} yields name "A", with
                        // birthday, gender and address null. A null certInfo or a missing
                        // basic4Info yields "" for all four.
                        String name = certInfo != null && certInfo.get("basic4Info") != null ? (String) ((Map) certInfo.get("basic4Info")).get("commonName") : "";
                        String birthday = certInfo != null && certInfo.get("basic4Info") != null ? (String) ((Map) certInfo.get("basic4Info")).get("dateOfBirth") : "";
                        String gender = certInfo != null && certInfo.get("basic4Info") != null ? (String) ((Map) certInfo.get("basic4Info")).get("gender") : "";
                        String address = certInfo != null && certInfo.get("basic4Info") != null ? (String) ((Map) certInfo.get("basic4Info")).get("address") : "";
                        String certRevocationExpiresIn = dateConverter.toTokyoTime(this.signCertHandler.getCertRevocationExpiresIn());
                        String certReceiptCode = this.signCertHandler.getCertReceiptCode();
                        certMap.put("certStatus", certStatus);
                        certMap.put("certRevocationTime", certRevocationTime);
                        certMap.put("certRevocationReason", certRevocationReason);
                        certMap.put("certRevocationExpiresIn", certRevocationExpiresIn);
                        certMap.put("certReceiptCode", certReceiptCode);
                        certMap.put("name", name);
                        certMap.put("birthday", birthday);
                        certMap.put("gender", gender);
                        certMap.put("address", address);
                        certMap.put("errorCode", ClientUtils.lastErrorCode);
                        certMap.put("errorMessage", ClientUtils.lastErrorMessage);
                        // The break leads to the shared dispatchResult call after the switch.
                        hashMap = certMap;
                        break;
                    } else {
                        return hashMap;
                    }
                case "getCardFaceInfo":
                case "getCardFaceInfoTicket":
                    if (pinNumber != null) {
                        byte[] pinBytes = pinNumber.getBytes();
                        AppLogger.logEvent("", new Throwable().getStackTrace());
                        // The card-face read uses the PIN bytes. Its error, if any, is then taken
                        // from ClientUtils.lastErrorCode.
                        ByteRecord cardFace = this.cardReader.readCardFace(pinBytes);
                        String lastErrorCode = ClientUtils.lastErrorCode;
                        if (lastErrorCode == "") {
                            // A null card face here leaves the map empty and without errorCode.
                            // dispatchResult then attaches nothing, and an empty map is returned.
                            if (cardFace != null) {
                                hashMap.put("birthday", new String(cardFace.birthday));
                                hashMap.put("gender", new String(cardFace.gender));
                                hashMap.put("publicKeyInternalAuthentication", new String(cardFace.publicKeyInternalAuthentication));
                                // Image and security-code bytes are Base64-encoded to text.
                                // Birthday, gender, key and expiry bytes are decoded with the
                                // default charset.
                                hashMap.put("imageName", new String(ClientUtils.encodeBase64(cardFace.imageName)));
                                hashMap.put("imageAddress", new String(ClientUtils.encodeBase64(cardFace.imageAddress)));
                                hashMap.put("imageFace", new String(ClientUtils.encodeBase64(cardFace.imageFace)));
                                hashMap.put("expireIn", new String(cardFace.expireIn));
                                hashMap.put("securityCode", new String(ClientUtils.encodeBase64(cardFace.securityCode)));
                                // errorCode is added only together with card data, so only a map
                                // that holds card-face fields can get a ticket.
                                hashMap.put("errorCode", ClientUtils.lastErrorCode);
                                hashMap.put("errorMessage", ClientUtils.lastErrorMessage);
                            }
                            dispatchResult(requestType, hashMap);
                            return hashMap;
                        }
                        // On this path only the error fields are returned, and dispatchResult is
                        // not called.
                        hashMap.put("errorCode", lastErrorCode);
                        hashMap.put("errorMessage", ClientUtils.lastErrorMessage);
                    }
                    return hashMap;
                case "checkOldCertSerialSignCertTicket":
                case "checkOldCertSerialSignCert":
                    if (pinNumber != null) {
                        // The flow is the same as the revocation check, but the result map also
                        // carries linkingResultStatus and linkedReceiptCode and omits the person
                        // fields.
                        readSignCert(pinNumber.getBytes());
                        AppLogger.logEvent("", new Throwable().getStackTrace());
                        if (this.signCert != null) {
                            ClientSession clientSession = this.signCertHandler;
                            AppLogger.logEvent("", new Throwable().getStackTrace());
                            clientSession.certInfo =
                                    clientSession.revocationClient.checkRevocation("checkOldCertSerialSignCert", this.signCert, clientSession.api);
                        }
                        HashMap<String, Object> certMap = new HashMap<>();
                        DateConverter dateConverter = new DateConverter();
                        certMap.put("certStatus", this.signCertHandler.getCertStatus());
                        certMap.put("certRevocationTime", dateConverter.toTokyoTime(this.signCertHandler.getCertRevocationTime()));
                        certMap.put("certRevocationReason", this.signCertHandler.getCertRevocationReason());
                        certMap.put("certRevocationExpiresIn", dateConverter.toTokyoTime(this.signCertHandler.getCertRevocationExpiresIn()));
                        certMap.put("certReceiptCode", this.signCertHandler.getCertReceiptCode());
                        certMap.put("linkingResultStatus", this.signCertHandler.getLinkingResultStatus());
                        certMap.put("linkedReceiptCode", this.signCertHandler.getLinkedReceiptCode());
                        certMap.put("errorCode", ClientUtils.lastErrorCode);
                        certMap.put("errorMessage", ClientUtils.lastErrorMessage);
                        hashMap = certMap;
                        break;
                    } else {
                        return hashMap;
                    }
                case "getSettings": {
                    AppLogger.logEvent("", new Throwable().getStackTrace());
                    // Fetches the remote settings summary without a body and parses it as a
                    // generic Map. A null parse leaves remoteVersion null.
                    String settingsJson = this.serviceClient.call("getSettings", null);
                    Map<String, Object> settings =
                            (Map<String, Object>) ClientUtils.fromJson(settingsJson, Map.class);
                    // The locally stored settings are read first and become settingsDetail, unless
                    // a fresh detail replaces them below.
                    AppSettingsDetailInfo appSettings = settingsStore.getAppSettings();
                    this.settingsDetail = appSettings;
                    AppLogger.logEvent("", new Throwable().getStackTrace());
                    String localVersion = null;
                    if (appSettings != null) {
                        localVersion = appSettings.app_setting_version;
                    }
                    String remoteVersion = null;
                    boolean hasDigitalSignatureData = false;
                    if (settings != null) {
                        remoteVersion = (String) settings.get("app_setting_version");
                        // Boolean.TRUE.equals treats a missing or non-Boolean value as false.
                        hasDigitalSignatureData = Boolean.TRUE.equals(settings.get("has_digital_signature_data"));
                    }
                    // Worked cases: local null gives NOTHING; local "2" with remote null gives
                    // DEFAULT; "2" against "3" gives MISMATCH; "2" against "2" gives
                    // DIGITAL_SIGNATURE when the flag is true, otherwise DEFAULT.
                    String settingsState =
                            localVersion != null ? remoteVersion == null ? "DEFAULT" : !localVersion.equals(remoteVersion) ? "MISMATCH" : hasDigitalSignatureData ? "DIGITAL_SIGNATURE" : "DEFAULT" : "NOTHING";
                    switch (settingsState) {
                        case "NOTHING":
                        case "MISMATCH": {
                            AppLogger.logEvent("", new Throwable().getStackTrace());
                            // NOTHING and MISMATCH fetch the full detail, replace settingsDetail
                            // and persist it.
                            String detailJson = this.serviceClient.call("getSettingsDetail", null);
                            AppSettingsDetailInfo detail = this.settingsDetail =
                                    ClientUtils.fromJson(detailJson, AppSettingsDetailInfo.class);
                            String serializedAppSettingDetail = new Gson().toJson(detail);
                            // The detail is stored as JSON under "app_settings_detail". commit
                            // writes synchronously, so the stored copy is updated before
                            // processing continues.
                            SharedPreferences.Editor edit = settingsStore.preferences.edit();
                            edit.putString("app_settings_detail", serializedAppSettingDetail);
                            edit.commit();
                            break;
                        }
                        case "DIGITAL_SIGNATURE": {
                            AppLogger.logEvent("", new Throwable().getStackTrace());
                            String detailJson = this.serviceClient.call("getSettingsDetail", null);
                            ClientUtils.fromJson(detailJson, AppSettingsDetailInfo.class);
                            break;
                        }
                        default:
                            break;
                    }
                    if (this.settingsDetail != null) {
                        // The check applies only when redirectUri is non-empty and the settings
                        // list at least one redirect type. Otherwise any redirect URI passes.
                        if (redirectUri != null && redirectUri.length() > 0 && this.settingsDetail.redirect_types.size() > 0) {
                            // The redirect URI given to init must be one of the redirect types.
                            if (!this.settingsDetail.redirect_types.contains(redirectUri)) {
                                ClientUtils.logError("ES703", new Throwable().getStackTrace());
                                // This returns the still-empty map created at the start, not a
                                // settings result.
                                return hashMap;
                            }
                        }
                    }
                    // The result holds only uiCustomize and tosOfService, each added only when
                    // non-null. A null settingsDetail gives an empty map.
                    HashMap<String, Object> settingsResult = new HashMap<>();
                    hashMap = settingsResult;
                    if (this.settingsDetail != null) {
                        String uiCustomizeData = this.settingsDetail.ui_customize_data;
                        if (uiCustomizeData != null) {
                            settingsResult.put("uiCustomize", uiCustomizeData);
                        }
                        String tosOfService = this.settingsDetail.tos_of_service;
                        if (tosOfService != null) {
                            settingsResult.put("tosOfService", tosOfService);
                            // This returns the same map as the fall-through below.
                            return hashMap;
                        }
                    }
                    return hashMap;
                }
                case "checkCertSerialSignCertTicket":
                case "checkCertSerialSignCert":
                    if (pinNumber != null) {
                        // This works like checkOldCertSerialSignCert but sends the
                        // "checkCertSerialSignCert" operation.
                        readSignCert(pinNumber.getBytes());
                        AppLogger.logEvent("", new Throwable().getStackTrace());
                        if (this.signCert != null) {
                            ClientSession clientSession = this.signCertHandler;
                            AppLogger.logEvent("", new Throwable().getStackTrace());
                            clientSession.certInfo =
                                    clientSession.revocationClient.checkRevocation("checkCertSerialSignCert", this.signCert, clientSession.api);
                        }
                        HashMap<String, Object> certMap = new HashMap<>();
                        DateConverter dateConverter = new DateConverter();
                        certMap.put("certStatus", this.signCertHandler.getCertStatus());
                        certMap.put("certRevocationTime", dateConverter.toTokyoTime(this.signCertHandler.getCertRevocationTime()));
                        certMap.put("certRevocationReason", this.signCertHandler.getCertRevocationReason());
                        certMap.put("certRevocationExpiresIn", dateConverter.toTokyoTime(this.signCertHandler.getCertRevocationExpiresIn()));
                        certMap.put("certReceiptCode", this.signCertHandler.getCertReceiptCode());
                        certMap.put("linkingResultStatus", this.signCertHandler.getLinkingResultStatus());
                        certMap.put("linkedReceiptCode", this.signCertHandler.getLinkedReceiptCode());
                        certMap.put("errorCode", ClientUtils.lastErrorCode);
                        certMap.put("errorMessage", ClientUtils.lastErrorMessage);
                        hashMap = certMap;
                        break;
                    } else {
                        return hashMap;
                    }
                case "getIndividualNumber":
                case "getIndividualNumberTicket":
                    if (pinNumber != null) {
                        // On a null read, individualNumber stays "". The map then carries "" with
                        // whatever error the read recorded, and the break sends it to
                        // dispatchResult.
                        loadIndividualNumber(pinNumber.getBytes());
                        HashMap<String, Object> numberMap = new HashMap<>();
                        numberMap.put("individualNumber", this.individualNumber);
                        numberMap.put("errorCode", ClientUtils.lastErrorCode);
                        numberMap.put("errorMessage", ClientUtils.lastErrorMessage);
                        hashMap = numberMap;
                        break;
                    } else {
                        return hashMap;
                    }
                case "checkParam": {
                    // Touches neither the card nor the server and never dispatches. It always
                    // answers {"result":"OK"}.
                    HashMap<String, Object> paramResult = new HashMap<>();
                    hashMap = paramResult;
                    paramResult.put("result", "OK");
                    return hashMap;
                }
                case "checkOldCertSerialUserCertTicket":
                case "checkOldCertSerialUserCert":
                    if (pinNumber != null) {
                        // This needs the user certificate, so readUserCert and userCertHandler
                        // take the place of the signing-certificate pair.
                        readUserCert(pinNumber.getBytes());
                        AppLogger.logEvent("", new Throwable().getStackTrace());
                        if (this.userCert != null) {
                            ApiCallRequest apiCallRequest = this.userCertHandler;
                            AppLogger.logEvent("", new Throwable().getStackTrace());
                            apiCallRequest.certInfo =
                                    apiCallRequest.revocationClient.checkRevocation("checkOldCertSerialUserCert", this.userCert, apiCallRequest.api);
                        }
                        // The user certificate old-serial and revocation checks share
                        // buildCertStatusMap; the old-serial check adds the linking fields. They
                        // call dispatchResult directly instead of breaking to the shared call.
                        hashMap = buildCertStatusMap();
                        // The linking fields are added after buildCertStatusMap, so they come from
                        // the same handler state as the status fields.
                        hashMap.put("linkingResultStatus", this.userCertHandler.getLinkingResultStatus());
                        hashMap.put("linkedReceiptCode", this.userCertHandler.getLinkedReceiptCode());
                        dispatchResult(requestType, hashMap);
                        return hashMap;
                    }
                    return hashMap;
                case "getBase4Information":
                case "getBase4InformationTicket":
                    if (pinNumber != null) {
                        // basicInfo's fields go into resultMap, which then becomes the returned
                        // map. On a failed read it holds only the two error fields.
                        loadBasicInfo(pinNumber.getBytes());
                        hashMap = this.resultMap;
                        hashMap.put("errorCode", ClientUtils.lastErrorCode);
                        hashMap.put("errorMessage", ClientUtils.lastErrorMessage);
                        dispatchResult(requestType, hashMap);
                    }
                    return hashMap;
                case "USER_DIGITAL_SIGNATURE":
                    if (sentence != null && pinNumber != null) {
                        // The sentence is Base64-decoded to the bytes passed to signDigest. The
                        // third argument selects the key label on the card.
                        byte[] decodedSentence = ClientUtils.decodeBase64(sentence);
                        byte[] pinBytes = pinNumber.getBytes();
                        AppLogger.logEvent("", new Throwable().getStackTrace());
                        this.userSignatureResult = this.cardReader.signDigest(pinBytes, decodedSentence, "UserDigitalSignature");
                        HashMap<String, Object> signatureMap = new HashMap<>();
                        hashMap = signatureMap;
                        if (this.userSignatureResult != null) {
                            // The raw signature byte array is stored, not Base64 text. When
                            // signing returns null, an empty map comes back, and no ticket is ever
                            // requested.
                            signatureMap.put("UserDigitalSignature", this.userSignatureResult);
                            return hashMap;
                        }
                    }
                    return hashMap;
                case "getBasic4InfoIndividualNumber":
                case "getBasic4InfoIndividualNumberTicket":
                    if (pinNumber != null) {
                        // The individual number is read before the basic info. The error fields
                        // are read after both reads, so they show what ClientUtils holds after the
                        // second one.
                        loadIndividualNumber(pinNumber.getBytes());
                        loadBasicInfo(pinNumber.getBytes());
                        hashMap = this.resultMap;
                        hashMap.put("individualNumber", this.individualNumber);
                        hashMap.put("errorCode", ClientUtils.lastErrorCode);
                        hashMap.put("errorMessage", ClientUtils.lastErrorMessage);
                        dispatchResult(requestType, hashMap);
                    }
                    return hashMap;
                case "checkCertSerialUserCert":
                case "checkCertSerialUserCertTicket":
                    if (pinNumber != null) {
                        // This sends "checkCertSerialUserCert" and builds the same keys as the
                        // old-serial user check, but inline, and then breaks to the shared
                        // dispatchResult.
                        readUserCert(pinNumber.getBytes());
                        AppLogger.logEvent("", new Throwable().getStackTrace());
                        if (this.userCert != null) {
                            ApiCallRequest apiCallRequest = this.userCertHandler;
                            AppLogger.logEvent("", new Throwable().getStackTrace());
                            apiCallRequest.certInfo =
                                    apiCallRequest.revocationClient.checkRevocation("checkCertSerialUserCert", this.userCert, apiCallRequest.api);
                        }
                        HashMap<String, Object> certMap = new HashMap<>();
                        DateConverter dateConverter = new DateConverter();
                        certMap.put("certStatus", this.userCertHandler.getCertStatus());
                        certMap.put("certRevocationTime", dateConverter.toTokyoTime(this.userCertHandler.getCertRevocationTime()));
                        certMap.put("certRevocationReason", this.userCertHandler.getCertRevocationReason());
                        certMap.put("certRevocationExpiresIn", dateConverter.toTokyoTime(this.userCertHandler.getCertRevocationExpiresIn()));
                        certMap.put("certReceiptCode", this.userCertHandler.getCertReceiptCode());
                        certMap.put("linkingResultStatus", this.userCertHandler.getLinkingResultStatus());
                        certMap.put("linkedReceiptCode", this.userCertHandler.getLinkedReceiptCode());
                        certMap.put("errorCode", ClientUtils.lastErrorCode);
                        certMap.put("errorMessage", ClientUtils.lastErrorMessage);
                        hashMap = certMap;
                        break;
                    } else {
                        return hashMap;
                    }
                case "checkRevocationUserCertsTicket":
                case "checkRevocationUserCerts":
                    if (pinNumber != null) {
                        readUserCert(pinNumber.getBytes());
                        AppLogger.logEvent("", new Throwable().getStackTrace());
                        if (this.userCert != null) {
                            ApiCallRequest apiCallRequest = this.userCertHandler;
                            AppLogger.logEvent("", new Throwable().getStackTrace());
                            apiCallRequest.certInfo =
                                    apiCallRequest.revocationClient.checkRevocation("checkUserCertsRevocation", this.userCert, apiCallRequest.api);
                        }
                        // The revocation check returns buildCertStatusMap without linking fields
                        // and dispatches before returning.
                        hashMap = buildCertStatusMap();
                        dispatchResult(requestType, hashMap);
                        return hashMap;
                    }
                    return hashMap;
                case "getCardFaceInfoIndividualNumberTicket":
                case "getCardFaceInfoIndividualNumber":
                    // Both the PIN and myNumber are required. If either is missing, an empty map
                    // comes back without any card access.
                    if (pinNumber != null && myNumber != null) {
                        byte[] pinBytes = pinNumber.getBytes();
                        byte[] myNumberBytes = myNumber.getBytes();
                        AppLogger.logEvent("", new Throwable().getStackTrace());
                        // The individual number image read uses the myNumber bytes, not the PIN.
                        // Its image is added before the error check, so it stays in the map even when the later
                        // card face read is skipped or fails.
                        ByteHolder numberImage = this.cardReader.readIndividualNumberImage(myNumberBytes);
                        if (numberImage != null) {
                            // The image payload is Base64-encoded to text like the card-face
                            // images.
                            hashMap.put("imageIndividualNumber", new String(ClientUtils.encodeBase64(numberImage.payload)));
                        }
                        String lastErrorCode = ClientUtils.lastErrorCode;
                        if (lastErrorCode == "") {
                            // The card face read runs only when the image read left no error.
                            ByteRecord cardFace = this.cardReader.readCardFace(pinBytes);
                            if (cardFace != null) {
                                hashMap.put("birthday", new String(cardFace.birthday));
                                hashMap.put("gender", new String(cardFace.gender));
                                hashMap.put("publicKeyInternalAuthentication", new String(cardFace.publicKeyInternalAuthentication));
                                hashMap.put("imageName", new String(ClientUtils.encodeBase64(cardFace.imageName)));
                                hashMap.put("imageAddress", new String(ClientUtils.encodeBase64(cardFace.imageAddress)));
                                hashMap.put("imageFace", new String(ClientUtils.encodeBase64(cardFace.imageFace)));
                                hashMap.put("expireIn", new String(cardFace.expireIn));
                                hashMap.put("securityCode", new String(ClientUtils.encodeBase64(cardFace.securityCode)));
                                hashMap.put("errorCode", ClientUtils.lastErrorCode);
                                hashMap.put("errorMessage", ClientUtils.lastErrorMessage);
                            }
                            dispatchResult(requestType, hashMap);
                            return hashMap;
                        }
                        hashMap.put("errorCode", lastErrorCode);
                        hashMap.put("errorMessage", ClientUtils.lastErrorMessage);
                    }
                    return hashMap;
                case "SIGNATURE_DIGITAL_SIGNATURE":
                    if (sentence != null && pinNumber != null) {
                        byte[] decodedSentence = ClientUtils.decodeBase64(sentence);
                        byte[] pinBytes = pinNumber.getBytes();
                        AppLogger.logEvent("", new Throwable().getStackTrace());
                        // This uses the "SignatureDigitalSignature" key label, and the result is
                        // stored under "DigitalSignature", unlike the user variant's key.
                        this.signatureResult = this.cardReader.signDigest(pinBytes, decodedSentence, "SignatureDigitalSignature");
                        HashMap<String, Object> signatureMap = new HashMap<>();
                        hashMap = signatureMap;
                        if (this.signatureResult != null) {
                            signatureMap.put("DigitalSignature", this.signatureResult);
                            return hashMap;
                        }
                    }
                    return hashMap;
                default:
                    return hashMap;
            }
            // Only the request types that break out of the switch reach this call. Every other
            // path has already returned.
            dispatchResult(requestType, hashMap);
        }
        return hashMap;
    }

    /**
     * Serializes the supplier's JSON, posts it to "getProcessedResultTicket" and writes the
     * returned "ticket" into map. A null response, an unparsable response or one without "ticket"
     * leaves ticket as "".
     */
    public final void attachTicket(Map<String, Object> map, JsonSupplier jsonSupplier) {
        StackTraceElement[] stackTrace = new Throwable().getStackTrace();
        // "" stays the ticket value whenever the response supplies none, so map always receives a
        // ticket key.
        String ticket = "";
        AppLogger.logEvent("", stackTrace);
        String json = jsonSupplier.toJson();
        AppLogger.logEvent("", new Throwable().getStackTrace());
        String response = this.serviceClient.call("getProcessedResultTicket", json);
        if (response != null) {
            // The response is parsed as a generic Map, and the ticket value is cast to String.
            Map<String, Object> parsedResultMap = ClientUtils.fromJson(response, Map.class);
            if (parsedResultMap != null && parsedResultMap.containsKey("ticket")) {
                ticket = (String) parsedResultMap.get("ticket");
            }
        }
        map.put("ticket", ticket);
        // With no ticket, the error fields are overwritten with the current ClientUtils error. For
        // example, a null response replaces the earlier "" errorCode with whatever the failed call
        // recorded.
        if (ticket.isEmpty()) {
            map.put("errorCode", ClientUtils.lastErrorCode);
            map.put("errorMessage", ClientUtils.lastErrorMessage);
        }
    }

    /**
     * Defers building the request JSON until attachTicket needs it. Each card-data case supplies
     * it as an anonymous class over its typed result.
     */
    public interface JsonSupplier {
        String toJson();
    }
}
