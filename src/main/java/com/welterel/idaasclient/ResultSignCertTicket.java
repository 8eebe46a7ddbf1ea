/*
 * Holds one signature-certificate revocation result, with ticket, for Gson to write as JSON. The
 * type tag is fixed and ticketPeriod starts at 10. processedResult is created with the object, so
 * set can fill it without a null check. Callers fill it with set and then serialize it.
 */
package com.welterel.idaasclient;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Map;

/**
 * 指定証明書用の署名用証明書及び証明書チケットの結果格納クラス
 */
public class ResultSignCertTicket {

    /**
     * 結果種別
     */
    @SerializedName("processed_result_type")
    @Expose
    public final String processedResultType = "check_revocation_sign_cert_ticket";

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
    public ResultSignCertProcessed processedResult = new ResultSignCertProcessed();

    /**
     * 結果をセットする
     *
     * @param value 結果
     */
    public void set(Map value) {
        // Each value is read by its camelCase key and cast to String. A missing key stores null,
        // and a non-String value throws ClassCastException. A null map throws NullPointerException
        // before any field changes.
        this.processedResult.certStatus = (String) value.get("certStatus");
        this.processedResult.certRevocationTime = (String) value.get("certRevocationTime");
        this.processedResult.certRevocationReason = (String) value.get("certRevocationReason");
        this.processedResult.name = (String) value.get("name");
        this.processedResult.birthday = (String) value.get("birthday");
        this.processedResult.gender = (String) value.get("gender");
        this.processedResult.address = (String) value.get("address");
        this.processedResult.certRevocationExpiresIn = (String) value.get("certRevocationExpiresIn");
        this.processedResult.certReceiptCode = (String) value.get("certReceiptCode");
    }
}
