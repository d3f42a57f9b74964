/*
 * Converts between date text and Date using the server's "yyyy/MM/dd HH:mm:ss" layout, falling
 * back to the date-only layout when parsing. Each call builds its own SimpleDateFormat with
 * Locale.US, so no formatter state is shared between threads and the digits are always ASCII.
 */
package jp.co.jaltavik.arwalker2.utility;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Date string helpers.
 */
public class UtilDate {
    /**
     * Server update dates: "yyyy/MM/dd HH:mm:ss" (any trailing ".SSS" is ignored), or only
     * "yyyy/MM/dd".
     */
    public static final String DATE_TIME_FORMAT = "yyyy/MM/dd HH:mm:ss";
    public static final String DATE_FORMAT = "yyyy/MM/dd";

    /** Parses a server update date.
     *
     * @param strDate date text
     * @return date
     * @throws ParseException the text is null or matches neither format
     */
    public static Date strToDate(String strDate) throws ParseException {
        if (strDate == null) {
            throw new ParseException("date is null", 0);
        }
        try {
            // parse reads from the start of the text and ignores anything left after a match,
            // which is why a trailing ".SSS" does no harm.
            return new SimpleDateFormat(DATE_TIME_FORMAT, Locale.US).parse(strDate);
        } catch (ParseException e) {
            // Text with only the date part fails the first format and is parsed here. If this
            // fails too, its ParseException reaches the caller.
            return new SimpleDateFormat(DATE_FORMAT, Locale.US).parse(strDate);
        }
    }

    /** Current date and time as text.
     *
     * @return now in DATE_TIME_FORMAT
     */
    public static String getCurrentDateStr() {
        return new SimpleDateFormat(DATE_TIME_FORMAT, Locale.US).format(new Date());
    }
}
