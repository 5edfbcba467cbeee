/*
 * Callbacks for a data request: before it runs, on success and on error.
 */
package com.zalmevik.cloudTime;

public interface OnGetDataListener {
	public void onPreExecute();
	public void onSucess(Object succ, Object s);
	public void onError(Object error, Object s);
}
