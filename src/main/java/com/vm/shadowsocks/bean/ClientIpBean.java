/*
 * A parsed answer keeps the line under data. The fields are reachable only through getters and
 * hold Java defaults, 0 or null, when the JSON leaves them out.
 */
package com.vm.shadowsocks.bean;

/**
 * A proxy line given to this device, with the package's new usage counts.
 */
public class ClientIpBean {
    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        private int id;
        private String ipName;
        private String addr;
        /**
         * hostId and lineId together identify the line; StaticIPBean counts two entries as equal
         * by the same pair.
         */
        private int hostId;
        private int lineId;
        private int location;
        private int port;
        private String username;
        private String password;
        /**
         * ssPort, encryption and ssPassword form a set of connection settings apart from port,
         * username and password.
         */
        private int ssPort;
        private String encryption;
        private String ssPassword;
        /**
         * usingCount and usageCount arrive as given; no relation between them is checked here.
         */
        private int usingCount;
        private int usageCount;

        public int getId() {
            return id;
        }

        public String getIpName() {
            return ipName;
        }

        public String getAddr() {
            return addr;
        }

        public int getHostId() {
            return hostId;
        }

        public int getLineId() {
            return lineId;
        }

        public int getLocation() {
            return location;
        }

        public int getPort() {
            return port;
        }

        public String getUsername() {
            return username;
        }

        public String getPassword() {
            return password;
        }

        public int getSsPort() {
            return ssPort;
        }

        public String getEncryption() {
            return encryption;
        }

        public String getSsPassword() {
            return ssPassword;
        }

        public int getUsingCount() {
            return usingCount;
        }

        public int getUsageCount() {
            return usageCount;
        }
    }
}
