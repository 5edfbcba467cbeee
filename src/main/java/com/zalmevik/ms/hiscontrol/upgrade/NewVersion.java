/*
 * Serializable holder for one upgrade offer: download URL, signature, MD5, size, description,
 * version name and force flag. Its setters are package-private, so only classes in this package
 * fill it, while other code can only read it.
 */
package com.zalmevik.ms.hiscontrol.upgrade;

import java.io.Serializable;
import java.text.DecimalFormat;

public class NewVersion implements Serializable {
	private String downloadURL = "";
	private String signature = "";
	private String verDesp = "";
	private long size;
	private String md5 = "";
	private String verName = "";
	/**
	 * Stays -1 until a check sets it.
	 */
	private int forceflag = -1;
	private boolean isAttached = false;
	
	public void setAttached(boolean isAttached){
		this.isAttached = isAttached;
	}
	
	public boolean isAttached()  {
		return isAttached;
	}
	
	public String getVername() {
		return verName;
	}
	
	public long getSize(){
	return size;
	}
	
	/**
	 * Converts bytes to mebibytes with one decimal, so 1572864 bytes gives "1.5".
	 */
	public String getSizeInMB() {
		Float tmp = (float)size/(1024*1024);
		DecimalFormat fnum = new DecimalFormat("##0.0");
		return fnum.format(tmp);
	}
	
	String getMd5(){
	return this.md5;
	}
	
	String getUrl(){
	return this.downloadURL;
	}
	
	String getSign() {
	return this.signature;
	}
	public int getforceflag() {
		return this.forceflag;
	}
	
	public  String getVerDesp() {
		return verDesp;
	}
	
	/**
	 * Turns the dotted name into a number by replacing each dot with 0, so "2.1.3" becomes 20103.
	 * An empty or non-numeric name throws NumberFormatException.
	 */
	public int getVercode() {
		int vercode = Integer.valueOf(verName.replace(".", "0"));
		return vercode;
	}
	void setVername(String version){
		verName = version;
	}
	
	void setSize(long sizenum){
		size = sizenum;
	}
	
	void setforceflag(int flag) {
		forceflag = flag;
	}
	
	void setMd5(String md5desp) {
		md5 = md5desp;
	}
	
	void setSignature(String sign) {
		signature = sign;
	}
	
	void setVerdesp(String desp) {
		verDesp = desp;
	}
	
	void setDownloadUrl(String url) {
		downloadURL = url;
	}
}
