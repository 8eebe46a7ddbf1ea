package com.welterel.idaasclient;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * 署名用証明書と紐づく利用者証明書のシリアル番号の取得結果を格納するクラス
 */
public class ResultSignCertUserCertSerialProcessed {

    /**
     * 証明書状態
     */
    @SerializedName("cert_status")
    @Expose
    public String certStatus;

    /**
     * 無効日時
     */
    @SerializedName("cert_revocation_time")
    @Expose
    public String certRevocationTime;

    /**
     * 無効理由
     */
    @SerializedName("cert_revocation_reason")
    @Expose
    public String certRevocationReason;

    /**
     * 旧証明書状態確認可能期限
     */
    @SerializedName("cert_revocation_expires_in")
    @Expose
    public String certRevocationExpiresIn;

    /**
     * 証明書受付コード
     */
    @SerializedName("cert_receipt_code")
    @Expose
    public String certReceiptCode;

    /**
     * 紐付け結果ステータス
     */
    @SerializedName("linking_result_status")
    @Expose
    public String linkingResultStatus;

    /**
     * 紐付け先証明書受付コード
     */
    @SerializedName("linked_receipt_code")
    @Expose
    public String linkedReceiptCode;
}
