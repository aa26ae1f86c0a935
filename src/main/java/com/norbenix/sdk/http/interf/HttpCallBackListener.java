/*
 * Callback for an HTTP result: success object, error code and message, or lock.
 */
package com.norbenix.sdk.http.interf;

public interface HttpCallBackListener {

	//成功
	public void onSucsess(Object resopne);
	//失败
	public void onError(String errCode , String errMsg);
	//锁了
	public void onLockOpen();
}
