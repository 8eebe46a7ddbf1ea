/*
 * Gson-mapped result tagged get_card_face_info, with a ticket period of 10. Its nested record
 * holds birthday, gender, expiry, security code and three image strings, which set copies from a
 * property map. The map keys are camelCase and the JSON keys are snake_case, so imageFace, for
 * example, is written as image_face.
 */
package com.welterel.idaasclient;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Map;

/**
 * Init basicInfo 基本4情報取得(券面時) / Get input card face information
 *
 * JSON形式クラス / JSON format class
 */
public class ResultCardFaceInfo {
    @SerializedName("processed_result_type")
    @Expose
    public final String processedResultType = "get_card_face_info";

    @SerializedName("ticket_period")
    @Expose
    public Integer ticketPeriod = 10;

    @SerializedName("processed_result")
    @Expose
    public ResultCardFaceInfoProcessed processedResult = new ResultCardFaceInfoProcessed();

    /**
     * @param properties Map
     */
    public void set(Map properties) {
        // Name and address arrive only as the imageName and imageAddress strings, and set reads no
        // plain name or address key.
        processedResult.birthday = (String)properties.get("birthday");
        processedResult.expireIn = (String)properties.get("expireIn");
        processedResult.gender = (String)properties.get("gender");
        processedResult.imageAddress = (String)properties.get("imageAddress");
        processedResult.imageFace = (String)properties.get("imageFace");
        processedResult.imageName = (String)properties.get("imageName");
        processedResult.securityCode = (String)properties.get("securityCode");
    }
}
