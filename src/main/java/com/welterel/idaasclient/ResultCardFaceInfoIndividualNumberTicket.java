/*
 * Gson-mapped result tagged get_card_face_info_individual_number_ticket, with a ticket period of
 * 10. Its nested record holds eight card-face strings, including the individual-number image. It
 * shares that record type with the non-ticket variant, and set copies all eight values from a
 * property map keyed in camelCase.
 */
package com.welterel.idaasclient;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Map;

/**
 * Init basicInfo 基本4情報取得(券面時・個人番号・チケット) / Get input card face information (individual number, Ticket)
 *
 * JSON形式クラス / JSON format class
 */
public class ResultCardFaceInfoIndividualNumberTicket {
    @SerializedName("processed_result_type")
    @Expose
    public final String processedResultType = "get_card_face_info_individual_number_ticket";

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
        // Nothing is checked here: a missing key leaves null, and a non-String value throws
        // ClassCastException before the later fields are set.
        processedResult.birthday = (String)properties.get("birthday");
        processedResult.expireIn = (String)properties.get("expireIn");
        processedResult.gender = (String)properties.get("gender");
        processedResult.imageAddress = (String)properties.get("imageAddress");
        processedResult.imageFace = (String)properties.get("imageFace");
        processedResult.imageName = (String)properties.get("imageName");
        processedResult.securityCode = (String)properties.get("securityCode");
        processedResult.imageIndividualNumber = (String)properties.get("imageIndividualNumber");
    }
}
