/*
 * Receives picked person details; CityListDialog sends its location text through notifyCityInfo.
 */
package com.zalmevik.ms.hiscontrol.settings;

public interface IPersonInfoCallBack {

    void notifySexInfo(int sexID);

    void notifyCityInfo(String location);

    void notifyDateInfo(int year, int month, int day);

}
