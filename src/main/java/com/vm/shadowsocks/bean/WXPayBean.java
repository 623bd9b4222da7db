/*
 * Its public fields map one to one onto the JSON keys of the pay request.
 */
package com.vm.shadowsocks.bean;

import com.google.gson.annotations.SerializedName;

/**
 * The WeChat pay request the server prepares.
 */
public class WXPayBean {
    public String appid;
    public String partnerid;
    public String prepayid;
    public String noncestr;
    public String timestamp;
    /**
     * package is a reserved word in Java, so the field takes another name and SerializedName maps
     * it to the key.
     */
    @SerializedName("package")
    public String packageValue;
    public String sign;
}
