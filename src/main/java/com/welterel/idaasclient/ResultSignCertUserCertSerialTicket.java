/*
 * Holds the same seven-field linking result as ResultSignCertUserCertSerial and differs from it
 * only in its type tag, so JSON readers can tell the ticket variant apart. ticketPeriod defaults
 * to 10, and processedResult is created up front for set to fill before serialization.
 */
package com.welterel.idaasclient;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Map;

/**
 * 署名用証明書と紐づく利用者証明書のシリアル番号とチケットの結果格納クラス
 */
public class ResultSignCertUserCertSerialTicket {

    /**
     * 結果種別
     */
    @SerializedName("processed_result_type")
    @Expose
    public final String processedResultType = "check_cert_serial_sign_cert_ticket";

    /**
     * チケットの有効期限
     */
    @SerializedName("ticket_period")
    @Expose
    public Integer ticketPeriod = 10;

    /**
     * 処理結果
     */
    @SerializedName("processed_result")
    @Expose
    public ResultSignCertUserCertSerialProcessed processedResult = new ResultSignCertUserCertSerialProcessed();

    /**
     * 結果をセットする
     *
     * @param value 結果
     */
    public void set(Map value) {
        // Keys are camelCase and are read in field order, while the JSON names come from
        // @SerializedName. An absent key stores null, a non-String value throws ClassCastException
        // after the earlier fields are set, and a null map throws at once.
        this.processedResult.certStatus = (String) value.get("certStatus");
        this.processedResult.certRevocationTime = (String) value.get("certRevocationTime");
        this.processedResult.certRevocationReason = (String) value.get("certRevocationReason");
        this.processedResult.certRevocationExpiresIn = (String) value.get("certRevocationExpiresIn");
        this.processedResult.certReceiptCode = (String) value.get("certReceiptCode");
        this.processedResult.linkingResultStatus = (String) value.get("linkingResultStatus");
        this.processedResult.linkedReceiptCode = (String) value.get("linkedReceiptCode");
    }
}
