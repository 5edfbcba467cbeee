/*
 * Passes one string from a worker thread to a waiting caller. setResult stores the value before
 * setting over, so a caller released by Wait() reads the stored result. Wait() checks over every
 * 100 ms.
 */
package com.zalmevik.ms.hiscontrol.fridge.fooddata;

import android.os.SystemClock;

class FoodHttpRunResult {
	// volatile: written by the worker, polled by the waiting thread
	private volatile boolean over = false;
	private volatile String result = null;
	public FoodHttpRunResult() {
	}
	public void setResult(String str) {
		result = str;
		setOver();
	}
	public String getResult() {
		return result;
	}
	public void setOver() {
		over = true;
	}
	public boolean getOver() {
		return over;
	}
	public void Wait() {
		while (!over) {
			SystemClock.sleep(100);
		}
	}
	
}
