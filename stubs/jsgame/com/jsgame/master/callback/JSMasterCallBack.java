package com.jsgame.master.callback;

import com.jsgame.master.entity.JSMasterErrorInfo;

/** Stand-in for the JSMaster base SDK (sign-in and billing service layer), which cannot be had here. */
public interface JSMasterCallBack<T> {
    void onSuccess(T result);

    void onFailed(JSMasterErrorInfo errorInfo);
}
