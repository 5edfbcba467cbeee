package com.zalmevik.ms.hiscontrol.fridge.fooddata;

import android.os.SystemClock;

/**
 * One-shot handoff of a worker thread's result.
 */
class FoodHttpRunResult {
	private boolean over = false;
	private String result = null;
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
	/**
	 * Polls every 100 ms with no timeout until setOver runs.
	 */
	public void Wait() {
		while (!over) {
			SystemClock.sleep(100);
		}
	}
	
}
