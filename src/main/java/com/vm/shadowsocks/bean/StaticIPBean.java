package com.vm.shadowsocks.bean;

/**
 * A line saved in the line history; the same host and line is the same entry.
 */
public class StaticIPBean {
    public int hostId;
    public int lineId;
    public String ipName;
    public String date;
    public String desc;
    public int checked;

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof StaticIPBean)) {
            return false;
        }
        StaticIPBean other = (StaticIPBean) o;
        return hostId == other.hostId && lineId == other.lineId;
    }

    @Override
    public int hashCode() {
        return 31 * hostId + lineId;
    }
}
