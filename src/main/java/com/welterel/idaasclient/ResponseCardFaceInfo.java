/*
 * Holds getCardFaceInfo's answer. The images, the security code and the internal-authentication
 * public key come as Base64 text; birthday, gender and expireIn are plain text.
 */
package com.welterel.idaasclient;

/**
 * Result of one SDK call, as the host app receives it. Every field starts as "".
 */
public class ResponseCardFaceInfo {
    public String birthday = "";
    public String gender = "";
    public String publicKeyInternalAuthentication = "";
    public String imageName = "";
    public String imageAddress = "";
    public String imageFace = "";
    public String expireIn = "";
    public String securityCode = "";
    public String ticket = "";
    public String errorCode = "";
    public String errorMessage = "";
}
