/*
 * Holds checkOldCertSerialSignCert's answer: the sign certificate's status and receipt code with
 * its link to an older certificate, which the service reports in linkingResultStatus and
 * linkedReceiptCode.
 */
package com.welterel.idaasclient;

/**
 * Result of one SDK call, as the host app receives it. Every field starts as "".
 */
public class ResponseOldCertSerialSignCert {
    public String certStatus = "";
    public String certRevocationTime = "";
    public String certRevocationReason = "";
    public String certRevocationExpiresIn = "";
    public String certReceiptCode = "";
    public String linkingResultStatus = "";
    public String linkedReceiptCode = "";
    public String ticket = "";
    public String errorCode = "";
    public String errorMessage = "";
}
