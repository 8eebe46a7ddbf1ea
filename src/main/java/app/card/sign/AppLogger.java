/*
 * Collects log lines in one static buffer shared by every caller and posts them to the server
 * through the API client's "setNativeAppLogs" request. logEvent stamps each entry with the time
 * and the calling frame, and appendLog writes it as one comma-separated line. flushLog puts a
 * header with the app version name and version code in front of each batch, sends the whole
 * buffer, and clears it only when the send is judged successful. init has to run before the first
 * flush that finds a client, because the header lookup reads packageInfoProvider.
 */
package app.card.sign;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.TimeZone;

public class AppLogger {

    /**
     * True while the buffer still lacks its version header; it is cleared once the header is
     * inserted and set again only after a successful send.
     */
    public static boolean needsInit = true;
    public static XpkiApiClient apiClient;
    public static AppPackageInfo packageInfoProvider;
    /**
     * Holds every line not yet delivered, including those written before a client was set.
     */
    public static StringBuilder logBuffer = new StringBuilder();

    /**
     * Sends the accumulated log message to the server.
     */
    public static void flushLog()
    {
        // Before the first IdaasBridge there is nowhere to send to: the lines wait in the buffer.
        if (apiClient == null) {
            return;
        }
        // The header is inserted once per batch, so a failed send followed by a retry does not put
        // a second header in front.
        if (needsInit) {
            String lineSeparator = System.getProperty("line.separator");
            String version;
            try {
                // If the package lookup fails, version stays null and the header line reads
                // "null,".
                version = packageInfoProvider.getPackageInfo().versionName;
            } catch (PackageManager.NameNotFoundException e) {
                ClientUtils.logError("ES801", "", e.getClass().getName(), new Throwable().getStackTrace());
                e.printStackTrace();
                version = null;
            }
            String build = null;
            try {
                PackageInfo info = packageInfoProvider.getPackageInfo();
                // Android P and later report a long version code; older releases only have the int
                // versionCode.
                build = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P ? String.valueOf(info.getLongVersionCode())
                        : String.valueOf(info.versionCode);
            } catch (PackageManager.NameNotFoundException e) {
                ClientUtils.logError("ES801", "", e.getClass().getName(), new Throwable().getStackTrace());
                e.printStackTrace();
            }
            // Each insert goes to position 0, so the steps run in reverse. With version "1.2" and
            // build "34", the buffer ends up starting with "1.2," + separator + "34," + separator,
            // followed by the log lines.
            logBuffer.insert(0, lineSeparator);
            logBuffer.insert(0, build + ",");
            logBuffer.insert(0, lineSeparator);
            logBuffer.insert(0, version + ",");
            needsInit = false;
        }

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("message", logBuffer.toString());
        params.put("log_type", "identification_application");

        String paramString = new Gson().toJson(params);

        String result = apiClient.dispatchRequest("setNativeAppLogs", paramString);

        String errorCode = ClientUtils.lastErrorCode;
        // The buffer, header included, is cleared only when these error-code checks pass and the
        // call returned an empty string. In any other case everything stays in place for the next
        // flush.
        if (errorCode != "ES701" && errorCode != "ES702" && errorCode != "ES703" && errorCode != "ES704"
                && result.equals(""))
        {
            // If the log was successfully sent, start the buffer anew.
            logBuffer.setLength(0);
            // The next batch starts without a header, so it gets a fresh one.
            needsInit = true;
        }
    }

    /**
     * Appends an event entry to the log buffer.
     *
     * @param message the message to be logged.
     */
    public static void logEvent(String message, StackTraceElement[] elements) {
        // elements[0] is the frame where the caller created its Throwable, which identifies the
        // calling method. An empty array throws here.
        String logLevel = "EVENT";

        Date nowDate = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
        // Timestamps are written in Tokyo time whatever the device's time zone is.
        sdf.setTimeZone(TimeZone.getTimeZone("Asia/Tokyo"));
        String nowDatef = sdf.format(nowDate);
        nowDatef = "[" + nowDatef + "]";

        String className = elements[0].getClassName();
        String methodName = elements[0].getMethodName();
        String lineNumber = String.valueOf(elements[0].getLineNumber());

        appendLog(nowDatef, logLevel, className, methodName, lineNumber, message);
    }

    /**
     * Writes one line as "date, level, class, method, line, message" followed by the platform line
     * separator; each field is followed by a comma and a space, and none of them is escaped.
     */
    public static void appendLog(String nowDate,
                                String levelName,
                                String className,
                                String methodName,
                                String lineNumber,
                                String message) {

        String lineSeparator = System.getProperty("line.separator");

        logBuffer.append(nowDate).append(",")
                .append(" ")
                .append(levelName).append(",")
                .append(" ")
                .append(className).append(",")
                .append(" ")
                .append(methodName).append(",")
                .append(" ")
                .append(lineNumber).append(",")
                .append(" ")
                .append(message)
                .append(lineSeparator);
    }

    /**
     * Until a client is set, flushLog returns at once and the buffer keeps growing.
     */
    public static void setApiClient(XpkiApiClient sharedApiClient) {
        AppLogger.apiClient = sharedApiClient;
    }

    public static void init(Activity activity) {
        packageInfoProvider = new AppPackageInfo(activity);
    }
}
