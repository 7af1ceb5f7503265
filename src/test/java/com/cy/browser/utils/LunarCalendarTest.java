/*
 * Checks the month and day names that LunarCalendar's toString gives for Gregorian days. This
 * includes leap months, marked with a prefix, and the ordinary month that follows one.
 */
package com.cy.browser.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.GregorianCalendar;

public class LunarCalendarTest {
    private static String lunar(int year, int month, int day) {
        // GregorianCalendar counts months from 0, so month - 1 lets the cases name months from 1.
        return new LunarCalendar(new GregorianCalendar(year, month - 1, day)).toString();
    }

    @Test
    public void knownDays() {
        // Each expected value is the month name followed by the day name, as toString prints them.
        assertEquals("正月初一", lunar(1900, 1, 31));
        assertEquals("冬月廿五", lunar(2000, 1, 1));
        assertEquals("正月初一", lunar(2024, 2, 10));
        assertEquals("正月初十", lunar(2024, 2, 19));
        assertEquals("正月二十", lunar(2024, 2, 29));
        assertEquals("八月十五", lunar(2024, 9, 17));
        assertEquals("八月三十", lunar(2024, 10, 2));
        assertEquals("腊月廿九", lunar(2025, 1, 28));
        // leap months, and the month after one
        assertEquals("闰四月初一", lunar(2020, 5, 23));
        assertEquals("闰二月初一", lunar(2023, 3, 22));
        assertEquals("三月初一", lunar(2023, 4, 20));
    }
}
