/*
 * Gson-mapped result tagged get_card_face_info_individual_number, with a ticket period of 10. Its
 * nested record holds the seven card-face strings plus an individual-number image, which set
 * copies from a property map. The call writes every field in the record, so it replaces all of the
 * empty-string defaults.
 */
package com.welterel.idaasclient;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Map;

/**
 * Init basicInfo 基本4情報取得(券面時・個人番号) / Get input card face information (individual number)
 *
 * JSON形式クラス / JSON format class
 */
public class ResultCardFaceInfoIndividualNumber {
    @SerializedName("processed_result_type")
    @Expose
    public final String processedResultType = "get_card_face_info_individual_number";

    @SerializedName("ticket_period")
    @Expose
    public Integer ticketPeriod = 10;

    @SerializedName("processed_result")
    @Expose
    public ResultCardFaceInfoIndividualNumberProcessed processedResult = new ResultCardFaceInfoIndividualNumberProcessed();

    /**
     * @param properties Map
     */
    public void set(Map properties) {
        processedResult.birthday = (String)properties.get("birthday");
        processedResult.expireIn = (String)properties.get("expireIn");
        processedResult.gender = (String)properties.get("gender");
        processedResult.imageAddress = (String)properties.get("imageAddress");
        processedResult.imageFace = (String)properties.get("imageFace");
        processedResult.imageName = (String)properties.get("imageName");
        processedResult.securityCode = (String)properties.get("securityCode");
        // Unlike the basic-info variants, the number comes as an image string under
        // imageIndividualNumber, not as individualNumber.
        processedResult.imageIndividualNumber = (String)properties.get("imageIndividualNumber");
    }
}
