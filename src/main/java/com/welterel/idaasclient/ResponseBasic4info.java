/*
 * Holds the holder's name, gender, address and birthday from getBasic4info, plus ticket and error
 * fields; an unset field reads as "".
 */
package com.welterel.idaasclient;

/**
 * Result of one SDK call, as the host app receives it. Every field starts as "".
 */
public class ResponseBasic4info {
    public String name = "";
    public String gender = "";
    public String address = "";
    public String birthday = "";
    public String ticket = "";
    public String errorCode = "";
    public String errorMessage = "";
}
