/*
 * Holds one service request's details as process-wide static fields that any class can read or
 * write without passing an instance around. Each field starts as 0 or an empty string until code
 * assigns it.
 */
package com.zalmevik.ms.hiscontrol.servicecenter;

public class CustomerInfo
{

    public static int    serviceType   = 0;

    public static String deviceId       = "";
    public static String questionDesc   = "";
    public static String customerName   = "";
    public static String telephone      = "";
    public static String phone          = "";

    /**
     * Each area level keeps both a display name and an id.
     */
    public static String provinceName   = "";
    public static String provinceId     = "";
    public static String cityName       = "";
    public static String cityId         = "";
    public static String regionName     = "";
    public static String regionId       = "";
    public static String roadName       = "";
    public static String roadId         = "";
    public static String address        = "";

    public static String bookingDate    = "";
    public static String bookingDateRange    = "";
}
