/*
 * Gson-mapped result carrying a fixed type tag, a ticket period of 10, and a nested record of
 * name, address, birthday and gender that set fills from a property map.
 */
package com.welterel.idaasclient;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Map;

/**
 * Init basicInfo 基本4情報取得(サイン時) / Get basic 4 information
 *
 * JSON形式クラス / JSON format class
 */
public class ResultBasic4Info {
    @SerializedName("processed_result_type")
    @Expose
    public final String processedResultType = "get_basic4info";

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
        // An absent key stores null over the empty-string default, and a value that is not a
        // String throws ClassCastException.
        processedResult.address = (String)properties.get("address");
        processedResult.birthday = (String)properties.get("birthday");
        processedResult.gender = (String)properties.get("gender");
        processedResult.name = (String)properties.get("name");
    }
}
