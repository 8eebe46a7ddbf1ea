/*
 * Exposes typed card-data queries built on an inherited readCard routine. Each public get or check
 * method picks a request type string and passes it, with the caller's PIN, to a query helper. The
 * helper first calls getSettings, which makes its own readCard call. Only when that call returns
 * an empty error code does the helper make a second readCard call, then copy named string fields
 * from the returned map into a response object, with nulls turned into empty strings. init builds
 * config and the session client. Status comes from the static ClientUtils error fields and the
 * inherited cancelled flag.
 */
package com.welterel.idaasclient;

import app.card.sign.AppLogger;
import app.card.sign.CardClient;
import app.card.sign.CardReadController;
import app.card.sign.ClientConfig;
import app.card.sign.ClientUtils;
import app.card.sign.IdaasBridge;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * readCard, setCallback and the config, session, context, cancelled, cardData and ready fields are
 * not declared here, so they come from CardReadController or its supertypes. Every method below is
 * an instance method, so init and all the queries share these inherited fields.
 */
public class IDaaSClientJpki extends CardReadController {


    /**
     * Backs both the plain and the Ticket call for the basic items plus the individual number; the
     * caller picks requestType and this method fills every field it can. Three gates decide what
     * gets set, in order: the settings error code, a null map from readCard, then the cancelled
     * flag.
     */
    public final ResponseBasic4infoIndividualNumber queryBasic4InfoIndividualNumber(String requestType, String pinNumber) {
        // Writes an entry with empty text and this call's stack trace before any card access, so
        // the log shows the helper was entered even when settings fail.
        AppLogger.logEvent("", new Throwable().getStackTrace());
        // The map carries only requestType and pinNumber; the PIN goes in as given, null included,
        // because HashMap accepts null values.
        Map<String, Object> inputData = new HashMap<String, Object>();
        Map<String, Object> outputData;
        ResponseBasic4infoIndividualNumber info = new ResponseBasic4infoIndividualNumber();
        inputData.put("requestType", requestType);
        inputData.put("pinNumber", pinNumber);
        // getSettings makes its own readCard call with requestType getSettings, so one call here
        // costs two readCard calls. Only its errorCode and errorMessage are used; its uiCustomize,
        // tosOfService and ticket are dropped.
        ResponseSettings settingsInfo = getSettings();
        // An empty settings error code means the card read goes ahead. Example: if getSettings
        // returns a non-empty code such as X, readCard is never called for this request, and the
        // response carries X and the settings message while every data field stays as constructed.
        if (settingsInfo.errorCode.equals("")) { //正常終了の場合のみ処理を実行する
            // The same map built above is handed to readCard, and the map it returns is the only
            // source of the data fields copied below.
            outputData  = readCard(inputData);
            // When readCard returns null, nothing is assigned. errorCode, errorMessage and the
            // data fields keep whatever the response constructor gave them, and the method still
            // logs and returns that object.
            if ( outputData != null) {
                // cancelled is read after readCard returns. When it is true, only the error code
                // is copied and the personal fields keep their constructed values; the message is
                // still copied after the branch.
                if (cancelled) {
                    info.errorCode = ClientUtils.lastErrorCode;
                } else {
                    //基本４情報＋個人番号を取得
                    info.name = ClientUtils.nullToEmpty((String) outputData.get("name"));
                    info.gender = ClientUtils.nullToEmpty((String) outputData.get("gender"));
                    info.address = ClientUtils.nullToEmpty((String) outputData.get("address"));
                    info.birthday = ClientUtils.nullToEmpty((String) outputData.get("birthday"));
                    // Only this helper and queryIndividualNumber copy the individualNumber key out
                    // of the returned map.
                    info.individualNumber = ClientUtils.nullToEmpty((String) outputData.get("individualNumber"));
                    info.ticket = ClientUtils.nullToEmpty((String) outputData.get("ticket"));
                    // lastErrorCode is a static field read through the class name, so it holds
                    // whatever was last written to it. It is read here, right after this readCard
                    // call and after all the data fields.
                    info.errorCode = ClientUtils.lastErrorCode;
                }
                // Sits outside the cancelled check, so the message is copied on both the cancelled
                // path and the normal path.
                info.errorMessage = ClientUtils.lastErrorMessage;
            }
        } else {
            info.errorCode = settingsInfo.errorCode;
            info.errorMessage = settingsInfo.errorMessage;
        }
        // The log line lists gender, birthday, ticket and the error fields, but not name, address
        // or individualNumber. On a settings failure or a null map it prints the constructed
        // values.
        AppLogger.logEvent(
                "gender:" + info.gender +
                        " birthday:" + info.birthday +
                        " ticket:" + info.ticket +
                        " errorCode:" + info.errorCode +
                        " errorMessage:" + info.errorMessage + " ", new Throwable().getStackTrace());
        // Returned on every path, so callers always get a response object, never null.
        return info;
    }

    /**
     * Same gates and order as the helper above, returning the four basic items and ticket without
     * the individual number. It is the only query helper that writes no entry log before
     * getSettings.
     */
    public final ResponseBasic4info queryBasic4Info(String requestType, String pinNumber) {
        Map<String, Object> inputData = new HashMap<String, Object>();
        Map<String, Object> outputData = new HashMap<String, Object>();
        ResponseBasic4info info = new ResponseBasic4info();
        inputData.put("requestType", requestType);
        inputData.put("pinNumber", pinNumber);
        ResponseSettings settingsInfo = getSettings();
        // Same test as the other helpers: only an empty settings error code lets the card read go
        // ahead.
        if (settingsInfo.errorCode.equals("")) {
            outputData  = readCard(inputData);
            // A null map skips all assignments, including errorCode and errorMessage, so the
            // response keeps its constructed values.
            if ( outputData != null) {
                // On cancellation, only the error code is copied; the message is copied below for
                // both paths.
                if (cancelled) {
                    info.errorCode = ClientUtils.lastErrorCode;
                } else {
                    //基本４情報を取得
                    info.name = ClientUtils.nullToEmpty((String) outputData.get("name"));
                    info.gender = ClientUtils.nullToEmpty((String) outputData.get("gender"));
                    info.address = ClientUtils.nullToEmpty((String) outputData.get("address"));
                    info.birthday = ClientUtils.nullToEmpty((String) outputData.get("birthday"));
                    info.ticket = ClientUtils.nullToEmpty((String) outputData.get("ticket"));
                    // Read after the data fields, from the same static field the other helpers
                    // use.
                    info.errorCode = ClientUtils.lastErrorCode;
                }
                info.errorMessage = ClientUtils.lastErrorMessage;
            }
        } else {
            info.errorCode = settingsInfo.errorCode;
            info.errorMessage = settingsInfo.errorMessage;
        }

        // Logs gender, birthday, ticket and the error fields, whichever gate the call stopped at.
        AppLogger.logEvent(
                "gender:" + info.gender +
                        " birthday:" + info.birthday +
                        " ticket:" + info.ticket +
                        " errorCode:" + info.errorCode +
                        " errorMessage:" + info.errorMessage + " ", new Throwable().getStackTrace());
        return info;
    }

    /**
     * Fills the card-face response: birthday, gender, a public key string, three image strings,
     * expireIn, securityCode and ticket. getCardFaceInfo and getCardFaceInfoTicket both call it,
     * each passing its own request type.
     */
    public final ResponseCardFaceInfo queryCardFaceInfo(String requestType, String pinNumber) {
        AppLogger.logEvent("", new Throwable().getStackTrace());
        Map<String, Object> inputData = new HashMap<String, Object>();
        Map<String, Object> outputData;
        ResponseCardFaceInfo cardFaceInfo = new ResponseCardFaceInfo();
        inputData.put("requestType", requestType);
        inputData.put("pinNumber", pinNumber);
        ResponseSettings settingsInfo = getSettings();
        // The settings result gates the read here exactly as in the other helpers.
        if (settingsInfo.errorCode.equals("")) { //正常終了の場合のみ処理を実行する
            outputData = readCard(inputData);
            // A null map leaves the whole card-face response as constructed, error fields
            // included.
            if ( outputData != null) {
                // When cancelled, the image and key fields stay at their constructed values and
                // only the error code is set here.
                if (cancelled) {
                    cardFaceInfo.errorCode = ClientUtils.lastErrorCode;
                } else {
                    //カード券面情報を取得
                    cardFaceInfo.birthday = ClientUtils.nullToEmpty((String) outputData.get("birthday"));
                    cardFaceInfo.gender = ClientUtils.nullToEmpty((String) outputData.get("gender"));
                    // The public key, the image fields and the rest are kept as the strings
                    // readCard put in the map; nothing here decodes or checks them.
                    cardFaceInfo.publicKeyInternalAuthentication = ClientUtils.nullToEmpty((String) outputData.get("publicKeyInternalAuthentication"));
                    cardFaceInfo.imageName = ClientUtils.nullToEmpty((String) outputData.get("imageName"));
                    cardFaceInfo.imageAddress = ClientUtils.nullToEmpty((String) outputData.get("imageAddress"));
                    cardFaceInfo.imageFace = ClientUtils.nullToEmpty((String) outputData.get("imageFace"));
                    cardFaceInfo.expireIn = ClientUtils.nullToEmpty((String) outputData.get("expireIn"));
                    cardFaceInfo.securityCode = ClientUtils.nullToEmpty((String) outputData.get("securityCode"));
                    cardFaceInfo.ticket = ClientUtils.nullToEmpty((String) outputData.get("ticket"));
                    // The error code is copied last in the success branch, from the static field
                    // written during readCard.
                    cardFaceInfo.errorCode = ClientUtils.lastErrorCode;
                }
                cardFaceInfo.errorMessage = ClientUtils.lastErrorMessage;
            }
        } else {
            cardFaceInfo.errorCode = settingsInfo.errorCode;
            cardFaceInfo.errorMessage = settingsInfo.errorMessage;
        }
        // The three image strings are not logged; the public key, expireIn and securityCode are.
        AppLogger.logEvent(
                "birthday:" + cardFaceInfo.birthday +
                        " gender:" + cardFaceInfo.gender +
                        " publicKeyInternalAuthentication:" + cardFaceInfo.publicKeyInternalAuthentication +
                        " expireIn:" + cardFaceInfo.expireIn +
                        " securityCode:" + cardFaceInfo.securityCode +
                        " ticket:" + cardFaceInfo.ticket +
                        " errorCode:" + cardFaceInfo.errorCode +
                        " errorMessage:" + cardFaceInfo.errorMessage + " ", new Throwable().getStackTrace());
        return cardFaceInfo;
    }

    /**
     * Fills the signing certificate serial response with status, revocation time, reason and
     * expiry, receipt codes and linking status. Its three siblings below copy exactly the same map
     * keys and differ only in response type and in the request type strings their callers pass.
     */
    public final ResponseCertSerialSignCert queryCertSerialSignCert(String requestType, String pinNumber) {
        AppLogger.logEvent("", new Throwable().getStackTrace());
        Map<String, Object> inputData = new HashMap<String, Object>();
        Map<String, Object> outputData = new HashMap<String, Object>();
        ResponseCertSerialSignCert info = new ResponseCertSerialSignCert();
        inputData.put("requestType", requestType);
        inputData.put("pinNumber", pinNumber);
        ResponseSettings settingsInfo = getSettings();
        // Has no trailing comment, but tests the same empty-code condition as the other helpers.
        if (settingsInfo.errorCode.equals("")) {
            outputData = readCard(inputData);
            // A null map skips every assignment, so the certificate fields and the error fields
            // all stay as constructed.
            if (outputData != null) {
                // On cancellation, the certificate fields are not copied; only the error code and,
                // below, the message are.
                if (cancelled) {
                    info.errorCode = ClientUtils.lastErrorCode;
                } else {
                    //証明書シリアル番号(署名用)を取得
                    info.certStatus = ClientUtils.nullToEmpty((String) outputData.get("certStatus"));
                    info.certRevocationTime = ClientUtils.nullToEmpty((String) outputData.get("certRevocationTime"));
                    info.certRevocationReason = ClientUtils.nullToEmpty((String) outputData.get("certRevocationReason"));
                    info.certRevocationExpiresIn = ClientUtils.nullToEmpty((String) outputData.get("certRevocationExpiresIn"));
                    info.certReceiptCode = ClientUtils.nullToEmpty((String) outputData.get("certReceiptCode"));
                    info.linkingResultStatus = ClientUtils.nullToEmpty((String) outputData.get("linkingResultStatus"));
                    info.linkedReceiptCode = ClientUtils.nullToEmpty((String) outputData.get("linkedReceiptCode"));
                    info.ticket = ClientUtils.nullToEmpty((String) outputData.get("ticket"));
                    // The error code comes from the static field after the read, as in every
                    // helper.
                    info.errorCode = ClientUtils.lastErrorCode;
                }
                info.errorMessage = ClientUtils.lastErrorMessage;
            }
        } else {
            info.errorCode = settingsInfo.errorCode;
            info.errorMessage = settingsInfo.errorMessage;
        }

        // Every copied field is logged here, including ticket and both receipt codes.
        AppLogger.logEvent(
                "certStatus:" + info.certStatus +
                        " certRevocationTime:" + info.certRevocationTime +
                        " certRevocationReason:" + info.certRevocationReason +
                        " certRevocationExpiresIn:" + info.certRevocationExpiresIn +
                        " certReceiptCode:" + info.certReceiptCode +
                        " linkingResultStatus:" + info.linkingResultStatus +
                        " linkedReceiptCode:" + info.linkedReceiptCode +
                        " ticket:" + info.ticket +
                        " errorCode:" + info.errorCode +
                        " errorMessage:" + info.errorMessage + " ", new Throwable().getStackTrace());
        return info;
    }

    /**
     * Same fields and gates as queryCertSerialSignCert, returned as ResponseCertSerialUserCert.
     * Used by checkCertSerialUserCert and its Ticket variant.
     */
    public final ResponseCertSerialUserCert queryCertSerialUserCert(String requestType, String pinNumber) {
        AppLogger.logEvent("", new Throwable().getStackTrace());
        Map<String, Object> inputData = new HashMap<String, Object>();
        Map<String, Object> outputData = new HashMap<String, Object>();
        ResponseCertSerialUserCert info = new ResponseCertSerialUserCert();
        inputData.put("requestType", requestType);
        inputData.put("pinNumber", pinNumber);
        ResponseSettings settingsInfo = getSettings();
        if (settingsInfo.errorCode.equals("")) { //正常終了の場合のみ処理を実行する
            outputData = readCard(inputData);
            // A null map leaves this response as constructed, with no error code assigned.
            if ( outputData != null) {
                if (cancelled) {
                    info.errorCode = ClientUtils.lastErrorCode;
                } else {
                    //証明書シリアル番号(利用者証明用)を取得
                    info.certStatus = ClientUtils.nullToEmpty((String) outputData.get("certStatus"));
                    info.certRevocationTime = ClientUtils.nullToEmpty((String) outputData.get("certRevocationTime"));
                    info.certRevocationReason = ClientUtils.nullToEmpty((String) outputData.get("certRevocationReason"));
                    info.certRevocationExpiresIn = ClientUtils.nullToEmpty((String) outputData.get("certRevocationExpiresIn"));
                    info.certReceiptCode = ClientUtils.nullToEmpty((String) outputData.get("certReceiptCode"));
                    info.linkingResultStatus = ClientUtils.nullToEmpty((String) outputData.get("linkingResultStatus"));
                    info.linkedReceiptCode = ClientUtils.nullToEmpty((String) outputData.get("linkedReceiptCode"));
                    info.ticket = ClientUtils.nullToEmpty((String) outputData.get("ticket"));
                    info.errorCode = ClientUtils.lastErrorCode;
                }
                info.errorMessage = ClientUtils.lastErrorMessage;
            }
        } else {
            info.errorCode = settingsInfo.errorCode;
            info.errorMessage = settingsInfo.errorMessage;
        }

        // Logs all eight copied fields plus the error fields.
        AppLogger.logEvent(
                "certStatus:" + info.certStatus +
                        " certRevocationTime:" + info.certRevocationTime +
                        " certRevocationReason:" + info.certRevocationReason +
                        " certRevocationExpiresIn:" + info.certRevocationExpiresIn +
                        " certReceiptCode:" + info.certReceiptCode +
                        " linkingResultStatus:" + info.linkingResultStatus +
                        " linkedReceiptCode:" + info.linkedReceiptCode +
                        " ticket:" + info.ticket +
                        " errorCode:" + info.errorCode +
                        " errorMessage:" + info.errorMessage + " ", new Throwable().getStackTrace());
        return info;
    }

    /**
     * Same keys again, returned as ResponseOldCertSerialSignCert for checkOldCertSerialSignCert
     * and its Ticket variant.
     */
    public final ResponseOldCertSerialSignCert queryOldCertSerialSignCert(String requestType, String pinNumber) {
        AppLogger.logEvent("", new Throwable().getStackTrace());
        Map<String, Object> inputData = new HashMap<String, Object>();
        Map<String, Object> outputData = new HashMap<String, Object>();
        ResponseOldCertSerialSignCert info = new ResponseOldCertSerialSignCert();
        inputData.put("requestType", requestType);
        inputData.put("pinNumber", pinNumber);
        ResponseSettings settingsInfo = getSettings();
        if (settingsInfo.errorCode.equals("")) { //正常終了の場合のみ処理を実行する
            outputData = readCard(inputData);
            if (outputData != null) {
                // Cancellation leaves the certificate fields unset and records only the error
                // code.
                if (cancelled) {
                    info.errorCode = ClientUtils.lastErrorCode;
                } else {
                    //旧証明書シリアル番号(署名用)を取得
                    info.certStatus = ClientUtils.nullToEmpty((String) outputData.get("certStatus"));
                    info.certRevocationTime = ClientUtils.nullToEmpty((String) outputData.get("certRevocationTime"));
                    info.certRevocationReason = ClientUtils.nullToEmpty((String) outputData.get("certRevocationReason"));
                    info.certRevocationExpiresIn = ClientUtils.nullToEmpty((String) outputData.get("certRevocationExpiresIn"));
                    info.certReceiptCode = ClientUtils.nullToEmpty((String) outputData.get("certReceiptCode"));
                    info.linkingResultStatus = ClientUtils.nullToEmpty((String) outputData.get("linkingResultStatus"));
                    info.linkedReceiptCode = ClientUtils.nullToEmpty((String) outputData.get("linkedReceiptCode"));
                    info.ticket = ClientUtils.nullToEmpty((String) outputData.get("ticket"));
                    info.errorCode = ClientUtils.lastErrorCode;
                }
                info.errorMessage = ClientUtils.lastErrorMessage;
            }
        } else {
            info.errorCode = settingsInfo.errorCode;
            info.errorMessage = settingsInfo.errorMessage;
        }

        AppLogger.logEvent(
                "certStatus:" + info.certStatus +
                        " certRevocationTime:" + info.certRevocationTime +
                        " certRevocationReason:" + info.certRevocationReason +
                        " certRevocationExpiresIn:" + info.certRevocationExpiresIn +
                        " certReceiptCode:" + info.certReceiptCode +
                        " linkingResultStatus:" + info.linkingResultStatus +
                        " linkedReceiptCode:" + info.linkedReceiptCode +
                        " ticket:" + info.ticket +
                        " errorCode:" + info.errorCode +
                        " errorMessage:" + info.errorMessage + " ", new Throwable().getStackTrace());
        return info;
    }

    /**
     * Same keys again, returned as ResponseOldCertSerialUserCert for checkOldCertSerialUserCert
     * and its Ticket variant.
     */
    public final ResponseOldCertSerialUserCert queryOldCertSerialUserCert(String requestType, String pinNumber) {
        AppLogger.logEvent("", new Throwable().getStackTrace());
        Map<String, Object> inputData = new HashMap<String, Object>();
        Map<String, Object> outputData = new HashMap<String, Object>();
        ResponseOldCertSerialUserCert info = new ResponseOldCertSerialUserCert();
        inputData.put("requestType", requestType);
        inputData.put("pinNumber", pinNumber);
        ResponseSettings settingsInfo = getSettings();
        if (settingsInfo.errorCode.equals("")) { //正常終了の場合のみ処理を実行する
            outputData = readCard(inputData);
            if ( outputData != null) {
                // Cancellation leaves the certificate fields unset and records only the error
                // code.
                if (cancelled) {
                    info.errorCode = ClientUtils.lastErrorCode;
                } else {
                    //旧証明書シリアル番号(利用者証明用)を取得
                    info.certStatus = ClientUtils.nullToEmpty((String) outputData.get("certStatus"));
                    info.certRevocationTime = ClientUtils.nullToEmpty((String) outputData.get("certRevocationTime"));
                    info.certRevocationReason = ClientUtils.nullToEmpty((String) outputData.get("certRevocationReason"));
                    info.certRevocationExpiresIn = ClientUtils.nullToEmpty((String) outputData.get("certRevocationExpiresIn"));
                    info.certReceiptCode = ClientUtils.nullToEmpty((String) outputData.get("certReceiptCode"));
                    info.linkingResultStatus = ClientUtils.nullToEmpty((String) outputData.get("linkingResultStatus"));
                    info.linkedReceiptCode = ClientUtils.nullToEmpty((String) outputData.get("linkedReceiptCode"));
                    info.ticket = ClientUtils.nullToEmpty((String) outputData.get("ticket"));
                    info.errorCode = ClientUtils.lastErrorCode;
                }
                info.errorMessage = ClientUtils.lastErrorMessage;
            }
        } else {
            info.errorCode = settingsInfo.errorCode;
            info.errorMessage = settingsInfo.errorMessage;
        }

        AppLogger.logEvent(
                "certStatus:" + info.certStatus +
                        " certRevocationTime:" + info.certRevocationTime +
                        " certRevocationReason:" + info.certRevocationReason +
                        " certRevocationExpiresIn:" + info.certRevocationExpiresIn +
                        " certReceiptCode:" + info.certReceiptCode +
                        " linkingResultStatus:" + info.linkingResultStatus +
                        " linkedReceiptCode:" + info.linkedReceiptCode +
                        " ticket:" + info.ticket +
                        " errorCode:" + info.errorCode +
                        " errorMessage:" + info.errorMessage + " ", new Throwable().getStackTrace());
        return info;
    }


    /**
     設定情報取得
     @return 設定情報を返却します
     */
    public ResponseSettings getSettings() {
        // Unlike the query helpers, this method has no settings gate and no cancelled check; it
        // calls readCard once and copies whatever comes back.
        AppLogger.logEvent("========== getSettings() Start ==========", new Throwable().getStackTrace());
        // Only requestType is put in the map; no PIN is sent for this read.
        Map<String, Object> inputData = new HashMap<String, Object>();
        Map<String, Object> outputData;
        ResponseSettings info = new ResponseSettings();
        inputData.put("requestType", "getSettings");
        // Every query helper reaches this call before its own readCard, so this read always comes
        // first in a query.
        outputData = readCard(inputData);
        // When readCard returns null, no field is assigned and the object is returned as its
        // constructor left it.
        if (outputData != null) {
            info.uiCustomize = ClientUtils.nullToEmpty((String) outputData.get("uiCustomize"));
            info.tosOfService = ClientUtils.nullToEmpty((String) outputData.get("tosOfService"));
            info.ticket = ClientUtils.nullToEmpty((String) outputData.get("ticket"));
            // The helpers compare this code with the empty string to decide whether to go on to
            // the data read.
            info.errorCode = ClientUtils.lastErrorCode;
            info.errorMessage = ClientUtils.lastErrorMessage;
        }
        AppLogger.logEvent(
                "uiCustomize:" + info.uiCustomize +
                        " tosOfService:" + info.tosOfService +
                        " ticket:" + info.ticket +
                        " errorCode:" + info.errorCode +
                        " errorMessage:" + info.errorMessage + " ", new Throwable().getStackTrace());
        AppLogger.logEvent("========== getSettings() End ==========", new Throwable().getStackTrace());
        return info;
    }

    /**
     * Fills a certificate status response that also carries name, gender, address and birthday.
     * Used by checkRevocationSignCert and its Ticket variant.
     */
    public final ResponseSignCert queryRevocationSignCert(String requestType, String pinNumber) {
        AppLogger.logEvent("", new Throwable().getStackTrace());
        Map<String, Object> inputData = new HashMap<String, Object>();
        Map<String, Object> outputData;
        ResponseSignCert info = new ResponseSignCert();
        inputData.put("requestType", requestType);
        inputData.put("pinNumber", pinNumber);
        ResponseSettings settingsInfo = getSettings();
        if (settingsInfo.errorCode.equals("")) { //正常終了の場合のみ処理を実行する
            outputData = readCard(inputData);
            // A null map leaves both the certificate and the personal fields as constructed.
            if (outputData != null) {
                // On cancellation, neither the certificate data nor the personal data is copied.
                if (cancelled) {
                    info.errorCode = ClientUtils.lastErrorCode;
                } else {
                    //署名用電子証明書情報を取得
                    info.certStatus = ClientUtils.nullToEmpty((String) outputData.get("certStatus"));
                    info.certRevocationTime = ClientUtils.nullToEmpty((String) outputData.get("certRevocationTime"));
                    info.certRevocationReason = ClientUtils.nullToEmpty((String) outputData.get("certRevocationReason"));
                    info.certRevocationExpiresIn = ClientUtils.nullToEmpty((String) outputData.get("certRevocationExpiresIn"));
                    info.certReceiptCode = ClientUtils.nullToEmpty((String) outputData.get("certReceiptCode"));
                    // The basic items arrive in the same map as the certificate status;
                    // ResponseSignCert is the only response type in this class that holds both.
                    info.name = ClientUtils.nullToEmpty((String) outputData.get("name"));
                    info.gender = ClientUtils.nullToEmpty((String) outputData.get("gender"));
                    info.address = ClientUtils.nullToEmpty((String) outputData.get("address"));
                    info.birthday = ClientUtils.nullToEmpty((String) outputData.get("birthday"));
                    info.ticket = ClientUtils.nullToEmpty((String) outputData.get("ticket"));
                    info.errorCode = ClientUtils.lastErrorCode;
                }
                info.errorMessage = ClientUtils.lastErrorMessage;
            }
        } else {
            info.errorCode = settingsInfo.errorCode;
            info.errorMessage = settingsInfo.errorMessage;
        }

        // Logs gender and birthday alongside the certificate fields, but not name or address.
        AppLogger.logEvent(
                "certStatus:" + info.certStatus +
                        " certRevocationTime:" + info.certRevocationTime +
                        " certRevocationReason:" + info.certRevocationReason +
                        " certRevocationExpiresIn:" + info.certRevocationExpiresIn +
                        " certReceiptCode:" + info.certReceiptCode +
                        " gender:" + info.gender +
                        " birthday:" + info.birthday +
                        " ticket:" + info.ticket +
                        " errorCode:" + info.errorCode +
                        " errorMessage:" + info.errorMessage + " ", new Throwable().getStackTrace());
        return info;
    }

    /**
     * Like queryRevocationSignCert but without the four basic items: certificate status,
     * revocation data, receipt code and ticket only.
     */
    public final ResponseUserCert queryRevocationUserCert(String requestType, String pinNumber) {
        AppLogger.logEvent("", new Throwable().getStackTrace());
        Map<String, Object> inputData = new HashMap<String, Object>();
        Map<String, Object> outputData;
        ResponseUserCert info = new ResponseUserCert();
        inputData.put("requestType", requestType);
        inputData.put("pinNumber", pinNumber);
        ResponseSettings settingsInfo = getSettings();
        if (settingsInfo.errorCode.equals("")) { //正常終了の場合のみ処理を実行する
            outputData = readCard(inputData);
            // A null map leaves the response as constructed, error fields included.
            if (outputData != null) {
                // Cancellation keeps the certificate fields unset.
                if (cancelled) {
                    info.errorCode = ClientUtils.lastErrorCode;
                } else {
                    //利用者証明用電子証明書情報を取得
                    info.certStatus = ClientUtils.nullToEmpty((String) outputData.get("certStatus"));
                    info.certRevocationTime = ClientUtils.nullToEmpty((String) outputData.get("certRevocationTime"));
                    info.certRevocationReason = ClientUtils.nullToEmpty((String) outputData.get("certRevocationReason"));
                    info.certRevocationExpiresIn = ClientUtils.nullToEmpty((String) outputData.get("certRevocationExpiresIn"));
                    info.certReceiptCode = ClientUtils.nullToEmpty((String) outputData.get("certReceiptCode"));
                    info.ticket = ClientUtils.nullToEmpty((String) outputData.get("ticket"));
                    info.errorCode = ClientUtils.lastErrorCode;
                }
                info.errorMessage = ClientUtils.lastErrorMessage;
            }
        } else {
            info.errorCode = settingsInfo.errorCode;
            info.errorMessage = settingsInfo.errorMessage;
        }

        // Logs every copied field plus the error fields.
        AppLogger.logEvent(
                "certStatus:" + info.certStatus +
                        " certRevocationTime:" + info.certRevocationTime +
                        " certRevocationReason:" + info.certRevocationReason +
                        " certRevocationExpiresIn:" + info.certRevocationExpiresIn +
                        " certReceiptCode:" + info.certReceiptCode +
                        " ticket:" + info.ticket +
                        " errorCode:" + info.errorCode +
                        " errorMessage:" + info.errorMessage + " ", new Throwable().getStackTrace());
        return info;
    }

    /**
     * IdaasSDKの初期処理
     * @param  accessToken  アクセストークン
     * @param  serviceApiKey  APIキー
     * @param  serviceApiSubKey  APIサブキー
     * @param  redirectUri  リダイレクト先URI
     * @return 成功：「OK」 accessTokenまたはserviceApiKeyがnullの場合：「NG」
     */
    public String init(String accessToken, String serviceApiKey, String serviceApiSubKey, String redirectUri) {
        // Sets up the session for all later queries. accessToken and serviceApiKey are required; a
        // null in either returns "NG" and leaves config, session and the flags from any earlier
        // init untouched.
        AppLogger.logEvent("========== init Start ==========", new Throwable().getStackTrace());

        // Unlike the queries, init never calls readCard; this map only feeds the local variables
        // read back below.
        Map<String, Object> inputData = new HashMap<String, Object>();
        inputData.put("requestType", "initialize");
        inputData.put("accessToken",accessToken);
        inputData.put("redirectUri", redirectUri);
        inputData.put("serviceApiKey", serviceApiKey);
        inputData.put("serviceApiSubKey", serviceApiSubKey);

        Map<String, Object> outputData = new HashMap<String, Object>();
        // Starts as NG and changes to OK only inside the null check below.
        String result = "NG";

        // The redirect URI goes to the session; null becomes an empty string.
        String redirectUriInit = ClientUtils.nullToEmpty((String) inputData.get("redirectUri"));
        // accessToken and serviceApiKey stay null when missing so the check below can reject them,
        // while the sub key, like the redirect URI, becomes an empty string and never blocks init.
        String accessTokenInit = (String) inputData.get("accessToken");
        String serviceApiKeyInit = (String) inputData.get("serviceApiKey");
        String serviceApiSubKeyInit = ClientUtils.nullToEmpty((String) inputData.get("serviceApiSubKey"));

        // Example: init(null, "k", "s", null) returns NG with nothing changed, and init("t", "k",
        // null, null) returns OK with an empty sub key and an empty redirect URI.
        if (accessTokenInit != null && serviceApiKeyInit != null) {
            // Each successful init replaces config and session, so a second init drops the
            // previous session objects.
            config = new ClientConfig(accessTokenInit, serviceApiKeyInit, serviceApiSubKeyInit, context);
            // セッション情報生成
            CardClient client = new IdaasBridge(accessTokenInit, serviceApiKeyInit, serviceApiSubKeyInit, context);
            // session now refers to the same IdaasBridge object as client, so the listener and
            // redirect assignments that follow apply to the session itself.
            session = client;
            //コールバック関数登録
            client.cardDataListener = this;
            // Both listener fields of the client are set to this instance, just as the constructor
            // passed this instance to setCallback.
            client.cardReaderListener = this;
            // The redirect URI is set after the listeners, on the same client instance that became
            // the session.
            client.redirectUri = redirectUriInit;

            //ここでクラス変数を初期化
            cancelled = false;
            // Every query helper branches on cancelled after readCard, so init starts it at false,
            // clearing cardData and ready along with it.
            cardData = null;
            ready = false;
            result = "OK";
        }
        // result passes through outputData and is read straight back, so the returned value is
        // still exactly OK or NG.
        outputData.put("result", result);
        result = (String) outputData.get("result");

        AppLogger.logEvent("result:" + result, new Throwable().getStackTrace());
        AppLogger.logEvent("========== init() SDK End ==========", new Throwable().getStackTrace());
        // init flushes the log itself, as the public get and check wrappers do; the query helpers
        // and getSettings only write entries.
        AppLogger.flushLog();
        return result;
    }

    /**
     * Returns only individualNumber, ticket and the error fields. Used by getIndividualNumber and
     * its Ticket variant.
     */
    public final ResponseIndividualNumber queryIndividualNumber(String requestType, String pinNumber) {
        AppLogger.logEvent("", new Throwable().getStackTrace());
        Map<String, Object> inputData = new HashMap<String, Object>();
        Map<String, Object> outputData;
        ResponseIndividualNumber info = new ResponseIndividualNumber();
        inputData.put("requestType", requestType);
        inputData.put("pinNumber", pinNumber);
        ResponseSettings settingsInfo = getSettings();
        if (settingsInfo.errorCode.equals("")) { //正常終了の場合のみ処理を実行する
            outputData = readCard(inputData);
            // A null map leaves both the individual number and the error fields as constructed.
            if (outputData != null) {
                // On cancellation, the individual number is not copied.
                if (cancelled) {
                    info.errorCode = ClientUtils.lastErrorCode;
                } else {
                    //個人番号を取得
                    info.individualNumber = ClientUtils.nullToEmpty((String) outputData.get("individualNumber"));
                    info.ticket = ClientUtils.nullToEmpty((String) outputData.get("ticket"));
                    info.errorCode = ClientUtils.lastErrorCode;
                }
                info.errorMessage = ClientUtils.lastErrorMessage;
            }
        } else {
            info.errorCode = settingsInfo.errorCode;
            info.errorMessage = settingsInfo.errorMessage;
        }

        // Logs only ticket and the error fields; the individual number is not written to the log.
        AppLogger.logEvent(
                "ticket:" + info.ticket +
                        " errorCode:" + info.errorCode +
                        " errorMessage:" + info.errorMessage + " ", new Throwable().getStackTrace());
        return info;
    }

    /**
     * The only helper with a third argument: the caller's individual number is sent alongside
     * requestType and pinNumber.
     */
    public final ResponseCardFaceInfoIndividualNumber queryCardFaceInfoIndividualNumber(String requestType, String pinNumber, String individualNumber) {
        AppLogger.logEvent("", new Throwable().getStackTrace());
        Map<String, Object> inputData = new HashMap<String, Object>();
        Map<String, Object> outputData;
        ResponseCardFaceInfoIndividualNumber info = new ResponseCardFaceInfoIndividualNumber();
        inputData.put("requestType", requestType);
        inputData.put("pinNumber", pinNumber);
        // The number goes into the map under the key myNumber, not individualNumber.
        inputData.put("myNumber", individualNumber);
        ResponseSettings settingsInfo = getSettings();
        if (settingsInfo.errorCode.equals("")) { //正常終了の場合のみ処理を実行する
            outputData = readCard(inputData);
            // A null map leaves every field, the image strings included, as constructed.
            if (outputData != null) {
                // On cancellation, the card-face fields are not copied.
                if (cancelled) {
                    info.errorCode = ClientUtils.lastErrorCode;
                } else {
                    //カード券面情報＋個人番号を取得
                    info.ticket = ClientUtils.nullToEmpty((String) outputData.get("ticket"));
                    info.birthday = ClientUtils.nullToEmpty((String) outputData.get("birthday"));
                    info.gender = ClientUtils.nullToEmpty((String) outputData.get("gender"));
                    info.publicKeyInternalAuthentication = ClientUtils.nullToEmpty((String) outputData.get("publicKeyInternalAuthentication"));
                    info.imageName = ClientUtils.nullToEmpty((String) outputData.get("imageName"));
                    info.imageAddress = ClientUtils.nullToEmpty((String) outputData.get("imageAddress"));
                    info.imageFace = ClientUtils.nullToEmpty((String) outputData.get("imageFace"));
                    // imageIndividualNumber is an image string. The map's individualNumber key is
                    // not read by this helper.
                    info.imageIndividualNumber = ClientUtils.nullToEmpty((String) outputData.get("imageIndividualNumber"));
                    info.expireIn = ClientUtils.nullToEmpty((String) outputData.get("expireIn"));
                    info.securityCode = ClientUtils.nullToEmpty((String) outputData.get("securityCode"));
                    info.errorCode = ClientUtils.lastErrorCode;
                }
                info.errorMessage = ClientUtils.lastErrorMessage;
            }
        } else {
            info.errorCode = settingsInfo.errorCode;
            info.errorMessage = settingsInfo.errorMessage;
        }

        // The image strings are not logged; birthday, gender, expireIn, securityCode, ticket and
        // the error fields are.
        AppLogger.logEvent(
                "birthday:" + info.birthday +
                        " gender:" + info.gender +
                        " expireIn:" + info.expireIn +
                        " securityCode:" + info.securityCode +
                        " ticket:" + info.ticket +
                        " errorCode:" + info.errorCode +
                        " errorMessage:" + info.errorMessage + " ", new Throwable().getStackTrace());
        return info;
    }

    /**
     * Passes the Android Context to CardReadController, then hands this instance to setCallback.
     * In this class, config and session are assigned only in init.
     */
    public IDaaSClientJpki(Context context) {
        super(context);
        setCallback(this);
    }

    /**
     証明書シリアル番号(署名用)取得
     @return 証明書シリアル番号(署名用)を返却します
     */
    public ResponseCertSerialSignCert checkCertSerialSignCert(String callerPinNumber) {
        // Each public check and get wrapper follows this shape: a start marker, one query call, an
        // end marker, then flushLog. The response is returned unchanged.
        AppLogger.logEvent("========== checkCertSerialSignCert() Start ==========", new Throwable().getStackTrace());
        // The request type string sent for this call is checkCertSerialSignCert.
        ResponseCertSerialSignCert info = queryCertSerialSignCert("checkCertSerialSignCert", callerPinNumber);
        AppLogger.logEvent("========== checkCertSerialSignCert() End ==========", new Throwable().getStackTrace());
        AppLogger.flushLog();
        return info;
    }

    /**
     * Runs the same query with request type checkCertSerialSignCertTicket, then keeps only ticket,
     * errorCode and errorMessage; the certificate fields read from the card are dropped along with
     * the full response.
     */
    public ResponseTicket checkCertSerialSignCertTicket(String callerPinNumber) {
        AppLogger.logEvent("========== checkCertSerialSignCertTicket() Start ==========", new Throwable().getStackTrace());
        ResponseCertSerialSignCert reqInfo = queryCertSerialSignCert("checkCertSerialSignCertTicket", callerPinNumber);
        ResponseTicket info = new ResponseTicket();
        // Copied after the query returns, so on a settings failure or a null map these three
        // fields are whatever the full response held.
        info.ticket = reqInfo.ticket;
        info.errorCode = reqInfo.errorCode;
        info.errorMessage = reqInfo.errorMessage;
        AppLogger.logEvent("========== checkCertSerialSignCertTicket() End ==========", new Throwable().getStackTrace());
        AppLogger.flushLog();
        return info;
    }

    /**
     * Wraps queryCertSerialUserCert with request type checkCertSerialUserCert and returns its full
     * response.
     */
    public ResponseCertSerialUserCert checkCertSerialUserCert(String callerPinNumber) {
        AppLogger.logEvent("========== checkCertSerialUserCert() Start ==========", new Throwable().getStackTrace());
        ResponseCertSerialUserCert info = queryCertSerialUserCert("checkCertSerialUserCert", callerPinNumber);
        AppLogger.logEvent("========== checkCertSerialUserCert() End ==========", new Throwable().getStackTrace());
        AppLogger.flushLog();
        return info;
    }

    /**
     * Same narrowing as the other Ticket wrappers: from the user certificate query, only ticket
     * and the two error fields survive.
     */
    public ResponseTicket checkCertSerialUserCertTicket(String callerPinNumber) {
        AppLogger.logEvent("========== checkCertSerialUserCertTicket() Start ==========", new Throwable().getStackTrace());
        ResponseCertSerialUserCert reqInfo = queryCertSerialUserCert("checkCertSerialUserCertTicket", callerPinNumber);
        ResponseTicket info = new ResponseTicket();
        info.ticket = reqInfo.ticket;
        info.errorCode = reqInfo.errorCode;
        info.errorMessage = reqInfo.errorMessage;
        AppLogger.logEvent("========== checkCertSerialUserCertTicket() End ==========", new Throwable().getStackTrace());
        AppLogger.flushLog();
        return info;
    }

    /**
     * Wraps queryOldCertSerialSignCert with request type checkOldCertSerialSignCert.
     */
    public ResponseOldCertSerialSignCert checkOldCertSerialSignCert(String callerPinNumber) {
        AppLogger.logEvent("========== checkRevocationSignCertTicket() Start ==========", new Throwable().getStackTrace());
        ResponseOldCertSerialSignCert info = queryOldCertSerialSignCert("checkOldCertSerialSignCert", callerPinNumber);
        AppLogger.logEvent("========== checkRevocationSignCertTicket() End ==========", new Throwable().getStackTrace());
        AppLogger.flushLog();
        return info;
    }

    /**
     * Narrows the old signing certificate response to ticket and error fields.
     */
    public ResponseTicket checkOldCertSerialSignCertTicket(String callerPinNumber) {
        AppLogger.logEvent("========== checkOldCertSerialSignCertTicket() Start ==========", new Throwable().getStackTrace());
        ResponseOldCertSerialSignCert reqInfo = queryOldCertSerialSignCert("checkOldCertSerialSignCertTicket", callerPinNumber);
        ResponseTicket info = new ResponseTicket();
        info.ticket = reqInfo.ticket;
        info.errorCode = reqInfo.errorCode;
        info.errorMessage = reqInfo.errorMessage;
        AppLogger.logEvent("========== checkOldCertSerialSignCertTicket() End ==========", new Throwable().getStackTrace());
        AppLogger.flushLog();
        return info;
    }

    /**
     * Wraps queryOldCertSerialUserCert with request type checkOldCertSerialUserCert.
     */
    public ResponseOldCertSerialUserCert checkOldCertSerialUserCert(String callerPinNumber) {
        AppLogger.logEvent("========== checkOldCertSerialUserCert() Start ==========", new Throwable().getStackTrace());
        ResponseOldCertSerialUserCert info = queryOldCertSerialUserCert("checkOldCertSerialUserCert", callerPinNumber);
        AppLogger.logEvent("========== checkOldCertSerialUserCert() End ==========", new Throwable().getStackTrace());
        AppLogger.flushLog();
        return info;
    }

    /**
     * Narrows the old user certificate response to ticket and error fields.
     */
    public ResponseTicket checkOldCertSerialUserCertTicket(String callerPinNumber) {
        AppLogger.logEvent("========== checkOldCertSerialUserCertTicket() Start ==========", new Throwable().getStackTrace());
        ResponseOldCertSerialUserCert reqInfo = queryOldCertSerialUserCert("checkOldCertSerialUserCertTicket", callerPinNumber);
        ResponseTicket info = new ResponseTicket();
        info.ticket = reqInfo.ticket;
        info.errorCode = reqInfo.errorCode;
        info.errorMessage = reqInfo.errorMessage;
        AppLogger.logEvent("========== checkOldCertSerialUserCertTicket() End ==========", new Throwable().getStackTrace());
        AppLogger.flushLog();
        return info;
    }

    /*
     * 署名用電子証明書情報取得・署名用電子証明書情報取得（チケット発行）
     */
    public ResponseSignCert checkRevocationSignCert(String callerPinNumber) {
        AppLogger.logEvent("========== checkRevocationSignCert() Start ==========", new Throwable().getStackTrace());
        // The request type sent is checkRevocationSignCerts, with a trailing s; any code matching
        // on this string must use that exact text.
        ResponseSignCert info = queryRevocationSignCert("checkRevocationSignCerts", callerPinNumber);
        AppLogger.logEvent("========== checkRevocationSignCert() End ==========", new Throwable().getStackTrace());
        AppLogger.flushLog();
        return info;
    }

    /**
     * Sends checkRevocationSignCertsTicket, then keeps ticket and error fields, dropping the
     * personal data the query copied.
     */
    public ResponseTicket checkRevocationSignCertTicket(String callerPinNumber) {
        AppLogger.logEvent("========== checkRevocationSignCertTicket() Start ==========", new Throwable().getStackTrace());
        ResponseSignCert reqInfo = queryRevocationSignCert("checkRevocationSignCertsTicket", callerPinNumber);
        ResponseTicket info = new ResponseTicket();
        info.ticket = reqInfo.ticket;
        info.errorCode = reqInfo.errorCode;
        info.errorMessage = reqInfo.errorMessage;
        AppLogger.logEvent("========== checkRevocationSignCertTicket() End ==========", new Throwable().getStackTrace());
        AppLogger.flushLog();
        return info;
    }

    /*
     * 利用者証明用証明書情報取得・利用者証明用証明書情報取得（チケット発行）
     */
    public ResponseUserCert checkRevocationUserCert(String callerPinNumber) {
        AppLogger.logEvent("========== checkRevocationUserCert() Start ==========", new Throwable().getStackTrace());
        // The request type sent is checkRevocationUserCerts, again with a trailing s.
        ResponseUserCert info = queryRevocationUserCert("checkRevocationUserCerts", callerPinNumber);
        AppLogger.logEvent("========== checkRevocationUserCert() End ==========", new Throwable().getStackTrace());
        AppLogger.flushLog();
        return info;
    }

    /**
     * Sends checkRevocationUserCertsTicket and narrows the result to ticket and error fields.
     */
    public ResponseTicket checkRevocationUserCertTicket(String callerPinNumber) {
        AppLogger.logEvent("========== checkRevocationUserCertTicket() Start ==========", new Throwable().getStackTrace());
        ResponseUserCert reqInfo = queryRevocationUserCert("checkRevocationUserCertsTicket", callerPinNumber);
        ResponseTicket info = new ResponseTicket();
        info.ticket = reqInfo.ticket;
        info.errorCode = reqInfo.errorCode;
        info.errorMessage = reqInfo.errorMessage;
        AppLogger.logEvent("========== checkRevocationUserCertTicket() End ==========", new Throwable().getStackTrace());
        AppLogger.flushLog();
        return info;
    }

    /**
     * Wraps queryBasic4InfoIndividualNumber with request type getBasic4InfoIndividualNumber and
     * returns the full personal data.
     */
    public ResponseBasic4infoIndividualNumber getBasic4InfoIndividualNumber(String callerPinNumber) {
        AppLogger.logEvent("========== getBasic4InfoIndividualNumber() Start ==========", new Throwable().getStackTrace());
        ResponseBasic4infoIndividualNumber info = queryBasic4InfoIndividualNumber("getBasic4InfoIndividualNumber", callerPinNumber);
        AppLogger.logEvent("========== getBasic4InfoIndividualNumber() End ==========", new Throwable().getStackTrace());
        AppLogger.flushLog();
        return info;
    }

    /**
     * Keeps only ticket and error fields, so name, address and the individual number read by the
     * query are not returned.
     */
    public ResponseTicket getBasic4InfoIndividualNumberTicket(String callerPinNumber) {
        AppLogger.logEvent("========== getBasic4InfoIndividualNumberTicket() Start ==========", new Throwable().getStackTrace());
        ResponseBasic4infoIndividualNumber reqInfo = queryBasic4InfoIndividualNumber("getBasic4InfoIndividualNumberTicket", callerPinNumber);
        ResponseTicket info = new ResponseTicket();
        info.ticket = reqInfo.ticket;
        info.errorCode = reqInfo.errorCode;
        info.errorMessage = reqInfo.errorMessage;
        AppLogger.logEvent("========== getBasic4InfoIndividualNumberTicket() End ==========", new Throwable().getStackTrace());
        AppLogger.flushLog();
        return info;
    }

    /**
     基本4情報取得
     @param  callerPinNumber  暗証番号
     @return 基本４情報取得情報を返却します
     */
    public ResponseBasic4info getBasic4info(String callerPinNumber) {
        AppLogger.logEvent("========== getBasic4info() Start ==========", new Throwable().getStackTrace());
        // The request type sent is getBase4Information, which differs in spelling from the method
        // name.
        ResponseBasic4info info = queryBasic4Info("getBase4Information", callerPinNumber);
        AppLogger.logEvent("========== getBasic4info() End ==========", new Throwable().getStackTrace());
        AppLogger.flushLog();
        return info;
    }

    /**
     * Sends getBase4InformationTicket and narrows the basic-items response to ticket and error
     * fields.
     */
    public ResponseTicket getBasic4infoTicket(String callerPinNumber) {
        AppLogger.logEvent("========== getBasic4infoTicket() Start ==========", new Throwable().getStackTrace());
        ResponseBasic4info reqInfo = queryBasic4Info("getBase4InformationTicket", callerPinNumber);
        ResponseTicket info = new ResponseTicket();
        info.ticket = reqInfo.ticket;
        info.errorCode = reqInfo.errorCode;
        info.errorMessage = reqInfo.errorMessage;
        AppLogger.logEvent("========== getBasic4infoTicket() End ==========", new Throwable().getStackTrace());
        AppLogger.flushLog();
        return info;
    }

    /**
     カード券面情報取得
     @param  callerPinNumber  暗証番号
     @return カード券面情報を返却します
     */
    public ResponseCardFaceInfo getCardFaceInfo(String callerPinNumber) {
        AppLogger.logEvent("========== getCardFaceInfo() Start ==========", new Throwable().getStackTrace());
        // Wraps queryCardFaceInfo with request type getCardFaceInfo and returns images, key and
        // dates unchanged.
        ResponseCardFaceInfo info = queryCardFaceInfo("getCardFaceInfo", callerPinNumber);
        AppLogger.logEvent("========== getCardFaceInfo() End ==========", new Throwable().getStackTrace());
        AppLogger.flushLog();
        return info;
    }

    /**
     * Passes the caller's individual number through to the helper, which sends it under myNumber.
     */
    public ResponseCardFaceInfoIndividualNumber getCardFaceInfoIndividualNumber(String callerPinNumber, String individualNumber) {
        AppLogger.logEvent("========== getCardFaceInfoIndividualNumber() Start ==========", new Throwable().getStackTrace());
        ResponseCardFaceInfoIndividualNumber info = queryCardFaceInfoIndividualNumber("getCardFaceInfoIndividualNumber", callerPinNumber, individualNumber);
        AppLogger.logEvent("========== getCardFaceInfoIndividualNumber() End ==========", new Throwable().getStackTrace());
        AppLogger.flushLog();
        return info;
    }

    /**
     * Same card-face read with the Ticket request type; the image strings are dropped and only
     * ticket and error fields are returned.
     */
    public ResponseTicket getCardFaceInfoIndividualNumberTicket(String callerPinNumber, String individualNumber) {
        AppLogger.logEvent("========== getCardFaceInfoIndividualNumberTicket() Start ==========", new Throwable().getStackTrace());
        ResponseCardFaceInfoIndividualNumber reqInfo = queryCardFaceInfoIndividualNumber("getCardFaceInfoIndividualNumberTicket", callerPinNumber, individualNumber);
        ResponseTicket info = new ResponseTicket();
        info.ticket = reqInfo.ticket;
        info.errorCode = reqInfo.errorCode;
        info.errorMessage = reqInfo.errorMessage;
        AppLogger.logEvent("========== getCardFaceInfoIndividualNumberTicket() End ==========", new Throwable().getStackTrace());
        AppLogger.flushLog();
        return info;
    }

    /**
     * Narrows the card-face response to ticket and error fields after a getCardFaceInfoTicket
     * read.
     */
    public ResponseTicket getCardFaceInfoTicket(String callerPinNumber) {
        AppLogger.logEvent("========== getCardFaceInfoTicket() Start ==========", new Throwable().getStackTrace());
        ResponseCardFaceInfo reqInfo = queryCardFaceInfo("getCardFaceInfoTicket", callerPinNumber);
        ResponseTicket info = new ResponseTicket();
        info.ticket = reqInfo.ticket;
        info.errorCode = reqInfo.errorCode;
        info.errorMessage = reqInfo.errorMessage;
        AppLogger.logEvent("========== getCardFaceInfoTicket() End ==========", new Throwable().getStackTrace());
        AppLogger.flushLog();
        return info;
    }

    /**
     個人番号取得
     @return 個人番号を返却します
     */
    public ResponseIndividualNumber getIndividualNumber(String callerPinNumber) {
        AppLogger.logEvent("========== getIndividualNumber() Start ==========", new Throwable().getStackTrace());
        // Wraps queryIndividualNumber with request type getIndividualNumber.
        ResponseIndividualNumber info = queryIndividualNumber("getIndividualNumber", callerPinNumber);
        AppLogger.logEvent("========== getIndividualNumber() End ==========", new Throwable().getStackTrace());
        AppLogger.flushLog();
        return info;
    }

    /**
     * Sends getIndividualNumberTicket and keeps only ticket and error fields, so the individual
     * number itself is not returned.
     */
    public ResponseTicket getIndividualNumberTicket(String callerPinNumber) {
        AppLogger.logEvent("========== getIndividualNumberTicket() Start ==========", new Throwable().getStackTrace());
        ResponseIndividualNumber reqInfo = queryIndividualNumber("getIndividualNumberTicket", callerPinNumber);
        ResponseTicket info = new ResponseTicket();
        info.ticket = reqInfo.ticket;
        info.errorCode = reqInfo.errorCode;
        info.errorMessage = reqInfo.errorMessage;
        AppLogger.logEvent("========== getIndividualNumberTicket() End ==========", new Throwable().getStackTrace());
        AppLogger.flushLog();
        return info;
    }

}
