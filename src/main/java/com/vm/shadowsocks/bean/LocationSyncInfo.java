/*
 * Carries a data object with a single public flag, isSync.
 */
package com.vm.shadowsocks.bean;

public class LocationSyncInfo {
    public Data data;

    public static class Data {
        public boolean isSync;
    }
}
