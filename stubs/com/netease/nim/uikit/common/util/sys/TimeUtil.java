// Stand-in for the NetEase UIKit: a message time as shown in lists. Today "HH:mm", yesterday
// "昨天", this year "M月d日", else "yyyy年M月d日"; with abbreviate false the clock time follows.
package com.netease.nim.uikit.common.util.sys;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class TimeUtil {
    public static String getTimeShowString(long milliseconds, boolean abbreviate) {
        Calendar then = Calendar.getInstance();
        then.setTimeInMillis(milliseconds);
        Calendar now = Calendar.getInstance();
        int thisYear = now.get(Calendar.YEAR);
        Date date = new Date(milliseconds);
        String clock = new SimpleDateFormat("HH:mm", Locale.CHINA).format(date);
        if (sameDay(then, now)) return clock;
        String day;
        now.add(Calendar.DAY_OF_YEAR, -1);
        if (sameDay(then, now)) {
            day = "昨天";
        } else if (then.get(Calendar.YEAR) == thisYear) {
            day = new SimpleDateFormat("M月d日", Locale.CHINA).format(date);
        } else {
            day = new SimpleDateFormat("yyyy年M月d日", Locale.CHINA).format(date);
        }
        return abbreviate ? day : day + " " + clock;
    }

    private static boolean sameDay(Calendar a, Calendar b) {
        return a.get(Calendar.YEAR) == b.get(Calendar.YEAR) && a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
    }
}
