/*
 * Gson fills the account under data. password is the only field with a setter, so a caller can
 * replace it after login, and every other field is read-only.
 */
package com.vm.shadowsocks.bean;

import java.util.List;

/**
 * A package account, as the login answers it.
 */
public class UserLoginBean {
    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        private String username;
        private String password;
        private String version;
        private String token;
        private int usageCount;
        private int usingCount;
        /**
         * dateOfflineForClient is a plain long; no unit is fixed in this class.
         */
        private long dateOfflineForClient;
        /**
         * locationList holds region ids as Integers, and gameInfo reuses GameListInfo's game entry
         * type.
         */
        private List<Integer> locationList;
        private GameListInfo.Bean gameInfo;

        public String getUsername() {
            return username;
        }

        public String getPassword() {
            return password;
        }

        public void setPassword(String password) {
            this.password = password;
        }

        public String getVersion() {
            return version;
        }

        public String getToken() {
            return token;
        }

        public int getUsageCount() {
            return usageCount;
        }

        public int getUsingCount() {
            return usingCount;
        }

        public long getDateOfflineForClient() {
            return dateOfflineForClient;
        }

        public List<Integer> getLocationList() {
            return locationList;
        }

        public GameListInfo.Bean getGameInfo() {
            return gameInfo;
        }
    }
}
