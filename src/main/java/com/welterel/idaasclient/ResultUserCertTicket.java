/*
 * Holds the ticket variant of the user-certificate revocation result. It shares
 * ResultUserCertProcessed with ResultUserCert and differs only in its type tag. ticketPeriod
 * defaults to 10, and the nested result starts with empty strings until set is called.
 */
package com.welterel.idaasclient;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Map;

/**
 * 利用者証明書のチケットの結果格納クラス
 */
public class ResultUserCertTicket {

    /**
     * 結果種別
     */
    @SerializedName("processed_result_type")
    @Expose
    public final String processedResultType = "check_revocation_user_cert_ticket";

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
    public ResultUserCertProcessed processedResult = new ResultUserCertProcessed();

    /**
     * 結果をセットする
     *
     * @param value 結果
     */
    public void set(Map value) {
        // The empty-string defaults survive only until this call. Each of the five keys that is
        // absent turns its field into null, which Gson omits by default, and a non-String value
        // throws ClassCastException.
        this.processedResult.certStatus = (String) value.get("certStatus");
        this.processedResult.certRevocationTime = (String) value.get("certRevocationTime");
        this.processedResult.certRevocationReason = (String) value.get("certRevocationReason");
        this.processedResult.certRevocationExpiresIn = (String) value.get("certRevocationExpiresIn");
        this.processedResult.certReceiptCode = (String) value.get("certReceiptCode");
    }
}
