package com.vm.shadowsocks.bean;

/**
 * An EventBus message: what happened (tag) and its value.
 */
public class DataSynEvent {
    private final int tag;
    private final Object obj;

    public DataSynEvent(int tag) {
        this(tag, null);
    }

    public DataSynEvent(int tag, Object obj) {
        this.tag = tag;
        this.obj = obj;
    }

    public int getTag() {
        return tag;
    }

    public Object getObj() {
        return obj;
    }
}
