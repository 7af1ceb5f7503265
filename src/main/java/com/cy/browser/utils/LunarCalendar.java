/*
 * The constructor converts a Gregorian day to a lunar year, month, day and leap flag; toString
 * formats the month and day. It counts days from the lunar epoch, strips whole lunar years with
 * yearDays, then months with monthDays and leapDays, all read from INFO. The days left over give
 * the day of the month.
 */
package com.cy.browser.utils;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

/**
 * The Chinese lunar date of a day from 1900-01-31 (lunar 1900, first month, day 1) to 2100;
 * toString gives e.g. "正月初一" or "闰四月十五".
 */
public class LunarCalendar {
    // One entry per lunar year from 1900: bits 15 to 4 are months 1 to 12 (set = 30 days, else
    // 29), bits 3 to 0 the leap month (0 = none), bit 16 the leap month's length.
    private static final int[] INFO = {
            0x04bd8, 0x04ae0, 0x0a570, 0x054d5, 0x0d260, 0x0d950, 0x16554, 0x056a0, 0x09ad0, 0x055d2,
            0x04ae0, 0x0a5b6, 0x0a4d0, 0x0d250, 0x1d255, 0x0b540, 0x0d6a0, 0x0ada2, 0x095b0, 0x14977,
            0x04970, 0x0a4b0, 0x0b4b5, 0x06a50, 0x06d40, 0x1ab54, 0x02b60, 0x09570, 0x052f2, 0x04970,
            0x06566, 0x0d4a0, 0x0ea50, 0x16a95, 0x05ad0, 0x02b60, 0x186e3, 0x092e0, 0x1c8d7, 0x0c950,
            0x0d4a0, 0x1d8a6, 0x0b550, 0x056a0, 0x1a5b4, 0x025d0, 0x092d0, 0x0d2b2, 0x0a950, 0x0b557,
            0x06ca0, 0x0b550, 0x15355, 0x04da0, 0x0a5b0, 0x14573, 0x052b0, 0x0a9a8, 0x0e950, 0x06aa0,
            0x0aea6, 0x0ab50, 0x04b60, 0x0aae4, 0x0a570, 0x05260, 0x0f263, 0x0d950, 0x05b57, 0x056a0,
            0x096d0, 0x04dd5, 0x04ad0, 0x0a4d0, 0x0d4d4, 0x0d250, 0x0d558, 0x0b540, 0x0b6a0, 0x195a6,
            0x095b0, 0x049b0, 0x0a974, 0x0a4b0, 0x0b27a, 0x06a50, 0x06d40, 0x0af46, 0x0ab60, 0x09570,
            0x04af5, 0x04970, 0x064b0, 0x074a3, 0x0ea50, 0x06b58, 0x05ac0, 0x0ab60, 0x096d5, 0x092e0,
            0x0c960, 0x0d954, 0x0d4a0, 0x0da50, 0x07552, 0x056a0, 0x0abb7, 0x025d0, 0x092d0, 0x0cab5,
            0x0a950, 0x0b4a0, 0x0baa4, 0x0ad50, 0x055d9, 0x04ba0, 0x0a5b0, 0x15176, 0x052b0, 0x0a930,
            0x07954, 0x06aa0, 0x0ad50, 0x05b52, 0x04b60, 0x0a6e6, 0x0a4e0, 0x0d260, 0x0ea65, 0x0d530,
            0x05aa0, 0x076a3, 0x096d0, 0x04afb, 0x04ad0, 0x0a4d0, 0x1d0b6, 0x0d250, 0x0d520, 0x0dd45,
            0x0b5a0, 0x056d0, 0x055b2, 0x049b0, 0x0a577, 0x0a4b0, 0x0aa50, 0x1b255, 0x06d20, 0x0ada0,
            0x14b63, 0x09370, 0x049f8, 0x04970, 0x064b0, 0x168a6, 0x0ea50, 0x06aa0, 0x1a6c4, 0x0aae0,
            0x092e0, 0x0d2e3, 0x0c960, 0x0d557, 0x0d4a0, 0x0da50, 0x05d55, 0x056a0, 0x0a6d0, 0x055d4,
            0x052d0, 0x0a9b8, 0x0a950, 0x0b4a0, 0x0b6a6, 0x0ad50, 0x055a0, 0x0aba4, 0x0a5b0, 0x052b0,
            0x0b273, 0x06930, 0x07337, 0x06aa0, 0x0ad50, 0x14b55, 0x04b60, 0x0a570, 0x054e4, 0x0d160,
            0x0e968, 0x0d520, 0x0daa0, 0x16aa6, 0x056d0, 0x04ae0, 0x0a9d4, 0x0a2d0, 0x0d150, 0x0f252,
            0x0d520};
    /**
     * Indexed by month - 1; the eleventh and twelfth months use their customary names.
     */
    private static final String[] MONTHS = {"正", "二", "三", "四", "五", "六", "七", "八", "九", "十", "冬", "腊"};
    private static final String[] TENS = {"初", "十", "廿"};
    private static final String[] DIGITS = {"十", "一", "二", "三", "四", "五", "六", "七", "八", "九"};

    private int year;
    private int month;
    private int day;
    private boolean leap;

    public LunarCalendar(Calendar calendar) {
        // Both dates are taken as midnight UTC, so their millisecond difference is an exact
        // multiple of a day and no daylight-saving shift can cut a day off in the division; for
        // example 1900-02-01 gives offset 1.
        int offset = (int) ((utcMillis(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH)) - utcMillis(1900, Calendar.JANUARY, 31)) / 86400000L);
        year = 1900;
        // Stops at 2100 so that the index year - 1900 stays within the table's last entry.
        while (year < 2100 && offset >= yearDays(year)) {
            offset -= yearDays(year);
            year++;
        }
        // The low four bits give the leap month of the year found, or 0 when it has none, so the
        // month == leapMonth test below never matches then.
        int leapMonth = INFO[year - 1900] & 0xf;
        for (month = 1; month <= 12; month++) {
            int days = monthDays(year, month);
            if (offset < days) {
                break;
            }
            offset -= days;
            // The leap month follows the regular month with the same number, so it is tested right
            // after that month; landing inside it keeps month and sets leap.
            if (month == leapMonth) {
                days = leapDays(year);
                if (offset < days) {
                    leap = true;
                    break;
                }
                offset -= days;
            }
        }
        // offset is now zero-based within the month, so offset 0 is day 1.
        day = offset + 1;
    }

    private static long utcMillis(int y, int m, int d) {
        Calendar c = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
        c.clear();
        c.set(y, m, d);
        return c.getTimeInMillis();
    }

    private static int monthDays(int y, int m) {
        // 0x10000 >> m picks bit 16 - m: month 1 reads bit 15 and month 12 reads bit 4, matching
        // the table layout.
        return (INFO[y - 1900] & (0x10000 >> m)) != 0 ? 30 : 29;
    }

    private static int leapDays(int y) {
        // A year without a leap month adds no days, even if bit 16 is set.
        if ((INFO[y - 1900] & 0xf) == 0) {
            return 0;
        }
        return (INFO[y - 1900] & 0x10000) != 0 ? 30 : 29;
    }

    private static int yearDays(int y) {
        int sum = leapDays(y);
        for (int m = 1; m <= 12; m++) {
            sum += monthDays(y, m);
        }
        return sum;
    }

    /**
     * For example, day 21 gives TENS[2] + DIGITS[1] = 廿一 and day 20 gives DIGITS[2] + 十 = 二十; day
     * 10 gives 初 + 十 = 初十, because only days past ten that are multiples of ten take the first
     * form.
     */
    @Override
    public String toString() {
        // 初一..初十, 十一..十九, 二十, 廿一..廿九, 三十
        String dayText = day % 10 == 0 && day > 10 ? DIGITS[day / 10] + "十" : TENS[(day - 1) / 10] + DIGITS[day % 10];
        // A leap month gets the 闰 prefix; month indexes MONTHS from zero.
        return (leap ? "闰" : "") + MONTHS[month - 1] + "月" + dayText;
    }
}
