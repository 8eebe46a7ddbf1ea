/*
 * Gson-mapped result tagged get_basic4info_ticket, with a ticket period of 10. It uses the same
 * four-value nested record as the non-ticket result, filled by set from a property map.
 */
package com.welterel.idaasclient;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Map;

/**
 * Init basicInfo 基本4情報取得(サイン時・チケット) / Get basic 4 information (sign, ticket)
 *
 * JSON形式クラス / JSON format class
 */
public class ResultBasic4InfoTicket {
    @SerializedName("processed_result_type")
    @Expose
    public final String processedResultType = "get_basic4info_ticket";

    @SerializedName("ticket_period")
    @Expose
    public Integer ticketPeriod = 10;

    @SerializedName("processed_result")
    @Expose
    public ResultBasic4InfoProcessed processedResult = new ResultBasic4InfoProcessed();

    /**
     * @param properties Map
     */
    public void set(Map properties) {
        // Keys are read in camelCase. A missing key stores null, and a non-String value throws
        // ClassCastException.
        processedResult.address = (String)properties.get("address");
        processedResult.birthday = (String)properties.get("birthday");
        processedResult.gender = (String)properties.get("gender");
        processedResult.name = (String)properties.get("name");
    }
}
