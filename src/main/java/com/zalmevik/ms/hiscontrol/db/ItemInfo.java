/*
 * Plain holder for one information item's text, links and flags; every field starts as a public
 * string, empty by default.
 */
package com.zalmevik.ms.hiscontrol.db;

/**
 * This class for information item.
 *
 */
public class ItemInfo {

	public String infoId = "";
	public String infoType = "";//Class type
	public String infoTitle = "";
	public String infoText = "";
	public String infoContentImgUrl = "";
	public String infoContentUrl = "";
	public String infoContentUrlName = "";
	public String infoLogoUrl = "";

	/**
	 * Read state is a string, defaulting to "false".
	 */
	public String infoIsRead = "false";
	public String infoForce = "";
	public String infoExpireTime = "";

}
