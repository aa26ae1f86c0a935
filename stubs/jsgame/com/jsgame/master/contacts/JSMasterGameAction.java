package com.jsgame.master.contacts;

/** Stand-in for the JSMaster base SDK (sign-in and billing service layer), which cannot be had here. */
public enum JSMasterGameAction {
    LOGIN, CREATE_ROLE, LEVEL_UP, ROLE_LOGOUT
}
