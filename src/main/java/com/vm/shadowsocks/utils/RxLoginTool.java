package com.vm.shadowsocks.utils;

import android.text.TextUtils;

import com.vm.shadowsocks.bean.UserLoginBean;

/**
 * The package account that logged in on the home screen, and its token.
 */
public class RxLoginTool {

    public static void saveAccountInfo(UserLoginBean bean) {
        RxSharedPreferencesUtil.getInstance().putString("account_info", GsonUtil.toJsonString(bean));
        RxSharedPreferencesUtil.getInstance().putString("account_token", bean.getData().getToken());
    }

    public static UserLoginBean getAccountInfo() {
        UserLoginBean bean = GsonUtil.getBean(RxSharedPreferencesUtil.getInstance().getString("account_info"), UserLoginBean.class);
        return bean == null || bean.getData() == null ? null : bean;
    }

    public static String getToken() {
        String token = RxSharedPreferencesUtil.getInstance().getString("account_token");
        return TextUtils.isEmpty(token) ? null : token;
    }

    /**
     * Drops the token; the account stays to fill the login fields.
     */
    public static void logout() {
        RxSharedPreferencesUtil.getInstance().putString("account_token", null);
    }
}
