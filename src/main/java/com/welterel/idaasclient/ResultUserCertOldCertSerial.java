/*
 * Holds the result of linking a user certificate to the serial number of an old certificate, for
 * Gson to write as JSON. The type tag is fixed, ticketPeriod starts at 10, and the nested result
 * object exists from construction. Callers fill it with set and then serialize it.
 */
package com.welterel.idaasclient;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Map;

/**
 * 利用者証明書と紐づく旧証明書のシリアル番号の結果格納クラス
 */
public class ResultUserCertOldCertSerial {

    /**
     * 結果種別
     */
    @SerializedName("processed_result_type")
    @Expose
    public final String processedResultType = "check_old_cert_serial_user_cert";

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
    public ResultUserCertOldCertSerialProcessed processedResult = new ResultUserCertOldCertSerialProcessed();

    /**
     * 結果をセットする
     *
     * @param value 結果
     */
    public void set(Map value) {
        // Seven values are copied from camelCase map keys into the snake_case-named JSON fields. A
        // missing key yields null, and a value that is not a String throws ClassCastException,
        // leaving the fields assigned before it already changed.
        this.processedResult.certStatus = (String) value.get("certStatus");
        this.processedResult.certRevocationTime = (String) value.get("certRevocationTime");
        this.processedResult.certRevocationReason = (String) value.get("certRevocationReason");
        this.processedResult.certRevocationExpiresIn = (String) value.get("certRevocationExpiresIn");
        this.processedResult.certReceiptCode = (String) value.get("certReceiptCode");
        this.processedResult.linkingResultStatus = (String) value.get("linkingResultStatus");
        this.processedResult.linkedReceiptCode = (String) value.get("linkedReceiptCode");
    }
}
