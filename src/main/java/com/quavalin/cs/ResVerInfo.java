/*
 * Holds resource version data: a base version number, two lists of strings and a map from string
 * keys to ResItem entries, each read and replaced through plain getters and setters.
 */
package com.quavalin.cs;

import java.util.HashMap;
import java.util.List;

public class ResVerInfo {
    private int baseVersion;
    private List<String> locales;
    private List<String> preloaded;
    /**
     * The setters store the caller's list and map objects themselves, so later changes made to
     * those objects show through the getters.
     */
    private HashMap<String, ResItem> versions;

    public int getBaseVersion() {
        return this.baseVersion;
    }

    public List<String> getLocales() {
        return this.locales;
    }

    public List<String> getPreloaded() {
        return this.preloaded;
    }

    public HashMap<String, ResItem> getVersions() {
        return this.versions;
    }

    public void setBaseVersion(int baseVersion) {
        this.baseVersion = baseVersion;
    }

    public void setLocales(List<String> locales) {
        this.locales = locales;
    }

    public void setPreloaded(List<String> preloaded) {
        this.preloaded = preloaded;
    }

    public void setVersions(HashMap<String, ResItem> versions) {
        this.versions = versions;
    }
}
