/*
 * Gson-mapped result tagged check_old_cert_serial_sign_cert_ticket, with a ticket period of 10. It
 * shares its seven-field record type with the non-ticket old-serial result. set copies the
 * certificate status, revocation time, reason, expires-in value, receipt code, linking status and
 * linked receipt code from a property map keyed in camelCase.
 */
package com.welterel.idaasclient;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Map;

/**
 * Init Sign Cert 旧電子証明書（個人番号カードのシリアルナンバーの紐づけ状況確認・チケット） / Check Revocation Old Serial Number Sign Cert (Ticket)
 *
 * JSON形式クラス / JSON format class
 */
public class ResultSignCertOldCertSerialTicket {
    @SerializedName("processed_result_type")
    @Expose
    public final String processedResultType = "check_old_cert_serial_sign_cert_ticket";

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
        // The assignments run in order, so a ClassCastException part-way through leaves the
        // earlier fields set and the later ones still null.
        processedResult.certStatus = (String)properties.get("certStatus");
        processedResult.certRevocationTime = (String)properties.get("certRevocationTime");
        processedResult.certRevocationReason = (String)properties.get("certRevocationReason");
        processedResult.certRevocationExpiresIn = (String)properties.get("certRevocationExpiresIn");
        processedResult.certReceiptCode = (String)properties.get("certReceiptCode");
        processedResult.linkingResultStatus = (String)properties.get("linkingResultStatus");
        processedResult.linkedReceiptCode = (String)properties.get("linkedReceiptCode");
    }
}
