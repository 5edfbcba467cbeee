/*
 * Holds a single public, reassignable phone number string for after-sale contact.
 */
package com.zalmevik.ms.hiscontrol.configs;

public class ConfigAfterSale {
	
	public static   String PHONE_NUMBER = "4000000000"; 

}
