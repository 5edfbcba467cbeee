/*
 * Declares six callbacks: three take an int code and three take a boolean flag.
 */
package com.zalmevik.ms.hiscontrol.settings;

public interface IUserInfoCallBack {
    void switchFragment(int userInfo);
    void displayDialog(int userInfo);
    void cancelDialog(int userInfo);
    void logout(boolean isLogout);

    void modifyPwd(boolean isModify);
    void setWorking(boolean isWorking);
}
