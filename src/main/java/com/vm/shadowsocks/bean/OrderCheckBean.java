/*
 * Reduces an answer to its numeric code; a missing code reads as 0.
 */
package com.vm.shadowsocks.bean;

public class OrderCheckBean {
    private int code;

    public int getCode() {
        return code;
    }
}
