/*
 * Static helpers that treat an ERPMessage's long tag as a bit set, plus a date parser. addFlag ORs
 * bits in, removeFlag clears them with AND NOT, and hasFlag is true only when every given bit is
 * set: tag 0b101 has 0b001 but not 0b011. The no-argument variants use bit 1L. parseDate reads
 * "yyyy-MM-dd HH:mm:ss" text in the default time zone and returns null when parsing fails.
 */
package com.cydalio.erp.cucc.erp;

import com.cydalio.erp.cucc.erp.entity.ERPMessage;
import com.netease.nim.uikit.common.util.log.sdk.wrapper.AbsNimLog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ERPCommonUtil {


    public static void addFlag(ERPMessage message, long extFlag) {
        message.setTag(message.getTag() | extFlag);
    }

    public static boolean hasFlag(ERPMessage message, long extFlag) {
        // An extFlag of 0 always gives true.
        return (message.getTag() & extFlag) == extFlag;
    }

    public static void removeFlag(ERPMessage message, long extFlag) {
        message.setTag(message.getTag() & ~extFlag);
    }


    public static boolean hasFlag(ERPMessage message) {
        return hasFlag(message, 1L);
    }

    public static void addFlag(ERPMessage message) {
        addFlag(message, 1L);
    }

    public static void removeFlag(ERPMessage message) {
        removeFlag(message, 1L);
    }


    public static Date parseDate(String formatDate) {
        AbsNimLog.i("ERPCommonUtil", "getDateFromFormatString: formatDate--> " + formatDate);
        // A new formatter is made per call because SimpleDateFormat keeps mutable state and must
        // not be shared across threads.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            return sdf.parse(formatDate);
        } catch (ParseException e) {
            e.printStackTrace();
            return null;
        }
    }

}
