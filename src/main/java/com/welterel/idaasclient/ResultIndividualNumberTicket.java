/*
 * Gson-mapped result tagged get_individual_number_ticket, with a ticket period of 10. It shares
 * its one-field record type with the non-ticket result.
 */
package com.welterel.idaasclient;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Map;

/**
 * Init basicInfo 個人番号取得(サイン時・チケット) / Get Individual number Ticket, Ticket
 *
 * JSON形式クラス / JSON format class
 */
public class ResultIndividualNumberTicket {
    @SerializedName("processed_result_type")
    @Expose
    public final String processedResultType = "get_individual_number_ticket";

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
        // Only individualNumber is read from the map, and any other keys the map holds are
        // ignored.
        processedResult.individualNumber = (String)properties.get("individualNumber");
    }
}
