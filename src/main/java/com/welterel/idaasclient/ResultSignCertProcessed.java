/*
 * Gson-mapped record of the certificate status, revocation time, reason and expires-in value, the
 * receipt code, and the four basic values name, address, birthday and gender. All nine start as
 * empty strings, so any field left unset serializes as "" instead of null, unlike the old-serial
 * record, whose fields start as null.
 */
package com.welterel.idaasclient;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ResultSignCertProcessed {
    @SerializedName("cert_status")
    @Expose
    public String certStatus = "";

    @SerializedName("cert_revocation_time")
    @Expose
    public String certRevocationTime = "";

    @SerializedName("cert_revocation_reason")
    @Expose
    public String certRevocationReason = "";

    @SerializedName("cert_revocation_expires_in")
    @Expose
    public String certRevocationExpiresIn = "";

    @SerializedName("cert_receipt_code")
    @Expose
    public String certReceiptCode = "";

    @SerializedName("name")
    @Expose
    public String name = "";

    @SerializedName("address")
    @Expose
    public String address = "";

    @SerializedName("birthday")
    @Expose
    public String birthday = "";

    @SerializedName("gender")
    @Expose
    public String gender = "";
}
