/*
 * Plain holder for one account's login and profile data: a token with its creation and expiry
 * times, the password, and profile fields, each with a getter and setter that store and return the
 * value as given.
 */
package com.zalmevik.ms.hiscontrol.account;

public class UserInfo {
	/**
	 * Strings start null and numbers 0, so a getter returns that default until its setter is
	 * called.
	 */
	private String Token = null;
	private String Password = null;
	private long TokenExpired = 0;
	private long TokenCreate = 0;

	private int customerId = 0;
	private String UserName = null;
	private String Email = null;
	private String Location = null;
	private String Mobile = null;
	private String Nickname = null;
	private int Sex = 0;
	private long Birthday = 0;

	public void setCustomerId(int id) {
		customerId = id;
	}

	public int getCustomerId() {
		return customerId;
	}

	public void setUserName(String name) {
		UserName = name;
	}

	public String getUserName() {
		return UserName;
	}

	public void setPassword(String password) {
		Password = password;
	}

	public String getPassword() {
		return Password;
	}

	/**
	 * Setters check nothing and do not keep the token times consistent with each other or with the
	 * token.
	 */
	public void setTokenExpired(long time) {
		TokenExpired = time;
	}

	public long getTokenExpired() {
		return TokenExpired;
	}

	public void setTokenCreate(long time) {
		TokenCreate = time;
	}

	public long getTokenCreate() {
		return TokenCreate;
	}

	public void setToken(String token) {
		Token = token;
	}

	public String getToken() {
		return Token;
	}

	public void setEmail(String email) {
		Email = email;
	}

	public String getEmail() {
		return Email;
	}

	public void setSex(int sex) {
		Sex = sex;
	}

	public int getSex() {
		return Sex;
	}

	public void setBirthday(long birthday) {
		Birthday = birthday;
	}

	public long getBirthday() {
		return Birthday;
	}

	public void setLocation(String location) {
		Location = location;
	}

	public String getLocation() {
		return Location;
	}

	public void setMobile(String mobile) {
		Mobile = mobile;
	}

	public String getMobile() {
		return Mobile;
	}

	public void setNickname(String nickname) {
		Nickname = nickname;
	}

	public String getNickname() {
		return Nickname;
	}
}
