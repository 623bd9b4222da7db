/*
 * Holds an account's phone number, username, invitation code and three float amounts for balance,
 * reward and dividend ratio. They are exposed only through getters, so nothing in this class
 * changes them once filled.
 */
package com.vm.shadowsocks.bean;

/**
 * The buyer's account.
 */
public class UserBean {
    private String phoneNumber;
    private String username;
    private String invitationCode;
    private float userBalance;
    private float userReward;
    private float dividendRatio;

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public String getUsername() {
        return username;
    }

    public String getInvitationCode() {
        return invitationCode;
    }

    public float getUserBalance() {
        return userBalance;
    }

    public float getUserReward() {
        return userReward;
    }

    public float getDividendRatio() {
        return dividendRatio;
    }
}
