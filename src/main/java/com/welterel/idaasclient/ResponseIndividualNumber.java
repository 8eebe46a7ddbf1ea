/*
 * Holds getIndividualNumber's answer: the twelve-digit number as text, ticket and error; any field
 * left unset stays "".
 */
package com.welterel.idaasclient;

/**
 * Result of one SDK call, as the host app receives it. Every field starts as "".
 */
public class ResponseIndividualNumber {
    public String individualNumber = "";
    public String ticket = "";
    public String errorCode = "";
    public String errorMessage = "";
}
