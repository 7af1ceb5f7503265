/*
 * Public mutable fields with no checks. Strings stay null and aqi stays 0 when the parser leaves
 * them unset, so readers must handle both.
 */
package com.cy.browser.entity;

/**
 * The start page's weather, parsed by BrowserPresenter from the weather endpoint and shown by
 * HomeFragment. cityName is the shown place (the district when there is one), notice the day text
 * holding the live temperature after its "：", aqi the PM2.5 value. humidity has no source in the
 * endpoint and stays null.
 */
public class WeatherInfo {
    public String cityName;
    public String city;
    public String temperature;
    public String humidity;
    public String description;
    public int aqi;
    public String notice;
    public String dayIconUrl;
    public String nightIconUrl;
}
