/*
 * Gson-mapped record of name, address, birthday, gender and individual number. Each defaults to an
 * empty string, so a field left unfilled serializes as "" rather than null.
 */
package com.welterel.idaasclient;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ResultBasic4InfoIndividualNumberProcessed {
    @SerializedName("name")
    @Expose
    public String name = "";

    @SerializedName("address")
    @Expose
    public String address = "";

    @SerializedName("birthday")
    @Expose
    public String birthday = "";

    @SerializedName("gender")
    @Expose
    public String gender = "";

    @SerializedName("individual_number")
    @Expose
    public String individualNumber = "";
}
