/*
 * Gson-mapped record of a single individual number, defaulting to an empty string.
 */
package com.welterel.idaasclient;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ResultIndividualNumberProcessed {
    @SerializedName("individual_number")
    @Expose
    public String individualNumber = "";
}
