/*
 * Converts an ISO date-time string to the same instant in Asia/Tokyo, returned as an offset
 * date-time string. Null or empty input comes back unchanged.
 */
package app.card.sign;

import android.os.Build;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.Date;
import java.util.TimeZone;

public class DateConverter {
    public String toTokyoTime(String dateTime) {
        if (dateTime != null && !dateTime.equals("")) {
            // On API 26 and up any ISO offset is accepted, and a malformed string throws
            // DateTimeParseException. OffsetDateTime.toString drops zero seconds, so "T10:00:00Z"
            // becomes "T19:00+09:00".
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                return ZonedDateTime.parse(dateTime).withZoneSameInstant(ZoneId.of("Asia/Tokyo")).toOffsetDateTime().toString();
            }
            // Below API 26 the input must end in a literal Z. The result keeps its seconds, as in
            // "T19:00:00+09:00", and a parse failure gives "".
            SimpleDateFormat tokyoFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
            SimpleDateFormat utcFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
            utcFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            try {
                Date date = utcFormat.parse(dateTime);
                tokyoFormat.setTimeZone(TimeZone.getTimeZone("Asia/Tokyo"));
                StringBuilder sb = new StringBuilder();
                sb.append(tokyoFormat.format(date));
                // Turn the +0900 offset into +09:00.
                sb.insert(sb.length() - 2, ":");
                return sb.toString();
            } catch (ParseException e) {
                e.printStackTrace();
                return "";
            }
        }
        return dateTime;
    }
}
