package com.jsgame.master.entity.user;

/** Stand-in for the JSMaster base SDK (sign-in and billing service layer), which cannot be had here. */
public class JSMasterGotUserInfo {
    private final String userName;
    private final String token;
    private int age;

    public JSMasterGotUserInfo(String userName, String token) {
        this.userName = userName;
        this.token = token;
    }

    public String getUserName() { return userName; }
    public String getToken() { return token; }
    public int getAge() { return age; }
    public void setAge(int age) { this.age = age; }
}
