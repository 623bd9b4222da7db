/*
 * Holds the list of games under data, each one only an id and a name.
 */
package com.vm.shadowsocks.bean;

import java.util.List;

public class GameListInfo {
    public List<Bean> data;

    public static class Bean {
        public int id;
        public String name;
    }
}
