/*
 * Static helpers for error logging, random strings, Base64, map value replacement and lenient Gson
 * parsing. logError keeps the latest error code and message in static fields. The Base64 methods
 * choose java.util.Base64 on API 26 and up, and android.util.Base64 below.
 */
package app.card.sign;

import android.os.Build;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.Map;
import java.util.TimeZone;

public class ClientUtils {
    /**
     * Overwritten by every logError call, so only the latest error survives.
     */
    public static String lastErrorCode;
    public static String lastErrorMessage;

    public static String randomAlphanumeric(int length) {
        StringBuilder sb = new StringBuilder(length);
        for (int index = 0; index < length; index++) {
            // Math.random() * 36 lies in [0, 36), so the cast gives an index from 0 to 35, picking
            // only uppercase letters and digits.
            sb.append("ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789".charAt((int) (Math.random() * 36.0d)));
        }
        return sb.toString();
    }

    public static void logError(String code, String detail, String message, StackTraceElement[] stackTrace) {
        lastErrorCode = code;
        int messageIndex = -1;
        // Works in two steps: the code picks an index, and the index picks the message, with
        // detail appended directly. logError("ES301", "2 more times", ...) stores "PIN
        // verification failure2 more times". An unknown code leaves the message as detail alone.
        switch (code) {
            case "ES001":
                messageIndex = 0;
                break;
            case "ES101":
                messageIndex = 1;
                break;
            case "ES102":
                messageIndex = 2;
                break;
            case "ES103":
                messageIndex = 3;
                break;
            case "ES104":
                messageIndex = 4;
                break;
            case "ES201":
                messageIndex = 5;
                break;
            case "ES301":
                messageIndex = 6;
                break;
            case "ES302":
                messageIndex = 7;
                break;
            case "ES701":
                messageIndex = 8;
                break;
            case "ES702":
                messageIndex = 9;
                break;
            case "ES703":
                messageIndex = 10;
                break;
            case "ES704":
                messageIndex = 11;
                break;
            case "ES801":
                messageIndex = 12;
                break;
            case "ES901":
                messageIndex = 13;
                break;
        }
        switch (messageIndex) {
            case 0:
                lastErrorMessage = "It is a terminal that does not support NFC" + detail;
                break;
            case 1:
                lastErrorMessage = "NFC tag read failure" + detail;
                break;
            case 2:
                lastErrorMessage = "NFC tag connection failure" + detail;
                break;
            case 3:
                lastErrorMessage = "NFC tag is different" + detail;
                break;
            case 4:
                lastErrorMessage = "NFC tag is invalid" + detail;
                break;
            case 5:
                lastErrorMessage = "APDU command error" + detail;
                break;
            case 6:
                lastErrorMessage = "PIN verification failure" + detail;
                break;
            case 7:
                lastErrorMessage = "PIN entry is locked" + detail;
                break;
            case 8:
                lastErrorMessage = "API time out Error" + detail;
                break;
            case 9:
                lastErrorMessage = "API connection failure" + detail;
                break;
            case 10:
                lastErrorMessage = "API permission Error" + detail;
                break;
            case 11:
                lastErrorMessage = "API process Error" + detail;
                break;
            case 12:
                lastErrorMessage = "Application Error" + detail;
                break;
            case 13:
                lastErrorMessage = "Cancel read" + detail;
                break;
            default:
                lastErrorMessage = detail;
                break;
        }
        // The log line uses message, not lastErrorMessage, so callers that pass "" log only the
        // code.
        String logMessage = lastErrorCode + " " + message;
        Date date = new Date();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
        simpleDateFormat.setTimeZone(TimeZone.getTimeZone("Asia/Tokyo"));
        // stackTrace[0] names the caller, since callers pass new Throwable().getStackTrace(); the
        // array must not be empty. Timestamps are in Asia/Tokyo time.
        AppLogger.appendLog("[" + simpleDateFormat.format(date) + "]", "ERROR", stackTrace[0].getClassName(), stackTrace[0].getMethodName(), String.valueOf(stackTrace[0].getLineNumber()), logMessage);
    }

    public static void logError(String code, StackTraceElement[] stackTrace) {
        logError(code, "", "", stackTrace);
    }

    /**
     * Does nothing when the key is absent. Removing before putting moves the key to the end of an
     * insertion-ordered map such as LinkedHashMap, where a plain put would keep its place.
     */
    public static void replaceValue(Map<String, Object> map, String key, String value) {
        if (map.containsKey(key)) {
            map.remove(key);
            map.put(key, value);
        }
    }

    public static byte[] decodeBase64(String encoded) {
        // android.util.Base64.DEFAULT accepts line breaks in its input, while
        // java.util.Base64.getDecoder() rejects them with IllegalArgumentException.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? Base64.getDecoder().decode(encoded) : android.util.Base64.decode(encoded, android.util.Base64.DEFAULT);
    }

    public static byte[] encodeBase64(byte[] data) {
        // DEFAULT wraps its output with newlines, which are stripped so both branches give one
        // unbroken line.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? Base64.getEncoder().encode(data) : android.util.Base64.encodeToString(data, android.util.Base64.DEFAULT).replace("\n", "").getBytes();
    }

    public static String nullToEmpty(String value) {
        return value == null ? "" : value;
    }

    /**
     * Parses a service answer. One that is no JSON of this type (an HTML error page, say) gives
     * null, as an empty one does; the HTTP error has been logged already.
     */
    public static <T> T fromJson(String json, Class<T> type) {
        // Only JsonParseException is caught; Gson's syntax errors are subclasses of it.
        try {
            return new Gson().fromJson(json, type);
        } catch (JsonParseException e) {
            e.printStackTrace();
            return null;
        }
    }
}
