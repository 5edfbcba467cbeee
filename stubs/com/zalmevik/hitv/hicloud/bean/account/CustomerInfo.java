// Stands in for the maker's cloud SDK (com.zalmevik.hitv.hicloud), which no registry serves: the signed-on customer's profile.
package com.zalmevik.hitv.hicloud.bean.account;

public class CustomerInfo extends ReplyInfo {
    public String loginName;
    public String nickName;
    public String mobilePhone;
    public String address;
    public int gender;
    public String email;
    public long birth;
    public String name;

    public String getLoginName() { return loginName; }
    public String getNickName() { return nickName; }
    public String getMobilePhone() { return mobilePhone; }
    public String getAddress() { return address; }
    public int getGender() { return gender; }
    public String getEmail() { return email; }
    public long getBirth() { return birth; }
    public String getName() { return name; }
}
