/*
 * Parsed from the location answer. Each entry can carry a cities list of its own type, so one
 * class serves both provinces and cities.
 */
package com.vm.shadowsocks.bean;

import java.util.List;

/**
 * Provinces (pid 0) with their cities.
 */
public class LocationBean {
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        private int id;
        private int pid;
        private String pname;
        private String cname;
        private int lineNum;
        /**
         * The region dialog keeps only cities whose isEnable is 1; any other value hides them.
         */
        private int isEnable;
        private List<DataBean> cities;
        /**
         * isChecked is public and has no getter here, so callers set and read it directly.
         */
        public boolean isChecked;

        public int getId() {
            return id;
        }

        public int getPid() {
            return pid;
        }

        public String getPname() {
            return pname;
        }

        public String getCname() {
            return cname;
        }

        public int getLineNum() {
            return lineNum;
        }

        public int getIsEnable() {
            return isEnable;
        }

        public List<DataBean> getCities() {
            return cities;
        }
    }
}
