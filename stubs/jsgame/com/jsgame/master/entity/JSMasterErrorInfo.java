package com.jsgame.master.entity;

/** Stand-in for the JSMaster base SDK (sign-in and billing service layer), which cannot be had here. */
public class JSMasterErrorInfo {
    private final int errorCode;
    private final String errorMsg;

    public JSMasterErrorInfo(int errorCode, String errorMsg) {
        this.errorCode = errorCode;
        this.errorMsg = errorMsg;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }
}
