/*
 * Holds one page of packages: the items under data, plus totalNum and pageNum. Item fields arrive
 * from JSON and are read through getters; viewType and the three totals also have setters, so a
 * caller can change them after parsing.
 */
package com.vm.shadowsocks.bean;

import java.util.List;

/**
 * A page of the buyer's packages; an Item is also a row of the purchase records.
 */
public class OrderBean {
    /**
     * Gson leaves data null when the answer has no data field.
     */
    private List<Item> data;
    private int totalNum;
    private int pageNum;

    public List<Item> getData() {
        return data;
    }

    public int getTotalNum() {
        return totalNum;
    }

    public int getPageNum() {
        return pageNum;
    }

    public static class Item {
        private String tradeNo;
        private String username;
        private String password;
        private int version;
        private int usageCount;
        private int usingCount;
        private int days;
        /**
         * totalAmount is a float, so amounts such as 0.1 are held only approximately.
         */
        private float totalAmount;
        /**
         * dateOffline is a plain long; no unit is fixed in this class.
         */
        private long dateOffline;
        /**
         * gameInfo and each City in locationList hold only an id and a name, as public fields.
         */
        private GameInfo gameInfo;
        private List<City> locationList;
        /**
         * viewType, allTotal, onWorkedTotal and onlineTotal are the only Item fields with setters,
         * so each can be set after parsing.
         */
        private int viewType;
        private int allTotal;
        private int onWorkedTotal;
        private int onlineTotal;

        public String getTradeNo() {
            return tradeNo;
        }

        public String getUsername() {
            return username;
        }

        public String getPassword() {
            return password;
        }

        public int getVersion() {
            return version;
        }

        public int getUsageCount() {
            return usageCount;
        }

        public int getUsingCount() {
            return usingCount;
        }

        public int getDays() {
            return days;
        }

        public float getTotalAmount() {
            return totalAmount;
        }

        public long getDateOffline() {
            return dateOffline;
        }

        public GameInfo getGameInfo() {
            return gameInfo;
        }

        public List<City> getLocationList() {
            return locationList;
        }

        public int getViewType() {
            return viewType;
        }

        public void setViewType(int viewType) {
            this.viewType = viewType;
        }

        public int getAllTotal() {
            return allTotal;
        }

        public void setAllTotal(int allTotal) {
            this.allTotal = allTotal;
        }

        public int getOnWorkedTotal() {
            return onWorkedTotal;
        }

        public void setOnWorkedTotal(int onWorkedTotal) {
            this.onWorkedTotal = onWorkedTotal;
        }

        public int getOnlineTotal() {
            return onlineTotal;
        }

        public void setOnlineTotal(int onlineTotal) {
            this.onlineTotal = onlineTotal;
        }

        public static class GameInfo {
            public int id;
            public String name;
        }

        public static class City {
            public int id;
            public String name;
        }
    }
}
