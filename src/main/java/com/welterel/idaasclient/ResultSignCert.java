/*
 * Gson-mapped result tagged check_revocation_sign_cert, with a ticket period of 10. Its nested
 * record pairs the four basic values with the certificate status, revocation time, reason and
 * expires-in value, and a receipt code. set copies all nine values from a property map keyed in
 * camelCase into the snake_case JSON fields.
 */
package com.welterel.idaasclient;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Map;

/**
 * Init Sign Cert 電子証明書失効確認(サイン時) / Check Revocation Sign Cert（Sign）
 *
 * JSON形式クラス / JSON Format
 */
public class ResultSignCert {
    @SerializedName("processed_result_type")
    @Expose
    public final String processedResultType = "check_revocation_sign_cert";

    @SerializedName("ticket_period")
    @Expose
    public Integer ticketPeriod = 10;

    @SerializedName("processed_result")
    @Expose
    public ResultSignCertProcessed processedResult = new ResultSignCertProcessed();

    /**
     * @param properties Map
     */
    public void set(Map properties) {
        processedResult.name = (String)properties.get("name");
        processedResult.birthday = (String)properties.get("birthday");
        processedResult.gender = (String)properties.get("gender");
        processedResult.address = (String)properties.get("address");
        // Certificate values are taken as given Strings, and no status or time format is checked.
        processedResult.certStatus = (String)properties.get("certStatus");
        processedResult.certRevocationTime = (String)properties.get("certRevocationTime");
        processedResult.certRevocationReason = (String)properties.get("certRevocationReason");
        processedResult.certRevocationExpiresIn = (String)properties.get("certRevocationExpiresIn");
        processedResult.certReceiptCode = (String)properties.get("certReceiptCode");
    }
}
