/*
 * Gson-mapped result tagged get_individual_number, with a ticket period of 10 and a nested record
 * that holds only the individual number.
 */
package com.welterel.idaasclient;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Map;

/**
 * Init basicInfo 個人番号取得(サイン時) / Get individual number
 *
 * JSON形式クラス / JSON format class
 */
public class ResultIndividualNumber {
    @SerializedName("processed_result_type")
    @Expose
    public final String processedResultType = "get_individual_number";

    @SerializedName("ticket_period")
    @Expose
    public Integer ticketPeriod = 10;

    @SerializedName("processed_result")
    @Expose
    public ResultIndividualNumberProcessed processedResult = new ResultIndividualNumberProcessed();

    /**
     * @param properties Map
     */
    public void set(Map properties) {
        // Reads the camelCase key individualNumber. A missing key replaces the empty default with
        // null.
        processedResult.individualNumber = (String)properties.get("individualNumber");
    }
}
