package com.vm.shadowsocks.base;

import com.vm.shadowsocks.utils.RxFileTool;

public class Constant {

    /**
     * The backend's address: a setting. Its default is the backend stand-in on this machine (stubs/backend).
     */
    public static String API_BASE_URL = "http://127.0.0.1:8088";

    public static String getWsUrl() {
        return API_BASE_URL.replaceFirst("^http", "ws") + "/v1.0/client/ws";
    }

    /**
     * The kill switch's server: no server, so the tunnel carries nothing.
     */
    public static final String FAKE_HOST = "0.0.0.0";
    public static final String INVITE_CODE = "stproxy";
    public static final boolean LogSwitch = false;
    public static String WX_APP_ID = "";
    public static final String APP_FOLDER = "/STProxy";
    public static final String IMAGES_FOLDER = "/images";
    public static final String ST_EXTERNAL_PATH = RxFileTool.getRootPath() + APP_FOLDER;
}
