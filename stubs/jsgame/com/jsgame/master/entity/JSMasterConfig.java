package com.jsgame.master.entity;

/** Stand-in for the JSMaster base SDK (sign-in and billing service layer), which cannot be had here. */
public class JSMasterConfig {
    private boolean landscape;
    private boolean debug;
    private boolean openAccredit;

    public boolean isLandscape() {
        return landscape;
    }

    public void setLandscape(boolean landscape) {
        this.landscape = landscape;
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    public void setOpenAccredit(boolean openAccredit) {
        this.openAccredit = openAccredit;
    }
}
