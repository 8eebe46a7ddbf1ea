/*
 * Gson-mapped record of birthday, gender, expiry, security code, and images of the name, address
 * and face. Empty-string defaults mean a field that is never set serializes as "" rather than
 * null.
 */
package com.welterel.idaasclient;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ResultCardFaceInfoProcessed {
    @SerializedName("birthday")
    @Expose
    public String birthday = "";

    @SerializedName("gender")
    @Expose
    public String gender = "";

    @SerializedName("image_name")
    @Expose
    public String imageName = "";

    @SerializedName("image_address")
    @Expose
    public String imageAddress = "";

    @SerializedName("image_face")
    @Expose
    public String imageFace = "";

    @SerializedName("expire_in")
    @Expose
    public String expireIn = "";

    @SerializedName("security_code")
    @Expose
    public String securityCode = "";
}
