/*
 * Wraps the user data of an answer under data, as a UserBean.
 */
package com.vm.shadowsocks.bean;

public class UserInfo {
    public UserBean data;
}
