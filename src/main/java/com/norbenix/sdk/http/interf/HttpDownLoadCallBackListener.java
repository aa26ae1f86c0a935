/*
 * Callback for a download: progress as current and max, an error, or lock.
 */
package com.norbenix.sdk.http.interf;

public interface HttpDownLoadCallBackListener {

	//成功
	public void onSucsess(int current,int max);
	//失败
	public void onError(String errCode , String errMsg);
	//锁了
	public void onLockOpen();
}
