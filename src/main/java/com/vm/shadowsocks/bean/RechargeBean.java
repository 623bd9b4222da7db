/*
 * Each recharge carries a trade number, a float amount, a pay source, a status and a long
 * createTime.
 */
package com.vm.shadowsocks.bean;

import java.util.List;

/**
 * The buyer's recharges.
 */
public class RechargeBean {
    public List<Item> data;

    public static class Item {
        public String tradeNo;
        public float amount;
        public int paySource;
        public int status;
        public long createTime;
    }
}
