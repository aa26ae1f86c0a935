package com.jsgame.master.entity.pay;

/** Stand-in for the JSMaster base SDK (sign-in and billing service layer), which cannot be had here. */
public class JSMasterGotPayInfo {
    private final String orderId;

    public JSMasterGotPayInfo(String orderId) {
        this.orderId = orderId;
    }

    public String getOrderId() {
        return orderId;
    }
}
