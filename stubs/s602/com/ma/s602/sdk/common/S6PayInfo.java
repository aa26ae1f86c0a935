/*
 * SDK602.pay reads only the order id, price and pay callback; set the callback first, or pay
 * throws NullPointerException.
 */
package com.ma.s602.sdk.common;

import com.ma.s602.sdk.connector.IPayCallback;

/** Stand-in for the 602 channel SDK, which cannot be had here. */
public class S6PayInfo {
    private String channelId, coinName, coinRate, extInfo, extParams, payNotifyUrl, productDesc,
            productId, productName, s6OrderId, sdkOrderId, serverId, serverName;
    private int productCount, productPrice;
    private IPayCallback payCallback;

    public IPayCallback getPayCallback() { return payCallback; }
    public String getS6OrderId() { return s6OrderId; }
    public int getProductPrice() { return productPrice; }
    public void setChannelId(String v) { channelId = v; }
    public void setCoinName(String v) { coinName = v; }
    public void setCoinRate(String v) { coinRate = v; }
    public void setExtInfo(String v) { extInfo = v; }
    public void setExtParams(String v) { extParams = v; }
    public void setPayNotifyUrl(String v) { payNotifyUrl = v; }
    public void setProductCount(int v) { productCount = v; }
    public void setProductDesc(String v) { productDesc = v; }
    public void setProductId(String v) { productId = v; }
    public void setProductName(String v) { productName = v; }
    public void setProductPrice(int v) { productPrice = v; }
    public void setS6OrderId(String v) { s6OrderId = v; }
    public void setSDKOrderId(String v) { sdkOrderId = v; }
    public void setServerId(String v) { serverId = v; }
    public void setServerName(String v) { serverName = v; }
    public void setPayCallback(IPayCallback v) { payCallback = v; }
}
