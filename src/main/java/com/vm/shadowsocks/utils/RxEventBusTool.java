/*
 * Registers and unregisters a subscriber on the default EventBus, checking first. EventBus throws
 * on a second register, so with this check a repeated register, or an unregister of an unknown
 * subscriber, does nothing.
 */
package com.vm.shadowsocks.utils;

import org.greenrobot.eventbus.EventBus;

public class RxEventBusTool {

    public static void registerEventBus(Object subscriber) {
        if (!EventBus.getDefault().isRegistered(subscriber)) {
            EventBus.getDefault().register(subscriber);
        }
    }

    public static void unRegisterEventBus(Object subscriber) {
        if (EventBus.getDefault().isRegistered(subscriber)) {
            EventBus.getDefault().unregister(subscriber);
        }
    }
}
