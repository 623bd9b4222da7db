/*
 * Holds the app version answer under data: code, name, force flag, download link and tips, all
 * kept as text.
 */
package com.vm.shadowsocks.bean;

public class AppVersionBean {
    private Bean data;

    public Bean getData() {
        return data;
    }

    public static class Bean {
        /**
         * versionCode is a String, so comparing it with the installed version code needs parsing
         * first.
         */
        private String versionCode;
        private String version;
        private String force;
        private String downloadUrl;
        private String tips;

        public String getVersionCode() {
            return versionCode;
        }

        public String getVersion() {
            return version;
        }

        public String getForce() {
            return force;
        }

        public String getDownloadUrl() {
            return downloadUrl;
        }

        public String getTips() {
            return tips;
        }
    }
}
