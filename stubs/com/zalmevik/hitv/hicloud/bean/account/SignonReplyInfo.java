// Stands in for the maker's cloud SDK (com.zalmevik.hitv.hicloud), which no registry serves: the token set of a sign-on; times are in seconds.
package com.zalmevik.hitv.hicloud.bean.account;

public class SignonReplyInfo extends ReplyInfo {
    public String token;
    public long tokenExpireTime;
    public long tokenCreateTime;
    public String refreshToken;
    public int refreshTokenExpiredTime;
    public int customerId;

    public String getToken() { return token; }
    public long getTokenExpireTime() { return tokenExpireTime; }
    public long getTokenCreateTime() { return tokenCreateTime; }
    public String getRefreshToken() { return refreshToken; }
    public int getRefreshTokenExpiredTime() { return refreshTokenExpiredTime; }
    public int getCustomerId() { return customerId; }
}
