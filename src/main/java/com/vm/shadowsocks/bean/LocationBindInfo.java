/*
 * Carries a data object with one list of integers, locationBind, read through getData.
 */
package com.vm.shadowsocks.bean;

import java.util.List;

public class LocationBindInfo {
    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        public List<Integer> locationBind;
    }
}
