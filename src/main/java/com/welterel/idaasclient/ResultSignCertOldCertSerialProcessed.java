/*
 * Gson-mapped record of certificate status, revocation time, reason and expires-in value, receipt
 * code, linking status and linked receipt code. Unlike the other records here, its fields have no
 * initializer and start as null. An unset field therefore serializes as null, or is omitted when
 * Gson is not told to serialize nulls.
 */
package com.welterel.idaasclient;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ResultSignCertOldCertSerialProcessed {
    @SerializedName("cert_status")
    @Expose
    public String certStatus;

    @SerializedName("cert_revocation_time")
    @Expose
    public String certRevocationTime;

    @SerializedName("cert_revocation_reason")
    @Expose
    public String certRevocationReason;

    @SerializedName("cert_revocation_expires_in")
    @Expose
    public String certRevocationExpiresIn;

    @SerializedName("cert_receipt_code")
    @Expose
    public String certReceiptCode;

    @SerializedName("linking_result_status")
    @Expose
    public String linkingResultStatus;

    @SerializedName("linked_receipt_code")
    @Expose
    public String linkedReceiptCode;
}
