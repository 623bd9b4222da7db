package com.vm.shadowsocks.utils;

public class OnClickUtil {

    private static long lastClickTime;

    /**
     * @param interval seconds
     * @return true when the last click was less than interval seconds ago
     */
    public static boolean isMostPost(long interval) {
        long now = System.currentTimeMillis();
        boolean tooSoon = now - lastClickTime < interval * 1000;
        if (!tooSoon) {
            lastClickTime = now;
        }
        return tooSoon;
    }
}
