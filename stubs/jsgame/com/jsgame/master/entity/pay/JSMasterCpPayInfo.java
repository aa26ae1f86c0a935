package com.jsgame.master.entity.pay;

import com.jsgame.master.entity.user.JSMasterCpUserInfo;

/** Stand-in for the JSMaster base SDK (sign-in and billing service layer), which cannot be had here. */
public class JSMasterCpPayInfo {
    private JSMasterCpUserInfo cpUserInfo;
    private String amount;
    private int ratio;
    private int count;
    private String productName;
    private String productId;
    private String productNameNoCount;
    private String appName;
    private String zoneId;
    private String zoneName;
    private String terminalId;
    private String extraData;
    private String developerUrl;

    public void setCpUserInfo(JSMasterCpUserInfo cpUserInfo) { this.cpUserInfo = cpUserInfo; }
    public String getAmount() { return amount; }
    public void setAmount(String amount) { this.amount = amount; }
    public int getRatio() { return ratio; }
    public void setRatio(int ratio) { this.ratio = ratio; }
    public void setCount(int count) { this.count = count; }
    public String getProductName() { return productName; }
    public void setProductName(String productName) { this.productName = productName; }
    public String getProductId() { return productId; }
    public void setProductId(String productId) { this.productId = productId; }
    public String getProductNameNoCount() { return productNameNoCount; }
    public void setProductNameNoCount(String name) { this.productNameNoCount = name; }
    public void setAppName(String appName) { this.appName = appName; }
    public String getZoneId() { return zoneId; }
    public void setZoneId(String zoneId) { this.zoneId = zoneId; }
    public String getZoneName() { return zoneName; }
    public void setZoneName(String zoneName) { this.zoneName = zoneName; }
    public void setTerminalId(String terminalId) { this.terminalId = terminalId; }
    public String getExtraData() { return extraData; }
    public void setExtraData(String extraData) { this.extraData = extraData; }
    public String getDeveloperUrl() { return developerUrl; }
}
