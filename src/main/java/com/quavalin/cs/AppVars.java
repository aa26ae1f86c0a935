/*
 * Mutable holder for launch settings: a version number, an entry string, a backup CDN address and
 * a download-check flag, each read and written through plain getters and setters.
 */
package com.quavalin.cs;

public class AppVars {

    /** 版本号 **/
    private int version;

    /** 启动入口 **/
    private String entry;

    /** 备用CDN **/
    private String backupCDN;

    /**
     * Starts false, so download checking stays off until setDownloadCheck(true) is called.
     */
    private boolean downloadCheck = false;

    public String getBackupCDN() {
        return backupCDN;
    }

    public boolean getDownloadCheck(){ return downloadCheck; }

    public String getEntry() {
        return entry;
    }

    public int getVersion() {
        return version;
    }

    public void setBackupCDN(String backupCDN) {
        this.backupCDN = backupCDN;
    }

    public void setDownloadCheck(boolean val){ downloadCheck = val; }

    public void setEntry(String entry) {
        this.entry = entry;
    }

    public void setVersion(int version) {
        this.version = version;
    }

}
