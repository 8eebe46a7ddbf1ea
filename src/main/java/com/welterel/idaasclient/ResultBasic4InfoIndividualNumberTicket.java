/*
 * Gson-mapped result tagged get_basic4info_individual_number_ticket, with a ticket period of 10.
 * Its nested record of name, address, birthday, gender and individual number is filled by set from
 * a property map. It shares that record type with the non-ticket variant, and its tag is not
 * final.
 */
package com.welterel.idaasclient;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Map;

/**
 * Init basicInfo 基本4情報取得(サイン時・個人番号・チケット) / Get basic 4 information (sign, individual number, ticket)
 *
 * JSON形式クラス / JSON format class
 */
public class ResultBasic4InfoIndividualNumberTicket {
    @SerializedName("processed_result_type")
    @Expose
    public String processedResultType = "get_basic4info_individual_number_ticket";

    @SerializedName("ticket_period")
    @Expose
    public Integer ticketPeriod = 10;

    @SerializedName("processed_result")
    @Expose
    public ResultBasic4InfoIndividualNumberProcessed processedResult = new ResultBasic4InfoIndividualNumberProcessed();

    /**
     * @param properties Map
     */
    public void set(Map properties) {
        // Each key missing from the map leaves null in place of the empty-string default.
        processedResult.address = (String)properties.get("address");
        processedResult.birthday = (String)properties.get("birthday");
        processedResult.gender = (String)properties.get("gender");
        processedResult.name = (String)properties.get("name");
        processedResult.individualNumber = (String)properties.get("individualNumber");
    }
}
