/*
 * Reduces a WebSocket message to its code, kept as text.
 */
package com.vm.shadowsocks.bean;

public class WebSocketBean {
    private String code;

    public String getCode() {
        return code;
    }
}
