/*
 * Products arrive grouped, with each Data holding an int version and its product list. Item
 * carries a price and a full price as floats, a status, two tip texts and a focus flag. version
 * and focus have setters, so a caller can change them after parsing.
 */
package com.vm.shadowsocks.bean;

import java.util.List;

/**
 * The shop's products, by version.
 */
public class ProductBean {
    private List<Data> data;

    public List<Data> getData() {
        return data;
    }

    public static class Data {
        private int version;
        private List<Item> productList;

        public int getVersion() {
            return version;
        }

        public List<Item> getProductList() {
            return productList;
        }

        public static class Item {
            private int id;
            /**
             * Item's version is a String while Data's version is an int, so matching an item to
             * its group needs a conversion.
             */
            private String version;
            private int duration;
            private float price;
            /**
             * price and fullPrice are floats, so a difference between them can carry rounding
             * error.
             */
            private float fullPrice;
            private int status;
            private String ttips;
            private String btips;
            private boolean focus;

            public int getId() {
                return id;
            }

            public String getVersion() {
                return version;
            }

            public void setVersion(String version) {
                this.version = version;
            }

            public int getDuration() {
                return duration;
            }

            public float getPrice() {
                return price;
            }

            public float getFullPrice() {
                return fullPrice;
            }

            public int getStatus() {
                return status;
            }

            public String getTtips() {
                return ttips;
            }

            public String getBtips() {
                return btips;
            }

            public boolean isFocus() {
                return focus;
            }

            public void setFocus(boolean focus) {
                this.focus = focus;
            }
        }
    }
}
