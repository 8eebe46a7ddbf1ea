/*
 * Holds a ticket job's answer; the ticket is the key under which the service keeps the processed
 * result.
 */
package com.welterel.idaasclient;

/**
 * Result of one SDK call, as the host app receives it. Every field starts as "".
 */
public class ResponseTicket {
    public String ticket = "";
    public String errorCode = "";
    public String errorMessage = "";
}
