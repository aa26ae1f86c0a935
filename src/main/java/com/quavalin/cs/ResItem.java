/*
 * Holds one resource's version, size, download priority and hash as read from version JSON, with
 * helpers that compare versions.
 */
package com.quavalin.cs;

public class ResItem {

    private int version = 0;
    private int size = 0;
    private int priority = 100;  // 下载优先级

    private String hash = "";

    public ResItem() { }

    public String getHash() {
        return hash;
    }

    public int getPriority() {
        return priority;
    }

    public int getSize() {
        return size;
    }

    public int getVersion() {
        return version;
    }

    public void setHash(String val) {
        this.hash = val;
    }

    public void setPriority(int val) {
        this.priority = val;
    }

    public void setSize(int val) {
        this.size = val;
    }

    public void setVersion(int val) {
        this.version = val;
    }

    public boolean versionEquals(int oldVersion) {
        return this.version == oldVersion;
    }

    public boolean versionEquals(ResItem newItem) {
        // A null item never counts as equal, so a missing remote entry marks the local one stale.
        return newItem != null && versionEquals(newItem.getVersion());
    }
}
