/*
 * Gson-mapped record of name, address, birthday and gender. Each starts as an empty string, so a
 * field no caller sets serializes as "" and not null.
 */
package com.welterel.idaasclient;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ResultBasic4InfoProcessed {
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
}
