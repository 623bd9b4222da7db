package com.vm.shadowsocks.core;

import android.content.Context;

import java.util.Collections;
import java.util.List;

/**
 * Which apps the VPN leaves out of the tunnel: this app itself, so that its own API and heartbeat calls
 * don't loop through the tunnel.
 */
public class AppProxyManager {

    public static AppProxyManager Instance;
    private final Context context;

    public AppProxyManager(Context context) {
        this.context = context;
        Instance = this;
    }

    public List<String> getBypassApps() {
        return Collections.singletonList(context.getPackageName());
    }
}
