/*
 * Parses a date string with a caller-supplied SimpleDateFormat pattern into epoch milliseconds.
 */
package org.norvotia.xiekexuetang.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class DateUtils {

    /**
     * 时间字符串转时间戳（毫秒），无法解析时为0
     */
    public static long strToTimeStamp(String time, String pattern) {
        if (time == null) {
            return 0;
        }
        try {
            // Parsing uses the default time zone. Null or unparseable input gives 0, which cannot
            // be told apart from the epoch itself.
            return new SimpleDateFormat(pattern, Locale.CHINA).parse(time).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }
}
