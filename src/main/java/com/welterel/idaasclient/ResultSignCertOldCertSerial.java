/*
 * Gson-mapped result tagged check_old_cert_serial_sign_cert, with a ticket period of 10. Its
 * nested record holds the certificate status, revocation details, receipt code, linking status and
 * linked receipt code. set copies all seven from a property map, and unlike the plain sign-cert
 * result it carries no name, address, birthday or gender.
 */
package com.welterel.idaasclient;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Map;

/**
 * Init Sign Cert 旧電子証明書シリアルナンバー失効確認(サイン時) / Check Revocation Old Serial Number Sign Cert（Sign）
 *
 * JSON形式クラス / JSON Format
 */
public class ResultSignCertOldCertSerial {
    @SerializedName("processed_result_type")
    @Expose
    public final String processedResultType = "check_old_cert_serial_sign_cert";

    @SerializedName("ticket_period")
    @Expose
    public Integer ticketPeriod = 10;

    @SerializedName("processed_result")
    @Expose
    public ResultSignCertOldCertSerialProcessed processedResult = new ResultSignCertOldCertSerialProcessed();

    /**
     * @param properties Map
     */
    public void set(Map properties) {
        // The nested fields start as null rather than as empty strings, so a missing key looks the
        // same as a field that was never set.
        processedResult.certStatus = (String)properties.get("certStatus");
        processedResult.certRevocationTime = (String)properties.get("certRevocationTime");
        processedResult.certRevocationReason = (String)properties.get("certRevocationReason");
        processedResult.certRevocationExpiresIn = (String)properties.get("certRevocationExpiresIn");
        processedResult.certReceiptCode = (String)properties.get("certReceiptCode");
        processedResult.linkingResultStatus = (String)properties.get("linkingResultStatus");
        processedResult.linkedReceiptCode = (String)properties.get("linkedReceiptCode");
    }
}
