/*
 * Checked exception that getHTTPGetJson throws for a non-200 HTTP status, carrying a short status
 * message.
 */
package com.zalmevik.ms.hiscontrol.upgrade;

public class MyHttpError extends Exception{
	public MyHttpError() {
		super();
	}
	
	public MyHttpError(String message) {
		super(message);
	}
	
}
